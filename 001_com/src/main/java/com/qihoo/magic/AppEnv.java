/*
 * Mirrors AppConfig.DEBUG so that helper code reads the same debug switch.
 */
package com.qihoo.magic;

/**
 * Environment switches read by the helper classes.
 */
public final class AppEnv {

    public static final boolean DEBUG = AppConfig.DEBUG;
}
