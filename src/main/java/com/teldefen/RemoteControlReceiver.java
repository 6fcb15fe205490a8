package com.teldefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;

// receive hardware media button events

public class RemoteControlReceiver extends BroadcastReceiver {
	public static boolean active;

	public TeldeFen player;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application object must be a TeldeFen for this cast to hold.
		player=(TeldeFen)context.getApplicationContext();
		TeldeFen.log("RCR.onReceive");
		
		final String intentAction = intent.getAction();

		if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction))
			return;

		KeyEvent ke=(KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

		if(ke==null) {
			TeldeFen.log("key is null");
			return;
		}

		// Without a controller and a service player there is nothing to act on, so the key is left
		// unconsumed.
		if (TeldeFen.controller==null || FPService.player==null)
			return;
		
		// act only when the key is released
		if (ke.getAction()!=KeyEvent.ACTION_UP)
			return;
		
		// Only key releases get this far, so key-down events still reach lower-priority receivers,
		// while a release is consumed here and other receivers of the ordered broadcast never see
		// it.
		abortBroadcast();

		switch (ke.getKeyCode()) {
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (FPService.player.isPlaying()) {
                    FPService.player.pause();

                    TeldeFen.log("Stopping per code (KEYCODE_MEDIA_PLAY_PAUSE)" + ke.getKeyCode());

                    TeldeFen.controller.stop(true);
                } else {
					if (FPService.currentTrackPath!=null) {
						// When no track object is kept, it is rebuilt from the saved path inside
						// the current folder.
						TeldeFen.controller.setTrack(FPService.currentTrack==null?new FileTrack(new File(FPService.currentTrackPath), TeldeFen.currentFolder):FPService.currentTrack);
						TeldeFen.controller.play();
					}
					TeldeFen.log("Start on KEYCODE_MEDIA_PLAY_PAUSE");
                }
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				TeldeFen.controller.next(true);
				TeldeFen.log("KeyEvent.KEYCODE_MEDIA_NEXT");
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				TeldeFen.controller.previous(true);
				TeldeFen.log("KeyEvent.KEYCODE_MEDIA_PREVIOUS");
				break;
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if ( TeldeFen.controller!=null && FPService.session != null && FPService.player!=null) {
					int current = FPService.player.getCurrentPosition();
					int dur = FPService.player.getDuration();
                    // Seeks 15 seconds ahead but never past 15 seconds before the end: at 190000
                    // ms of 200000, the target is 185000.
                    if((current + 15000) > dur) {
                        current = dur - 15000;
						FPService.seekPosition = current;
					}
                    else {
						FPService.seekPosition = current + 15000;
					}
                    FPService.player.seekTo(FPService.seekPosition, false);
                }
				break;

			case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (!FPService.player.isPlaying()) {
                    try {
						if (FPService.currentTrackPath!=null) {
							TeldeFen.controller.setTrack(FPService.currentTrack==null?new FileTrack(new File(FPService.currentTrackPath), TeldeFen.currentFolder):FPService.currentTrack);
							TeldeFen.controller.play();
						}
						TeldeFen.log("Starting per code 126");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (FPService.player.isPlaying()) {
                    TeldeFen.log("Stopping per code 127");
                    FPService.player.pause();

                    TeldeFen.controller.stop(true);
                }
				break;
			default:
				break;
		}
		// The UI is refreshed only while the activity exists.
		if(TeldeFenActivity.instance!=null)
			TeldeFen.updateUi();
		TeldeFen.log(Intent.EXTRA_KEY_EVENT + " and " +  ke.getAction() + " and " + ke.getKeyCode());
	}
}
