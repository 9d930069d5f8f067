// Stand-in for the uCrop image cropper (no registry serves it), with the calls the app makes:
// UCrop.of(source, dest).withAspectRatio(x, y).withMaxResultSize(w, h).start(activity), then
// UCrop.getOutput(data) in onActivityResult for REQUEST_CROP. The cropping is done by the small
// shared crop screen com.android.camera.CropActivity.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.camera.CropActivity;

public class UCrop {
    /** Request code of start(Activity), outside the app's own 1-66. */
    public static final int REQUEST_CROP = 69;

    private final Uri source;
    private final Uri destination;
    private float aspectX;
    private float aspectY;
    private int maxWidth;
    private int maxHeight;

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        aspectX = x;
        aspectY = y;
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(CropActivity.newIntent(activity, source, destination, aspectX, aspectY, maxWidth, maxHeight), REQUEST_CROP);
    }

    /** The Uri the cropped image was written to, or null. */
    public static Uri getOutput(Intent result) {
        return result == null ? null : result.getData();
    }
}
