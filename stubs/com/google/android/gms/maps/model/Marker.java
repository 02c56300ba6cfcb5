/*
 * Stand-in for the Google Maps SDK's Marker (play-services is not reachable here): a marker that
 * the map stand-in keeps, drawn nowhere.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    /**
     * Fixed at creation, unlike Maps SDK markers, which move by setPosition.
     */
    private final LatLng position;
    private final boolean draggable;

    public Marker(MarkerOptions options) {
        position = options.position;
        draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
