/*
 * Stand-in for Fabric (a kit host that can't be had here): a kit that Fabric.with is given.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
