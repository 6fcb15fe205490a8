/*
 * Handles hardware media-button broadcasts, turning each released key into play, pause, next,
 * previous or a 15-second forward seek on the player held by FPService. It reads and writes static
 * state shared through TeldeFen and FPService (service, player, current item, song position) and
 * acts only when both the service and the player exist. After a key-up it aborts the broadcast
 * and, for every key code, refreshes the activity's UI if one is showing.
 */
package com.teldefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;

import app.teldefen.ui.Track;

// receive hardware media button events

public class RemoteControlReceiver extends BroadcastReceiver {
	public static boolean active;

	public TeldeFen app;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application object must be a TeldeFen for this cast to hold.
		app=(TeldeFen)context.getApplicationContext();
		TeldeFen.logMessage("RCR.onReceive");
		
		final String intentAction = intent.getAction();

		if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction))
			return;

		KeyEvent keyEvent=intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

		if(keyEvent==null) {
			TeldeFen.logMessage("key is null");
			return;
		}

		// Every case below dereferences the service and the player, so both must be set before any
		// key is handled.
		if (TeldeFen.service==null || FPService.mediaPlayer==null)
			return;
		
		// act only when the key is released
		if (keyEvent.getAction()!=KeyEvent.ACTION_UP)
			return;
		
		// Stops an ordered broadcast from reaching lower-priority receivers; key-down events
		// returned above and are never aborted.
		abortBroadcast();

		switch (keyEvent.getKeyCode()) {
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (FPService.mediaPlayer.isPlaying()) {
                    FPService.mediaPlayer.pause(true);

                    TeldeFen.logMessage("Stopping per code (KEYCODE_MEDIA_PLAY_PAUSE)" + keyEvent.getKeyCode());

                    TeldeFen.service.notifyStopped(true);
                } else {
					if (FPService.activeItemPath!=null) {
						// Resumes the current item if one is set, otherwise builds a Track from
						// the saved path; with no saved path nothing plays, yet the start is still
						// logged.
						TeldeFen.service.playSong(FPService.currentItem==null?new Track(new File(FPService.activeItemPath), TeldeFen.tagsEnabled):FPService.currentItem);
					}
					TeldeFen.logMessage("Start on KEYCODE_MEDIA_PLAY_PAUSE");
                }
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				TeldeFen.service.processNextSong(true);
				TeldeFen.logMessage("KeyEvent.KEYCODE_MEDIA_NEXT");
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				TeldeFen.service.playPreviousSong();
				TeldeFen.logMessage("KeyEvent.KEYCODE_MEDIA_PREVIOUS");
				break;
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if ( TeldeFen.service!=null && FPService.mediaSession != null && FPService.mediaPlayer!=null) {
					int current = FPService.mediaPlayer.getPosition();
					int dur = FPService.mediaPlayer.getDuration();
                    // Clamps the seek near the end, e.g. duration 200000 and position 190000 gives
                    // 205000 > 200000, so the target becomes 185000; position 100000 gives 115000.
                    if((current + 15000) > dur) {
                        current = dur - 15000;
						FPService.songPosition = current;
					}
                    else {
						FPService.songPosition = current + 15000;
					}
                    FPService.mediaPlayer.seekTo(FPService.songPosition, false);
                }
				break;

			case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (!FPService.mediaPlayer.isPlaying()) {
                    try {
						if (FPService.activeItemPath!=null) {
							TeldeFen.service.playSong(FPService.currentItem==null?new Track(new File(FPService.activeItemPath), TeldeFen.tagsEnabled):FPService.currentItem);
						}
						TeldeFen.logMessage("Starting per code 126");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (FPService.mediaPlayer.isPlaying()) {
                    TeldeFen.logMessage("Stopping per code 127");
                    FPService.mediaPlayer.pause(true);

                    TeldeFen.service.notifyStopped(true);
                }
				break;
			default:
				break;
		}
		if(TeldeFen.activity!=null)
			TeldeFen.activity.refreshUI(null);
		TeldeFen.logMessage(Intent.EXTRA_KEY_EVENT + " and " +  keyEvent.getAction() + " and " + keyEvent.getKeyCode());
	}
}
