// Stand-in for the Fabric SDK: the base type of the kits handed to Fabric.with; it does nothing.
package io.fabric.sdk.android;

/**
 * Empty, unlike Fabric's Kit, which has abstract getIdentifier and getVersion.
 */
public abstract class Kit {
}
