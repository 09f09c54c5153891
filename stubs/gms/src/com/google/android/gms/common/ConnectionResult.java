// Stand-in for Google Play services (com.google.android.gms), which needs the Play services app of a
// device: only what the app calls. See README.md, "Stand-ins".
package com.google.android.gms.common;

/**
 * Stand-in: the reason a connection failed. This stand-in never fails to connect.
 */
public class ConnectionResult {
}
