/*
 * Shows an equalizer screen for the two players of the shared crossfade player, or hands off to
 * the system's audio-effect panel. onCreate picks the path from stored preferences: it opens the
 * external panel if that is chosen and resolvable, and otherwise builds the in-app screen with
 * setupEqualizer when the equalizer is on. setupEqualizer creates any missing Equalizer, BassBoost
 * and Virtualizer for each player's audio session in the application's static fields. It then
 * builds a bar per band, a preset spinner, and bass and virtualizer toggles and bars, each wired
 * to a listener class. Band levels are cached in static tables so they outlive this activity, and
 * state is saved on finish and on destroy.
 */
package com.teldefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import insets.ScreenInsetsListener;
import app.teldefen.ui.EqBandTouchListener;

import teldefen.actions.TouchListener;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Hashtable;

import app.teldefen.ui.CrossfadePlayer;
import app.teldefen.ui.ChoiceClickListener;
import app.teldefen.ui.EqBandSeekListener;
import app.teldefen.ui.EqPresetSelectListener;
import app.teldefen.ui.EqToggleListener;
import app.teldefen.ui.Prefs;
import app.teldefen.ui.SeekBarListener;

public class FPEqualizer extends Activity
{
	public static final int DEFAULT_VALUE = 0;
	public LinearLayout rootLayout;
	public Spinner presetSpinner;
	/**
	 * Set from getApplication in onCreate and again in setupEqualizer; onPause checks it before
	 * saving.
	 */
	public TeldeFen app;

	public boolean bandTouched = false;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		app = (TeldeFen) this.getApplication();

