// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not served): the base type of kits passed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
