// Stand-in for the Fabric crash-reporting entry point (no registry serves it): with() only logs
// the kits it was given; there is no network and no crash reporting.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "stand-in set up with " + Arrays.toString(kits));
    }
}
