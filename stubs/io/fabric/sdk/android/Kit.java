// Stand-in for the Fabric crash reporting SDK: a service that Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
