package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash reporter: an empty kit that reports nothing.
 */
public class Crashlytics {
}
