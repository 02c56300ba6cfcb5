/*
 * Stand-in for the Google Maps SDK's SupportMapFragment (play-services is not reachable here): a
 * platform Fragment with a plain view that draws nothing, holding one GoogleMap stand-in.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /**
     * Hands the map to the callback on the main thread, after this call returns.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Posts from any thread, unlike the Maps SDK, which throws off the main thread.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
