/*
 * Checks that the main screen hands over to StartActivity whenever the service or the saved folder
 * state is missing, and that the screen rebuilt from there lists the folder again. It covers two
 * cases: a fresh process where onCreate runs without the service, and a destroyed service when
 * onResume runs. Host.activities holds every launched activity in launch order, so the indices
 * name each step of the handover.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen without the service or the folder state goes back to StartActivity, which rebuilds it. */
@RunWith(RobolectricTestRunner.class)
public class RestartGuardTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainScreenWithoutStateRestartsTheApp() throws Exception {
        File music = tmp.newFolder("music");
        LauncherStartTest.wav(new File(music, "a.wav"));
        Host.storage(music);
        Context context = RuntimeEnvironment.getApplication();
        // Layout 1 and a saved path make the launch look like a return to a folder from an earlier
        // run.
        context.getSharedPreferences("app", Context.MODE_PRIVATE).edit()
                .putInt("prefUILayout", 1).putString("path", music.getPath()).commit();

        // The system brings the main screen back in a new process: no service yet, so onCreate hands over.
        Activity first = Host.launchFinishingInCreate(new Intent(context, TeldeFenActivity.class));
        // Index 1 is the StartActivity the first main screen started.
        assertTrue(Host.activities.get(1).get() instanceof StartActivity);
        assertTrue(first instanceof TeldeFenActivity && first != Host.activities.get(0).get());
        // StartActivity has brought the service up again, and the listing is rebuilt from the
        // saved path.
        assertNotNull(TeldeFen.service);
        assertEquals(Arrays.asList("a.wav"), LauncherStartTest.titles(first));

        // The system destroys the service, which drops the folder state; back on the screen, onResume hands over.
        Service service = TeldeFen.service;
        // The service is removed from Host's records before onDestroy so it no longer counts as
        // running.
        Host.services.remove(service);
        service.onDestroy();
        // Index 2, the rebuilt main screen, is sent to the background and back so that its
        // onResume runs without the service state.
        Host.activities.get(2).pause().stop().restart().resume();
        Host.settle();
        // Index 3 is the second handover, and the screen on top is a new instance listing the
        // folder again.
        assertTrue(Host.activities.get(3).get() instanceof StartActivity);
        Activity second = Host.top();
        assertTrue(second instanceof TeldeFenActivity && second != first);
        assertEquals(Arrays.asList("a.wav"), LauncherStartTest.titles(second));
    }
}
