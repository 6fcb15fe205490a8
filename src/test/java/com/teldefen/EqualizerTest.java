/*
 * Runs the equalizer screen against DeviceEqualizer, a shadow of Equalizer that answers parameter
 * reads from its own band levels and preset tables. Bars, presets and effects can then be checked
 * end to end. The test starts the main screen with bass boost and virtualizer settings saved and
 * checks they reach both players' effects. It then opens the screen from the menu and drives the
 * bars, the preset spinner and the effect switches and strengths. Each change is checked on both
 * instances, equalizer and equalizer2, or on both effects of a pair. Leaving the screen must store
 * band levels, custom levels and effect settings in the "app" preferences.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import app.teldefen.ui.Prefs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.Optional;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/** The equalizer screen, opened from the main menu, on Robolectric's audio effects. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerTest.DeviceEqualizer.class)
public class EqualizerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Robolectric's equalizer reports five bands and nothing more (reading a band level fails). This one adds what a
     * device's reports: a level range, centre frequencies, two presets and the band levels that a preset or a band
     * change sets.
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * The indexes match the rows of PRESET_LEVELS, so preset 1 is the second row.
         */
        static final String[] PRESETS = {"Flat", "Rock"};
        /**
         * Each row has five entries to match levels, since setting a preset copies levels.length
         * values from its row.
         */
        static final short[][] PRESET_LEVELS = {{0, 0, 0, 0, 0}, {400, 300, -100, 300, 400}};
        /**
         * Each Equalizer object has its own shadow. equalizer and equalizer2 therefore keep
         * separate levels, and a write here is what the next read of the same object returns.
         */
        final short[] levels = new short[5];
        /**
         * Stays -1 until a preset is set, and reads of the current preset return it unchanged.
         */
        short preset = -1;

        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            // The parameter buffer holds the parameter id at byte 0 and, for band levels, the band
            // index at byte 4.
            ByteBuffer p = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
            // Every value this shadow accepts is a short.
            short v = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort();
            if (p.getInt(0) == Equalizer.PARAM_BAND_LEVEL) {
                // A band index outside 0..4 throws ArrayIndexOutOfBoundsException.
                levels[p.getInt(4)] = v;
            } else if (p.getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
                preset = v;
                // Copying the preset's row makes later band reads show it. For example, preset 1
                // sets band 1 to 300, which the test reads back.
                System.arraycopy(PRESET_LEVELS[v], 0, levels, 0, levels.length);
            }
            // Returns 0 for every parameter, including ones it ignores.
            return 0;
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            ByteBuffer p = param.duplicate().order(ByteOrder.nativeOrder());
            // A parameter of only 4 bytes has no argument, and 0 is used.
            int arg = param.limit() > 4 ? p.getInt(4) : 0;
            ByteBuffer out = ByteBuffer.allocate(16).order(ByteOrder.nativeOrder());
            switch (p.getInt(0)) {
                // The range is -1500..1500, which is 3000 wide. That is why band 0's bar has a
                // maximum of 3000 and level 0 sits at progress 1500.
                case Equalizer.PARAM_LEVEL_RANGE: out.putShort((short) -1500).putShort((short) 1500); break;
                case Equalizer.PARAM_BAND_LEVEL: out.putShort(levels[arg]); break;
                // Each band shifts two bits further: band 0 gives 60000, band 1 gives 240000, band
                // 2 gives 960000, and band 4 gives 15360000.
                case Equalizer.PARAM_CENTER_FREQ: out.putInt(60000 << (2 * arg)); break;
                case Equalizer.PARAM_CURRENT_PRESET: out.putShort(preset); break;
                case Equalizer.PARAM_GET_NUM_OF_PRESETS: out.putShort((short) PRESETS.length); break;
                // The preset names are ASCII, so the platform charset gives one byte per
                // character.
                case Equalizer.PARAM_GET_PRESET_NAME: out.put(PRESETS[arg].getBytes()); break;
                case 9: // Equalizer.PARAM_PROPERTIES, private
                    // The current preset, a band count of 5 and five levels make 2 + 2 + 10 bytes,
                    // which fills the 14 exactly.
                    out = ByteBuffer.allocate(14).order(ByteOrder.nativeOrder()).putShort(preset).putShort((short) 5);
                    for (short level : levels) {
                        out.putShort(level);
                    }
                    break;
                // Parameters not handled here go to ShadowEqualizer unchanged.
                default: return super.getDefaultParameter(param);
            }
            // flip sets the limit to what was written, so the reader sees only the answer and not
            // the rest of the 16 bytes.
            out.flip();
            return Optional.of(out);
        }
    }

    @Test
    public void bandsPresetsAndEffectsApplyToBothPlayersAndAreKept() {
        // A previous run left bass boost and virtualizer on: the start applies them to both players.
        Activity main = MainScreen.open(tmp.getRoot(), MainScreen.saved("/").putString("prefEqBassEnable", "on").putInt("prefEqBass", 300)
                .putString("prefEqVirtEnable", "on").putInt("prefEqVirt", 400));
        assertTrue(TeldeFen.bassBoost.getEnabled() && TeldeFen.bassBoost2.getEnabled());
        assertEquals(300, TeldeFen.bassBoost2.getRoundedStrength());
        assertTrue(TeldeFen.virtualizer.getEnabled() && TeldeFen.virtualizer2.getEnabled());
        assertEquals(400, TeldeFen.virtualizer.getRoundedStrength());
        shadowOf(main).clickMenuItem(R.id.equalizer);
        Host.settle();
        FPEqualizer screen = (FPEqualizer) Host.top();
        // The bars are looked up by these ids as they stand. The next assertion shows band 0's bar
        // spans the whole 3000-wide range.
        SeekBar band0 = screen.findViewById(365);
        SeekBar band1 = screen.findViewById(366);
        assertEquals(3000, band0.getMax());
        // Progress 1500 is level 0, because progress is the level plus 1500.
        assertEquals(1500, band1.getProgress());

        // The user's own band levels are the custom setting.
        drag(band0, 2000);
        // Dragging to progress 2000 gives level 2000 - 1500 = 500. It must reach both players and
        // be recorded as the custom level of band 0.
        assertEquals(500, TeldeFen.equalizer.getBandLevel((short) 0));
        assertEquals(500, TeldeFen.equalizer2.getBandLevel((short) 0));
        assertEquals((short) 500, TeldeFen.customBandLevels.get((short) 0));

        // A preset moves the bars and both players' bands; "Custom" brings the user's levels back.
        Spinner presets = screen.presetSpinner;
        // A touch on the spinner comes before the selection, as a finger would give.
        presets.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Spinner positions are preset indexes plus one, with Custom at 0. Position 2 is therefore
        // preset 1, as the next line checks.
        presets.setSelection(2);
        Host.settle();
        assertEquals(1, (int) Prefs.getInt("prefEqPreset"));
        assertEquals(2, presets.getSelectedItemPosition());
        // Band 1 of preset 1 is 300, so the bar moves to 1500 + 300.
        assertEquals(1500 + 300, band1.getProgress());
        assertEquals(300, TeldeFen.equalizer2.getBandLevel((short) 1));
        presets.setSelection(0);
        Host.settle();
        // Choosing Custom stores -1 and restores the user's levels: band 0 back to 500, and band 1
        // to its custom value of 0.
        assertEquals(-1, (int) Prefs.getInt("prefEqPreset"));
        assertEquals(0, TeldeFen.equalizer2.getBandLevel((short) 1));
        assertEquals(500, TeldeFen.equalizer2.getBandLevel((short) 0));

        // A preset picked without touching the list (keyboard, screen reader) after the user's own change is kept too.
        drag(band1, 2000);
        // No touch comes before this selection.
        presets.setSelection(2);
        Host.settle();
        assertEquals(1, (int) Prefs.getInt("prefEqPreset"));
        assertEquals(2, presets.getSelectedItemPosition());
        // Band 1's custom level of 500, from the drag just before, survives the preset being
        // applied.
        assertEquals((short) 500, TeldeFen.customBandLevels.get((short) 1));

        // Bass boost and virtualizer: a switch and a strength each.
        ViewGroup root = screen.rootLayout;
        // The switch row is the child right after the spinner. The assertions below show its
        // children 1 and 3 are the bass and virtualizer switches, and the strength bars sit at
        // switches + 2 and + 4.
        int switches = root.indexOfChild(presets) + 1;
        ((ViewGroup) root.getChildAt(switches)).getChildAt(1).performClick();
        ((ViewGroup) root.getChildAt(switches)).getChildAt(3).performClick();
        // Both effects started on, so one click each turns them off on both players.
        assertFalse(TeldeFen.bassBoost.getEnabled() || TeldeFen.bassBoost2.getEnabled());
        assertFalse(TeldeFen.virtualizer.getEnabled() || TeldeFen.virtualizer2.getEnabled());
        ((ViewGroup) root.getChildAt(switches)).getChildAt(1).performClick();
        ((ViewGroup) root.getChildAt(switches)).getChildAt(3).performClick();
        ((SeekBar) root.getChildAt(switches + 2)).setProgress(600);
        ((SeekBar) root.getChildAt(switches + 4)).setProgress(700);
        // The second clicks turn both effects back on, and the strengths 600 and 700 must reach
        // the players.
        assertTrue(TeldeFen.bassBoost.getEnabled() && TeldeFen.bassBoost2.getEnabled());
        assertEquals(600, TeldeFen.bassBoost2.getRoundedStrength());
        assertTrue(TeldeFen.virtualizer.getEnabled() && TeldeFen.virtualizer2.getEnabled());
        assertEquals(700, TeldeFen.virtualizer2.getRoundedStrength());

        // Leaving the screen saves it all.
        screen.onBackPressed();
        // The settings are stored when the screen is left, so the settle must come before they are
        // read.
        Host.settle();
        SharedPreferences saved = main.getSharedPreferences("app", Context.MODE_PRIVATE);
        assertEquals(TeldeFen.bandLevels, TeldeFen.deserializeFromBase64(saved.getString("EqSettings", "")));
        // The raw Map cast means the lookup key must be the boxed Short 0; an Integer 0 would not
        // match.
        assertEquals((short) 500, ((Map) TeldeFen.deserializeFromBase64(saved.getString("EqSettingsCustom", ""))).get((short) 0));
        assertEquals("on", saved.getString("prefEqBassEnable", ""));
        assertEquals(700, saved.getInt("prefEqVirt", 0));
    }

    /** The user's finger puts bar at progress. */
    private static void drag(SeekBar bar, int progress) {
        // Maps progress to x across the padded track. For example, with a width of 1000, no
        // padding and a maximum of 3000, progress 2000 is x = 666.67.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        // A down and an up at the same x, with no move between them, set the progress there.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
    }
}
