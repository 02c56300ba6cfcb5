/*
 * Stand-in for the Google Maps SDK's OnMapReadyCallback (play-services is not reachable here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
