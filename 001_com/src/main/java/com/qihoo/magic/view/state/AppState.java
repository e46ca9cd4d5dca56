package com.qihoo.magic.view.state;

/**
 * The state of an app on the grid that is not ready to open yet.
 */
public enum AppState {
    /** The docker is still installing the app. */
    INSTALLING
}