		// A disabled equalizer only raises a notice and the code below still runs; the in-app
		// screen is built only when the value is exactly "on".
		if (Prefs.getString("prefEqEnable").equals("off"))
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);

			dialog.setMessage(this.getResources().getString(R.string.popup_equalizerdisabled));

			dialog.setPositiveButton("OK", new ChoiceClickListener(0,this));

			dialog.create().show();
		}

		if (Prefs.getBoolean("prefUseExternalEq")) {

			{
				Prefs.setBoolean("prefUseExternalEq",Boolean.TRUE);

				Intent panelIntent = new Intent();
				panelIntent.setAction(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
				// resolveActivity returns null when no installed app handles the control-panel
				// action, which selects the fallback dialog below.
				ComponentName panelActivity = panelIntent.resolveActivity(this.getPackageManager());

				if ( panelActivity!=null )

				{
					// The panel needs an audio session, so the shared player is created if it does
					// not exist yet; only the first player's session is passed on.
					if (FPService.mediaPlayer == null)
						FPService.mediaPlayer = new CrossfadePlayer(app);
					panelIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, FPService.mediaPlayer.player1.getAudioSessionId());
					panelIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, "com.teldefen");
					panelIntent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
					startActivity(panelIntent);
					// No UI is built on this path, so this activity finishes as soon as the panel
					// has been started.
					finish();
				}
				else
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);

					dialog.setMessage("External (System) Equalizer not Available");

					dialog.setPositiveButton("OK", new ChoiceClickListener(1,this));

					dialog.create().show();
				}
			}
		} else {
			// Any failure while creating audio effects or views is shown to the user as a dialog
			// with the exception's message, and the activity keeps running.
			try {

				if (Prefs.getString("prefEqEnable").equals("on"))
				{
					setVolumeControlStream(AudioManager.STREAM_MUSIC);

					rootLayout = new LinearLayout(this);
					rootLayout.setOrientation(LinearLayout.VERTICAL);
					setContentView(rootLayout);

					setupEqualizer();

					// Clears the external-panel choice once the in-app screen has been built.
					Prefs.setBoolean("prefUseExternalEq",Boolean.FALSE);

				}
			} catch (Exception e) {
				e.printStackTrace();
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);

				dialog.setMessage(e.getMessage());

				dialog.setPositiveButton("OK", new ChoiceClickListener(2,this));

				dialog.create().show();
			}
		}

	}


	public final void setupEqualizer()
	{
		app = (TeldeFen) this.getApplication();
		Log.d("TeldeFen", "Setup Equalizer; FPEqualizer");

		// Create the player and the effects on both of its players when missing
		if (FPService.mediaPlayer == null)
			FPService.mediaPlayer = new CrossfadePlayer(this);
		// Each effect is created only while its static field is still null, so repeated visits
		// reuse the existing objects; each player gets its own equalizer, bass boost and
		// virtualizer bound to its audio session.
		if (TeldeFen.equalizer == null)
			TeldeFen.equalizer = new Equalizer(1001, FPService.mediaPlayer.player1.getAudioSessionId());
		if (TeldeFen.equalizer2 == null)
			TeldeFen.equalizer2 = new Equalizer(1001, FPService.mediaPlayer.player2.getAudioSessionId());
		if (TeldeFen.bassBoost == null)
			TeldeFen.bassBoost = new BassBoost(10, FPService.mediaPlayer.player1.getAudioSessionId());
		if (TeldeFen.bassBoost2 == null)
			TeldeFen.bassBoost2 = new BassBoost(10, FPService.mediaPlayer.player2.getAudioSessionId());
		if (TeldeFen.virtualizer == null)
			TeldeFen.virtualizer = new Virtualizer(0, FPService.mediaPlayer.player1.getAudioSessionId());
		if (TeldeFen.virtualizer2 == null)
			TeldeFen.virtualizer2 = new Virtualizer(0, FPService.mediaPlayer.player2.getAudioSessionId());

		// Band count and level range, in millibels, come from the first player's equalizer.
		final short BAND_COUNT = TeldeFen.equalizer.getNumberOfBands();
		final short MAX_EQ_LEVEL = TeldeFen.equalizer.getBandLevelRange()[1];
		final short MIN_EQ_LEVEL = TeldeFen.equalizer.getBandLevelRange()[0];

		for (short frequencyBandIndex = 0; frequencyBandIndex<BAND_COUNT; frequencyBandIndex++)
		{
			TextView freqLabel = new TextView(this);

			freqLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			freqLabel.setGravity(Gravity.CENTER_HORIZONTAL);
			freqLabel.setTextSize(10);
			// getCenterFreq reports milliHertz, so integer division by 1000 gives Hz: a center of
			// 60000 mHz shows as 60 Hz.
			freqLabel.setText(TeldeFen.equalizer.getCenterFreq(frequencyBandIndex) / 1000 + " Hz");

			rootLayout.addView(freqLabel);

			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1.0f;

			final SeekBar seekBar = new SeekBar(this);
			seekBar.setId(frequencyBandIndex + 365); // ids of the band bars start at 365

			seekBar.setLayoutParams(layoutParams);

			// SeekBar progress cannot be negative, so the level range is shifted to start at zero:
			// with levels from -1500 to 1500 the bar runs from 0 to 3000.
			seekBar.setMax(MAX_EQ_LEVEL - MIN_EQ_LEVEL);
			seekBar.setOnTouchListener(new EqBandTouchListener(2,this));

			// Stored level of this band, taken from the equalizer when none is stored yet
			Short bandLevel = (Short) TeldeFen.bandLevels.get(frequencyBandIndex);
			// The key is the band index boxed as a Short, so other lookups must also use Short
			// keys to find these entries.
			if (bandLevel == null) {
				if (FPService.mediaPlayer == null)
					FPService.mediaPlayer = new CrossfadePlayer(app);
				if (TeldeFen.equalizer == null)
					TeldeFen.equalizer = new Equalizer(1001, FPService.mediaPlayer.player1.getAudioSessionId());
				if (TeldeFen.equalizer2 == null)
					TeldeFen.equalizer2 = new Equalizer(1001, FPService.mediaPlayer.player2.getAudioSessionId());
				bandLevel = TeldeFen.equalizer.getBandLevel(frequencyBandIndex);
				TeldeFen.bandLevels.put(frequencyBandIndex, bandLevel);
			}
			// Applies the same shift to the stored level: a level of 300 with a minimum of -1500
			// gives progress 1800.
			seekBar.setProgress(bandLevel.shortValue() - MIN_EQ_LEVEL);

			// The listener receives the band index and the minimum level, which are the values
			// needed to undo the shift above.
			seekBar.setOnSeekBarChangeListener(new EqBandSeekListener(this,frequencyBandIndex,MIN_EQ_LEVEL));

			row.addView(seekBar);
			rootLayout.addView(row);

		}

		// The custom set is seeded from the current band levels only when it is empty, and only
		// after the loop above has stored a level for every band.
		if (TeldeFen.customBandLevels == null)
			TeldeFen.customBandLevels = new Hashtable<>();

		if (TeldeFen.customBandLevels.isEmpty())
			TeldeFen.customBandLevels.putAll(TeldeFen.bandLevels);

		presetSpinner = new Spinner(this);
		final short NUMBER_OF_PRESETS = TeldeFen.equalizer.getNumberOfPresets();

		ArrayList<String> presets = new ArrayList<String>();
		// "Custom" takes position 0, so equalizer preset i sits at spinner position i+1.
		presets.add("Custom");

		for(short i = 0; i < NUMBER_OF_PRESETS; i++)
			presets.add(TeldeFen.equalizer.getPresetName(i));

		ArrayAdapter<String> spinnerValues = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, presets);

		spinnerValues.setDropDownViewResource(R.layout.spinner_item);

		presetSpinner.setAdapter(spinnerValues);

		int presetForEq = Prefs.getInt("prefEqPreset").intValue();
		// The stored preset is offset by one for the same reason: a stored 2 selects position 3,
		// and -1 would select Custom.
		presetSpinner.setSelection(presetForEq+1);

		// Checking for touch
		presetSpinner.setOnTouchListener(new TouchListener(1,this));

		presetSpinner.setOnItemSelectedListener(new EqPresetSelectListener(this,MIN_EQ_LEVEL));

		rootLayout.addView(presetSpinner);

		final LinearLayout bbLayout = new LinearLayout(this);
		bbLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView enableBB = new TextView(this);
		enableBB.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		enableBB.setText(R.string.eqEnableBass);

		final CheckBox bbCheck = new CheckBox(this);
		// Each checkbox follows its stored string and is checked only for the exact value "on".
		bbCheck.setChecked(Prefs.getString("prefEqBassEnable").equals("on"));

		bbCheck.setOnCheckedChangeListener(new EqToggleListener(this,0));

		final CheckBox virtCheck = new CheckBox(this);
		virtCheck.setChecked(Prefs.getString("prefEqVirtEnable").equals("on"));

		virtCheck.setOnCheckedChangeListener(new EqToggleListener(this,1));

		TextView enableVirt = new TextView(this);
		enableVirt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		enableVirt.setText(R.string.eqEnableVirt);

		bbLayout.addView(enableBB);
		bbLayout.addView(bbCheck);
		bbLayout.addView(enableVirt);
		bbLayout.addView(virtCheck);

		rootLayout.addView(bbLayout);

		TextView bbText = new TextView(this);
		bbText.setText(R.string.eqBass);
		bbText.setTextSize(10);

		rootLayout.addView(bbText);

		final LinearLayout bbLayout2 = new LinearLayout(this);
		bbLayout2.setOrientation(LinearLayout.HORIZONTAL);

		final SeekBar bbBar = new SeekBar(this);
		// The range 0 to 1000 matches the strength range of Android's BassBoost and Virtualizer
		// effects; the virtualizer bar below uses the same range.
		bbBar.setMax(1000);

		bbBar.setProgress(Prefs.getInt("prefEqBass").intValue());

		bbBar.setOnSeekBarChangeListener(new SeekBarListener(1,this));

		rootLayout.addView(bbBar);

		TextView virtText = new TextView(this);
		virtText.setText(R.string.eqVirt);
		virtText.setTextSize(10);

		rootLayout.addView(virtText);

		final LinearLayout virtLayout = new LinearLayout(this);
		virtLayout.setOrientation(LinearLayout.HORIZONTAL);

		final SeekBar virtBar = new SeekBar(this);
		virtBar.setMax(1000);

		virtBar.setProgress(Prefs.getInt("prefEqVirt").intValue());

		virtBar.setOnSeekBarChangeListener(new SeekBarListener(0,this));

		rootLayout.addView(virtBar);

		View rootView = virtBar.getRootView();
		// Window insets are handled on the root view of the whole screen, with the virtualizer bar
		// passed to the listener.
		ViewCompat.setOnApplyWindowInsetsListener(rootView, new ScreenInsetsListener(4, virtBar));


	}


	@Override
	public final void onPause()
	{
		super.onPause();
		// Full state is saved only when the activity is really closing and both the application
		// reference and the service exist; a pause for rotation or for switching apps skips the
		// save.
		if (this.isFinishing() && app != null && TeldeFen.service != null) {
			TeldeFen.service.saveFullState();
		}
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();

		// Preferences are saved on every destroy, including a destroy caused by a configuration
		// change.
		FPService.savePreferences(this);
	}

}
