/*
 * Stand-in for Crashlytics (a crash-report service that can't be had here): a Fabric kit that
 * reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
