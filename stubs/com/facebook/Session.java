/*
 * Stand-in for the Facebook SDK's Session, a sign-in service that this machine does not have: only
 * its status callback type, which the app hands to UiLifecycleHelper.
 */
package com.facebook;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
