/* Stand-in for the Fabric SDK behind Crashlytics (crash-reporting service, cannot run here): a service that Fabric starts. */
package io.fabric.sdk.android;

public abstract class Kit {
}
