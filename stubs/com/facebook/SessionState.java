/*
 * Stand-in for the Facebook SDK's SessionState: the states a Session reports.
 */
package com.facebook;

public enum SessionState {
    OPENED, CLOSED
}
