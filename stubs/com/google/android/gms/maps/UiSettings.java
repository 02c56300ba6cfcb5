/*
 * Stand-in for the Google Maps SDK's UiSettings (play-services is not reachable here): it keeps
 * the flags that the app sets: the indoor level picker, rotate and tilt gestures, and six more
 * through the setters a, c, d, f, h and i.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * All flags start false, unlike the Maps SDK, where gestures start enabled.
     */
    private final boolean[] flags = new boolean[9];

    public void a(boolean enabled) { flags[0] = enabled; }
    public void setIndoorLevelPickerEnabled(boolean enabled) { flags[1] = enabled; }
    public void c(boolean enabled) { flags[2] = enabled; }
    public void d(boolean enabled) { flags[3] = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { flags[4] = enabled; }
    public void f(boolean enabled) { flags[5] = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) { flags[6] = enabled; }
    public void h(boolean enabled) { flags[7] = enabled; }
    public void i(boolean enabled) { flags[8] = enabled; }
}
