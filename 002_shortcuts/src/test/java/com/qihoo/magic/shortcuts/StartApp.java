/*
 * Has no assertions: it only passes MainActivity to Launcher.start under Robolectric, so it fails
 * only if that call throws.
 */
package com.qihoo.magic.shortcuts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Launcher;

/** The README's start command: starts the app's launcher activity and prints what it does. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Launcher.start(MainActivity.class);
    }
}
