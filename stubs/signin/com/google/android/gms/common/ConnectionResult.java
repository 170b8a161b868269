/*
 * Stand-in for Google Play services' connection result (stubs/: the sign-in service is not
 * rebuilt). The stand-in client never fails to connect, so none is made.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
