/* Stand-in for Crashlytics (crash-reporting service, cannot run here): the crash-reporting kit. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Reports nothing anywhere.
 */
public class Crashlytics extends Kit {
}
