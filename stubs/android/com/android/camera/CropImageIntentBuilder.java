// Stand-in for CropImageIntentBuilder (an image-crop library no registry serves): builds the
// intent of the small shared crop screen CropActivity, which crops the source to the aspect
// outputX:outputY, fits it within outputX x outputY (never scaling up) and writes a JPEG to
// saveUri. The outline colour is accepted and not drawn.
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CropImageIntentBuilder {
    private final int outputX;
    private final int outputY;
    private final Uri saveUri;
    private Uri sourceImage;

    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    public void setOutlineColor(int color) {
    }

    public void setSourceImage(Uri source) {
        sourceImage = source;
    }

    public Intent getIntent(Context context) {
        return CropActivity.newIntent(context, sourceImage, saveUri, outputX, outputY, outputX, outputY);
    }
}
