/*
 * Stand-in for Google Maps' LatLngBounds: the smallest box holding the included points. Its
 * longitudes may run across the 180th meridian, in which case west is greater than east.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    private final double south, north, west, east;

    private LatLngBounds(double south, double north, double west, double east) {
        this.south = south;
        this.north = north;
        this.west = west;
        this.east = east;
    }

    public LatLng getCenter() {
        double longitude = (west + east) / 2;
        if (west > east) {
            longitude += 180;
            if (longitude > 180) {
                longitude -= 360;
            }
        }
        return new LatLng((south + north) / 2, longitude);
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN, east = Double.NaN;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double longitude = point.longitude;
            if (Double.isNaN(west)) {
                west = longitude;
                east = longitude;
            } else if (!contains(longitude)) {
                // Widen on the side that needs the shorter stretch eastwards or westwards.
                if (eastward(east, longitude) < eastward(longitude, west)) {
                    east = longitude;
                } else {
                    west = longitude;
                }
            }
            return this;
        }

        private boolean contains(double longitude) {
            return west <= east ? west <= longitude && longitude <= east
                    : west <= longitude || longitude <= east;
        }

        /** Degrees travelled eastwards from one longitude to another, 0 to 360. */
        private static double eastward(double from, double to) {
            return ((to - from) % 360 + 360) % 360;
        }

        public LatLngBounds build() {
            return new LatLngBounds(south, north, west, east);
        }
    }
}
