/*
 * Sends the boot-completed broadcast to BootReceiver twice over a saved folder whose active item
 * is one song. The first time, play-on-boot is not set, and no activity may be on top and no
 * service may be running. The second time it is set, and the main activity must come up playing
 * that song.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The system's boot broadcast: with "Play after the device starts" on, the app starts and plays the saved song. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bootStartsAndPlaysOnlyWithTheSetting() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Naming the class directly delivers the broadcast to BootReceiver alone.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setClassName(context, BootReceiver.class.getName());
        File song = MainScreen.wav(tmp.getRoot(), "a.wav");
        Host.storage(tmp.getRoot());
        // activeItemPath names the song to resume, and commit writes it before the broadcast is
        // sent.
        MainScreen.saved(tmp.getRoot().getPath()).putString("activeItemPath", song.getPath()).commit();
        context.sendBroadcast(boot);
        Host.settle();
        assertNull(Host.top());
        assertTrue(Host.services.isEmpty());

        // Commits the same folder again, now with the boot setting on.
        MainScreen.saved(tmp.getRoot().getPath()).putBoolean("prefPlayOnBootEnable", true).commit();
        context.sendBroadcast(boot);
        Host.settle();
        // Waits through MainScreen.until for Playing.playing, so the assertions below see playback
        // already started.
        MainScreen.until(Playing::playing);
        assertTrue(Host.top() instanceof TeldeFenActivity);
        assertTrue(Playing.playing());
        assertEquals("a.wav", Playing.current());
    }
}
