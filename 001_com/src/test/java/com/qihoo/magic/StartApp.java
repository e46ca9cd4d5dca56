package com.qihoo.magic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Launcher;

/**
 * The README's start command: the app's Application (DockerApplication, from the manifest) starts
 * in the main process, then its launcher activity MainActivity; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Launcher.start(MainActivity.class);
    }
}
