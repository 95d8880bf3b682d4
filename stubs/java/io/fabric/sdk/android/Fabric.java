/*
 * Stand-in for Fabric: keeps the kits it is given, no more.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final List<Kit> kits = new ArrayList<>();

    public static void with(Context context, Kit... given) {
        kits.addAll(Arrays.asList(given));
    }

    public static List<Kit> getKits() {
        return kits;
    }
}
