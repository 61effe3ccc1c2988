/*
 * Stand-in for Fabric's kit loader (not served here): it takes the kits and starts no service.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static void with(Context context, Object... kits) {
	}
}
