// Stand-in for Google Play services (com.google.android.gms), which needs the Play services app of a
// device: only what the app calls. See README.md, "Stand-ins".
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    /** Stand-in: names the location API for GoogleApiClient.Builder.addApi. */
    public static final Object API = new Object();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
