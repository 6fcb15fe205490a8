/*
 * Dialog for choosing FPService.playSequence from four radio buttons. onCreate inflates the
 * layout, routes the four buttons and the confirm button to this dialog's onClick, and checks the
 * button for the current value. A click stores the value for the tapped button, saves the service
 * state and closes the dialog, so picking a mode applies it at once.
 */
package app.teldefen.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.R;

public final class PlaybackModeDialog extends Dialog implements View.OnClickListener {

    public RadioButton modeOneButton, modeTwoButton, modeThreeButton, modeFourButton;
    public Button confirmButton;

    public PlaybackModeDialog(Context context) {
        super(context);
    }

    @Override
    public final void onClick(View view) {
        // Each radio id maps to a value from 0 to 3. The confirm button matches no case, so it
        // saves the unchanged value and closes the dialog.
        switch (view.getId()) {
            case R.id.rb_pbmode1:
                FPService.playSequence = 0;
                break;
            case R.id.rb_pbmode2:
                FPService.playSequence = 1;
            break;
            case R.id.rb_pbmode3:
                FPService.playSequence = 2;
                break;
            case R.id.rb_pbmode4:
                FPService.playSequence = 3;
            default:
        }
        TeldeFen.service.saveFullState();
        this.dismiss();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.repeatmode_selector);
        modeOneButton = this.findViewById(R.id.rb_pbmode1);
        modeTwoButton = this.findViewById(R.id.rb_pbmode2);
        modeThreeButton = this.findViewById(R.id.rb_pbmode3);
        modeFourButton = this.findViewById(R.id.rb_pbmode4);
        confirmButton = this.findViewById(R.id.playbackmodeselectedbutton);
        modeOneButton.setOnClickListener(this);
        modeTwoButton.setOnClickListener(this);
        modeThreeButton.setOnClickListener(this);
        modeFourButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // A stored value outside 0 to 3 leaves every button unchecked.
        switch (FPService.playSequence) {
            case 0:
                modeOneButton.setChecked(true);
            break;
            case 1:
                modeTwoButton.setChecked(true);
            break;
            case 2:
                modeThreeButton.setChecked(true);
            break;
            case 3:
                modeFourButton.setChecked(true);
        }
    }
}
