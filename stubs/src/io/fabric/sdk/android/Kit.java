/*
 * Stand-in for Fabric's Kit (the crash-reporting SDK is not served by any registry here):
 * the base type of what Fabric.with starts. It reports nothing.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
