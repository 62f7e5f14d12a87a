/*
 * Stand-in for the Facebook SDK's UiLifecycleHelper. It keeps the share dialog call that is
 * waiting for the Facebook app's answer, across the activity being saved and recreated, and hands
 * that answer to the callback: RESULT_OK to onComplete, anything else to onError.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

    private static final String KEY_PENDING_CALL = "com.facebook.UiLifecycleHelper.pendingCall";

    private FacebookDialog.PendingCall pendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            pendingCall = (FacebookDialog.PendingCall) savedInstanceState.getSerializable(KEY_PENDING_CALL);
        }
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_PENDING_CALL, pendingCall);
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
        pendingCall = call;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data,
            FacebookDialog.Callback callback) {
        if (pendingCall == null || pendingCall.getRequestCode() != requestCode) {
            return;
        }
        FacebookDialog.PendingCall call = pendingCall;
        pendingCall = null;
        Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        if (resultCode == Activity.RESULT_OK) {
            callback.onComplete(call, extras);
        } else {
            callback.onError(call, new Exception("Share dialog ended with result " + resultCode), extras);
        }
    }
}
