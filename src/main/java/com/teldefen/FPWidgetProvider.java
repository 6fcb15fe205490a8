/*
 * Home-screen widget provider that draws two widget layouts, the full one for this class and a
 * compact one for FPWidgetProvider51, in a single update pass. On each update it wires the play,
 * skip and song-info areas to broadcasts. When the START_FP or START_FP_AND_PLAY broadcast arrives
 * back here, it opens StartActivity. For the play variant it first records a "play" command in
 * shared preferences. Every callback rebuilds the views, providers and icons before using them, so
 * no call depends on values left by an earlier one.
 */
package com.teldefen;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.RemoteViews;

public class FPWidgetProvider extends AppWidgetProvider {

    private WidgetHelper widgetHelper;

    /**
     * Each RemoteViews is pushed to the ComponentName declared just after it, so the full layout
     * goes to this provider and the compact layout to FPWidgetProvider51.
     */
    RemoteViews mainViews;
    ComponentName mainProvider;
    RemoteViews compactViews;
    ComponentName compactProvider;

    /**
     * These are decoded from drawables in every callback and only set onto the buttons during
     * onUpdate.
     */
    private Bitmap playIcon;
    private Bitmap skipIcon;

    public FPWidgetProvider() {
        super();
    }
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }
    public void onReceive(Context context, Intent intent) {
        Log.d("TeldeFen", "FPWP: OnReceive :" + intent.getAction());
        playIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.control_play);
        skipIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.control_right);
        mainViews = new RemoteViews(context.getPackageName(), R.layout.fpwidget);
        mainProvider = new ComponentName(context, FPWidgetProvider.class);
        compactViews = new RemoteViews(context.getPackageName(), R.layout.fpwidget51);
        compactProvider = new ComponentName(context, FPWidgetProvider51.class);
        // The helper is created once per provider instance and kept across later broadcasts.
        if (widgetHelper == null)
            widgetHelper = new WidgetHelper(context);
        // The "play" command is saved in the "fpWidget" preferences before the activity starts
        // below. apply() updates the in-memory preferences at once and writes to disk in the
        // background.
        if (intent.getAction().equals("com.teldefen.widget.START_FP_AND_PLAY")) {
            Log.d("TeldeFen", "Processing play button click in FPWP");
            SharedPreferences saveState = context.getSharedPreferences("fpWidget", Context.MODE_PRIVATE);
            SharedPreferences.Editor stateEditor = saveState.edit();
            stateEditor.putString("widgetCommand", "play");
            stateEditor.apply();
        }
        // Both launch actions open the activity. NEW_TASK is needed because a receiver's context
        // is not an activity, and CLEAR_TASK discards any existing task first.
        if (intent.getAction().equals("com.teldefen.widget.START_FP") ||
                intent.getAction().equals("com.teldefen.widget.START_FP_AND_PLAY")) {
            Intent iin = new Intent(context, StartActivity.class);
            iin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(iin);
        }
        // The base class runs last, so its dispatch to onUpdate and the other callbacks happens
        // after the custom actions above are handled.
        super.onReceive(context, intent);
    }
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("TeldeFen", "Processing update in FPWP");
        playIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.control_play);
        skipIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.control_right);
        mainViews = new RemoteViews(context.getPackageName(), R.layout.fpwidget);
        mainProvider = new ComponentName(context, FPWidgetProvider.class);
        compactViews = new RemoteViews(context.getPackageName(), R.layout.fpwidget51);
        compactProvider = new ComponentName(context, FPWidgetProvider51.class);
        // All three PendingIntents use request code 0 but carry different actions, so they do not
        // replace one another. The play and skip intents name no component.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.teldefen.widget.STATUS_CHANGED"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mainViews.setOnClickPendingIntent(R.id.play_button, pendingIntent);
        compactViews.setOnClickPendingIntent(R.id.play_button, pendingIntent);
        PendingIntent ffPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.teldefen.widget.FF_PRESSED"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mainViews.setOnClickPendingIntent(R.id.skip_button, ffPendingIntent);
        compactViews.setOnClickPendingIntent(R.id.skip_button, ffPendingIntent);
        // This intent targets this class explicitly, so a tap on the song info comes back to
        // onReceive as START_FP.
        Intent launchIntent = new Intent(context, FPWidgetProvider.class);
        launchIntent.setAction("com.teldefen.widget.START_FP");
        PendingIntent launcher = PendingIntent.getBroadcast(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mainViews.setOnClickPendingIntent(R.id.song_info, launcher);
        compactViews.setOnClickPendingIntent(R.id.song_info, launcher);

        // setBitmap has the host call setImageBitmap on each button's view.
        mainViews.setBitmap(R.id.skip_button, "setImageBitmap", skipIcon);
        mainViews.setBitmap(R.id.play_button, "setImageBitmap", playIcon);
        compactViews.setBitmap(R.id.skip_button, "setImageBitmap", skipIcon);
        compactViews.setBitmap(R.id.play_button, "setImageBitmap", playIcon);
        // Updating by ComponentName refreshes every instance of both providers, whatever ids were
        // passed in.
        appWidgetManager.updateAppWidget(mainProvider, mainViews);
        appWidgetManager.updateAppWidget(compactProvider, compactViews);
    }

}
