/*
 * Stand-in for the Facebook SDK's FacebookDialog, for photo sharing only. Sharing goes through the
 * Facebook app, which is not on this machine: the dialog can be presented only when that app is
 * installed on the device, and present() hands it the photos by starting it for a result.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class FacebookDialog {

    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String ACTION_SHARE_PHOTOS = "com.facebook.widget.FacebookDialog.SHARE_PHOTOS";
    public static final String EXTRA_PHOTOS = "com.facebook.widget.FacebookDialog.PHOTOS";
    private static final int REQUEST_CODE = 0xface;

    public enum ShareDialogFeature {
        PHOTOS
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    /** The share that waits for the Facebook app's answer. */
    public static class PendingCall implements Serializable {
        private static final long serialVersionUID = 1L;

        private final int requestCode;

        PendingCall(int requestCode) {
            this.requestCode = requestCode;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static class PhotoShareDialogBuilder {
        private final Activity activity;
        private final ArrayList<Bitmap> photos = new ArrayList<Bitmap>();

        public PhotoShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public PhotoShareDialogBuilder addPhotos(Collection<Bitmap> photos) {
            this.photos.addAll(photos);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, photos);
        }
    }

    private final Activity activity;
    private final ArrayList<Bitmap> photos;

    private FacebookDialog(Activity activity, ArrayList<Bitmap> photos) {
        this.activity = activity;
        this.photos = photos;
    }

    public PendingCall present() {
        PendingCall call = new PendingCall(REQUEST_CODE);
        Intent intent = new Intent(ACTION_SHARE_PHOTOS).setPackage(FACEBOOK_PACKAGE)
                .putParcelableArrayListExtra(EXTRA_PHOTOS, photos);
        activity.startActivityForResult(intent, call.getRequestCode());
        return call;
    }
}
