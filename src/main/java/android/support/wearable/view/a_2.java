package android.support.wearable.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.teldefen.R;

import app.teldefen.ui.DialogChoiceListener;

/**
 * The program's click listener left under this name. Kind 8 (owner a PreferenceListAdapter) serves
 * a Pro-only entry of a custom list preference: instead of selecting it, it shows the upgrade
 * notice with a link to Folder Player Pro in the store.
 */
public final class a_2 implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public a_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        Context context = view.getContext();
        String html = context.getResources().getString(R.string.popup_upgrade_pro) + " <a href=\"https://play.google.com/store/apps/details?id=com.folderplayerpro\"> Folder Player Pro</a>";
        TextView textView = (TextView) new AlertDialog.Builder(context).setMessage(Html.fromHtml(html, 0)).setNegativeButton(R.string.fd_cancel, new DialogChoiceListener(2)).show().findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
