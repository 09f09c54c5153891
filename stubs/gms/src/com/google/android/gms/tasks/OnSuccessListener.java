// Stand-in for Google Play services (com.google.android.gms), which needs the Play services app of a
// device: only what the app calls. See README.md, "Stand-ins".
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
