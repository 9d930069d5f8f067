// Stand-in crop screen shared by the UCrop and CropImageIntentBuilder stand-ins (the real
// cropper libraries are served by no registry). It needs no user interaction: onCreate decodes
// the source image, cuts the largest centred rectangle of the asked aspect, scales it down to fit
// the max size (never up), writes it as a JPEG to the output Uri, sets RESULT_OK with the output
// Uri as its data and finishes. On any failure: RESULT_CANCELED.
package com.android.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropActivity extends Activity {
    /** Uri of the image to crop. */
    public static final String EXTRA_SOURCE = "com.android.camera.extra.SOURCE";
    /** Uri to write the JPEG to. */
    public static final String EXTRA_OUTPUT = "com.android.camera.extra.OUTPUT";
    /** float aspect ratio x:y; 0 or missing keeps the source's aspect. */
    public static final String EXTRA_ASPECT_X = "com.android.camera.extra.ASPECT_X";
    public static final String EXTRA_ASPECT_Y = "com.android.camera.extra.ASPECT_Y";
    /** int max output width/height; 0 or missing means no limit. */
    public static final String EXTRA_MAX_WIDTH = "com.android.camera.extra.MAX_WIDTH";
    public static final String EXTRA_MAX_HEIGHT = "com.android.camera.extra.MAX_HEIGHT";

    private static final String TAG = "CropActivity";

    public static Intent newIntent(Context context, Uri source, Uri output, float aspectX, float aspectY,
                                   int maxWidth, int maxHeight) {
        return new Intent(context, CropActivity.class)
                .putExtra(EXTRA_SOURCE, source)
                .putExtra(EXTRA_OUTPUT, output)
                .putExtra(EXTRA_ASPECT_X, aspectX)
                .putExtra(EXTRA_ASPECT_Y, aspectY)
                .putExtra(EXTRA_MAX_WIDTH, maxWidth)
                .putExtra(EXTRA_MAX_HEIGHT, maxHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(EXTRA_SOURCE);
        Uri output = in.getParcelableExtra(EXTRA_OUTPUT);
        try {
            if (source == null || output == null) throw new IOException("source or output Uri missing");
            crop(source, output, in.getFloatExtra(EXTRA_ASPECT_X, 0), in.getFloatExtra(EXTRA_ASPECT_Y, 0),
                    in.getIntExtra(EXTRA_MAX_WIDTH, 0), in.getIntExtra(EXTRA_MAX_HEIGHT, 0));
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (Exception | OutOfMemoryError e) {
            Log.w(TAG, "crop failed", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void crop(Uri source, Uri output, float ax, float ay, int maxW, int maxH) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream is = open(source)) {
            BitmapFactory.decodeStream(is, null, bounds);
        }
        int w = bounds.outWidth, h = bounds.outHeight;
        if (w <= 0 || h <= 0) throw new IOException("not an image: " + source);

        // Largest centred rectangle of the asked aspect.
        int cw = w, ch = h;
        if (ax > 0 && ay > 0) {
            if ((double) w * ay > (double) h * ax) cw = Math.max(1, Math.round(h * ax / ay));
            else ch = Math.max(1, Math.round(w * ay / ax));
        }
        // Fit within the max size, never scaling up.
        double scale = 1;
        if (maxW > 0) scale = Math.min(scale, (double) maxW / cw);
        if (maxH > 0) scale = Math.min(scale, (double) maxH / ch);
        int outW = Math.max(1, (int) Math.round(cw * scale)), outH = Math.max(1, (int) Math.round(ch * scale));

        // Decode subsampled while the cut stays at least as large as the output.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (cw / (opts.inSampleSize * 2) >= outW && ch / (opts.inSampleSize * 2) >= outH) opts.inSampleSize *= 2;
        Bitmap decoded;
        try (InputStream is = open(source)) {
            decoded = BitmapFactory.decodeStream(is, null, opts);
        }
        if (decoded == null) throw new IOException("cannot decode " + source);

        double f = (double) decoded.getWidth() / w;
        int dw = clamp((int) Math.round(cw * f), decoded.getWidth()), dh = clamp((int) Math.round(ch * f), decoded.getHeight());
        int dx = (decoded.getWidth() - dw) / 2, dy = (decoded.getHeight() - dh) / 2;
        Bitmap cut = Bitmap.createBitmap(decoded, dx, dy, dw, dh);
        Bitmap result = (cut.getWidth() == outW && cut.getHeight() == outH) ? cut
                : Bitmap.createScaledBitmap(cut, outW, outH, true);

        try (OutputStream os = create(output)) {
            if (!result.compress(Bitmap.CompressFormat.JPEG, 90, os)) throw new IOException("JPEG encoding failed");
        }
    }

    private static int clamp(int v, int max) {
        return Math.max(1, Math.min(v, max));
    }

    private InputStream open(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        InputStream is = getContentResolver().openInputStream(uri);
        if (is == null) throw new IOException("cannot open " + uri);
        return is;
    }

    private OutputStream create(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            return new FileOutputStream(file);
        }
        OutputStream os = getContentResolver().openOutputStream(uri, "wt");
        if (os == null) throw new IOException("cannot write " + uri);
        return os;
    }
}
