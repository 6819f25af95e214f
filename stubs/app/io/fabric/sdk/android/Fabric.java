/*
 * Stand-in for the Fabric kit loader, which no package registry serves. It starts nothing: it
 * logs the kits the app hands it.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        Log.d("Fabric", "kits: " + Arrays.toString(kits));
        return new Fabric();
    }
}
