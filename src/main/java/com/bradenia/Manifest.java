/*
 * Defines the MAPS_RECEIVE permission name string under the app's package.
 */
package com.bradenia;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.bradenia.permission.MAPS_RECEIVE";
    }
}
