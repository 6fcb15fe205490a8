/*
 * Handles broadcasts for four home-screen widget layouts from one provider. It loads the control
 * bitmaps and builds RemoteViews for this provider and three sibling providers, then either
 * launches the app or refreshes all four widgets. Launch broadcasts start StartActivity, and the
 * play-and-start broadcast first stores a "play" command in the "fpWidget" preferences. Updates
 * bind each button to a broadcast action, set the button images and push the views to every
 * instance of each provider.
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

import app.teldefen.ui.CrossfadePlayer;

public class FPWidgetProvider41reg extends AppWidgetProvider {

	/**
	 * Created in onReceive when it is still null.
	 */
	public CrossfadePlayer player;

	public Bitmap playBitmap;
	public Bitmap rightBitmap;
	public Bitmap leftBitmap;
	public RemoteViews widget41Views;
	public RemoteViews widget51Views;
	public RemoteViews widget51bckViews;
	public RemoteViews widget31bckViews;
	public ComponentName widget41Name;
	public ComponentName widget51Name;
	public ComponentName widget51bckName;
	public ComponentName widget31bckName;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Log.d("TeldeFen", "FPWP: OnReceive :" + intent.getAction());

		// Bitmaps, views and component names are rebuilt on every broadcast, so each call works
		// from fresh objects rather than from state left by an earlier call.
		playBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.control_play);
		rightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.control_right);
		leftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.control_left);
		widget41Views = new RemoteViews(context.getPackageName(), R.layout.fpwidget41reg);
		widget51Views = new RemoteViews(context.getPackageName(), R.layout.fpwidget51reg);
		widget51bckViews = new RemoteViews(context.getPackageName(), R.layout.fpwidget51bck);
		widget31bckViews = new RemoteViews(context.getPackageName(), R.layout.fpwidget31bck);
		widget41Name = new ComponentName(context, FPWidgetProvider41reg.class);
		widget51Name = new ComponentName(context, FPWidgetProvider51reg.class);
		widget51bckName = new ComponentName(context, FPWidgetProvider51bck.class);
		widget31bckName = new ComponentName(context, FPWidgetProvider31bck.class);

		if(player == null) player = new CrossfadePlayer(context);

		// The play command is written before the activity is launched below; apply writes to disk
		// in the background but updates the in-memory preferences at once, so the command is
		// already visible when the app starts.
		if (intent.getAction().equals("com.teldefen.widget.START_FP_AND_PLAY")) {
			Log.d("TeldeFen", "Processing play button click in FPWP");
			SharedPreferences sharedPreferences = context.getSharedPreferences("fpWidget", Context.MODE_PRIVATE);
			SharedPreferences.Editor sharedPreferenceEditor = sharedPreferences.edit();
			sharedPreferenceEditor.putString("widgetCommand", "play");
			sharedPreferenceEditor.apply();
		}
		// Both launch actions open StartActivity; the play variant differs only by the command
		// stored above.
		if (intent.getAction().equals("com.teldefen.widget.START_FP") || intent.getAction().equals("com.teldefen.widget.START_FP_AND_PLAY")) {
			Intent i = new Intent(context, StartActivity.class);
			// NEW_TASK is required when an activity is started from a non-activity context such as
			// a receiver; CLEAR_TOP reuses an existing StartActivity in the task by clearing the
			// activities above it.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
		// The base class dispatches standard widget broadcasts such as APPWIDGET_UPDATE to
		// onUpdate, and it ignores the custom actions handled above.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		Log.d("TeldeFen", "Processing update in FPWP");

		playBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.control_play);
		rightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.control_right);
		leftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.control_left);
		widget41Views = new RemoteViews(context.getPackageName(), R.layout.fpwidget41reg);
		widget41Name = new ComponentName(context, FPWidgetProvider41reg.class);
		widget51Views = new RemoteViews(context.getPackageName(), R.layout.fpwidget51reg);
		widget51Name = new ComponentName(context, FPWidgetProvider51reg.class);
		widget51bckViews = new RemoteViews(context.getPackageName(), R.layout.fpwidget51bck);
		widget51bckName = new ComponentName(context, FPWidgetProvider51bck.class);
		widget31bckViews = new RemoteViews(context.getPackageName(), R.layout.fpwidget31bck);
		widget31bckName = new ComponentName(context, FPWidgetProvider31bck.class);

		// All four PendingIntents use request code 0 but stay distinct because their intents carry
		// different actions; FLAG_UPDATE_CURRENT refreshes an existing match instead of creating a
		// new one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.teldefen.widget.STATUS_CHANGED"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE); // Play
		widget41Views.setOnClickPendingIntent(R.id.play_button, pendingIntent);
		widget51Views.setOnClickPendingIntent(R.id.play_button, pendingIntent);
		widget51bckViews.setOnClickPendingIntent(R.id.play_button, pendingIntent);
		widget31bckViews.setOnClickPendingIntent(R.id.play_button, pendingIntent);
		pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.teldefen.widget.FF_PRESSED"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE); // FF
		widget41Views.setOnClickPendingIntent(R.id.skip_button, pendingIntent);
		widget51Views.setOnClickPendingIntent(R.id.skip_button, pendingIntent);
		widget51bckViews.setOnClickPendingIntent(R.id.skip_button, pendingIntent);
		widget31bckViews.setOnClickPendingIntent(R.id.skip_button, pendingIntent);
		// Only the two bck layouts have a skip-back button, so the 41reg and 51reg views get no FB
		// binding.
		pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.teldefen.widget.FB_PRESSED"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE); // FB
		widget51bckViews.setOnClickPendingIntent(R.id.skipback_button, pendingIntent);
		widget31bckViews.setOnClickPendingIntent(R.id.skipback_button, pendingIntent);
		// The info tap is an explicit broadcast to this provider with START_FP, which onReceive
		// turns into an activity launch.
		Intent launchIntent = new Intent(context, FPWidgetProvider41reg.class);
		launchIntent.setAction("com.teldefen.widget.START_FP");
		pendingIntent = PendingIntent.getBroadcast(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE); //Info
		widget41Views.setOnClickPendingIntent(R.id.song_info, pendingIntent);
		widget51Views.setOnClickPendingIntent(R.id.song_info, pendingIntent);
		widget51bckViews.setOnClickPendingIntent(R.id.song_info, pendingIntent);
		widget31bckViews.setOnClickPendingIntent(R.id.song_info, pendingIntent);

		// setBitmap calls setImageBitmap on the target view by reflection, so each button view
		// must provide that method.
		widget41Views.setBitmap(R.id.skip_button, "setImageBitmap", rightBitmap);
		widget41Views.setBitmap(R.id.play_button, "setImageBitmap", playBitmap);
		widget51Views.setBitmap(R.id.skip_button, "setImageBitmap", rightBitmap);
		widget51Views.setBitmap(R.id.play_button, "setImageBitmap", playBitmap);
		widget51bckViews.setBitmap(R.id.skipback_button, "setImageBitmap", leftBitmap);
		widget51bckViews.setBitmap(R.id.play_button, "setImageBitmap", playBitmap);
		widget51bckViews.setBitmap(R.id.skip_button, "setImageBitmap", rightBitmap);
		widget31bckViews.setBitmap(R.id.skipback_button, "setImageBitmap", leftBitmap);
		widget31bckViews.setBitmap(R.id.play_button, "setImageBitmap", playBitmap);
		widget31bckViews.setBitmap(R.id.skip_button, "setImageBitmap", rightBitmap);

		// Updating by ComponentName replaces the views of every placed instance of each provider,
		// whatever appWidgetIds were passed in.
		appWidgetManager.updateAppWidget(widget41Name, widget41Views);
		appWidgetManager.updateAppWidget(widget51Name, widget51Views);
		appWidgetManager.updateAppWidget(widget51bckName, widget51bckViews);
		appWidgetManager.updateAppWidget(widget31bckName, widget31bckViews);
	}
}
