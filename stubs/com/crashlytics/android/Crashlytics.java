/*
 * Stand-in for the Crashlytics kit (not served here): it reports nothing. ACRA, the real
 * library, reports crashes.
 */
package com.crashlytics.android;

/**
 * Declares no members, unlike the real Crashlytics class.
 */
public class Crashlytics {
}
