/*
 * Stand-in for Google Maps' UiSettings: the map's gesture switches, which change nothing on a map
 * that takes no gestures.
 */
package com.google.android.gms.maps;

public class UiSettings {

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
