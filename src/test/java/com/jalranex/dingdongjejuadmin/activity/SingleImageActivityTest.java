/*
 * Tests the single-image screen the coupon form opens with its 310 link. The screen shows the
 * image already stored in a CMS file group, takes a new one from the camera or the album, and runs
 * it through the crop screen. It then uploads the image and hands the link's redirect back.
 * openFromForm follows the link and builds the screen from the intent the form started; choose
 * picks a dialog item, and crop runs the crop screen and returns its result. cms.putFiles seeds a
 * group before a test and uploaded() reads the single stored file back.
 */
package com.jalranex.dingdongjejuadmin.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.camera.CropActivity;
import com.jalranex.dingdongjejuadmin.CmsTestCase;
import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.constants.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SingleImageActivityTest extends CmsTestCase {
    /**
     * Upload path put into the 310 link; tests read the uploaded files back from group C1.
     */
    private static final String UPLOAD = "/cmm/fms/upload/C1";

    private static void write(File file, byte[] bytes) throws IOException {
        // The parent directories are made first, because FileOutputStream fails when they are
        // missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** The coupon form's 310 link, as its page sends it. */
    private static SingleImageActivity openFromForm(String fileId) {
        // No sign-in happens in these tests, so the token the pages carry is set here.
        Constants.USER_TOKEN = "T0K";
        Intent intent = new Intent(app(), CouponFormWebViewActivity.class)
                .putExtra("KEY_INTENT_EXTRA_SELECT_CONTENTS_URL", "/app/v1/manager/eventinfo/new.do");
        CouponFormWebViewActivity form = Robolectric.buildActivity(CouponFormWebViewActivity.class, intent).setup().get();
        WebView view = form.findViewById(R.id.wv_coupon_form);
        // The link parts are toapp, 310, the file id, the upload path and the redirect; the id "0"
        // is used when there is no stored image to show.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "toapp:310:" + fileId + ":" + UPLOAD + ":/app/r.do?cntId=55");
        // The form starts the image screen for a result, and that same intent builds the screen
        // under test.
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SingleImageActivity.class, started).setup().get();
    }

    /** Camera (0) or album (1) from the dialog. */
    private static IntentForResult choose(SingleImageActivity single, int which) {
        single.findViewById(R.id.btn_camera).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position and id are both the item index: 0 is the camera and 1 the album.
        dialog.getListView().performItemClick(null, which, which);
        return shadowOf(single).getNextStartedActivityForResult();
    }

    /** Runs the crop screen started and hands its result back. */
    private static void crop(SingleImageActivity single) {
        IntentForResult request = shadowOf(single).getNextStartedActivityForResult();
        // Only create() runs, and the crop screen's result is read straight after, so it must be
        // set during creation.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).create().get();
        shadowOf(single).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private static Bitmap uploaded() {
        List<byte[]> files = cms.files("C1");
        // Exactly one file must be stored in the group before it is decoded for the checks.
        assertEquals(1, files.size());
        return BitmapFactory.decodeByteArray(files.get(0), 0, files.get(0).length);
    }

    @Test
    public void cameraPhotoIsCroppedUploadedAndRedirectHandedBack() throws IOException {
        cms.putFiles("C1", List.of(jpeg(300, 200, Color.BLUE)));
        SingleImageActivity single = openFromForm("C1");
        ImageView image = single.findViewById(R.id.single_image_iv);
        waitUntil(() -> image.getDrawable() != null);
        // Cross-multiplied so display scaling does not matter: a 300x200 source needs 300·h ==
        // 200·w, which keeps the 3:2 shape.
        assertEquals(300 * image.getDrawable().getIntrinsicHeight(), 200 * image.getDrawable().getIntrinsicWidth());

        IntentForResult camera = choose(single, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera intent names an output file, so the test writes a 640x480 red picture there
        // itself and reports RESULT_OK with no data.
        write(new File(output.getPath()), jpeg(640, 480, Color.RED));
        shadowOf(single).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Cropping 640x480 to a square keeps the shorter side, giving 480x480, which the checks
        // below expect, with a red centre at (240, 240).
        crop(single);

        single.findViewById(R.id.image_upload_btn_finish).performClick();
        // The upload does not end within the click, so the test waits for the screen to finish.
        waitUntil(single::isFinishing);
        Bitmap sent = uploaded();
        assertEquals(480, sent.getWidth());
        assertEquals(480, sent.getHeight());
        assertTrue(Color.red(sent.getPixel(240, 240)) > 200 && Color.green(sent.getPixel(240, 240)) < 50);
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
        // The redirect part of the link is handed back unchanged.
        assertEquals("/app/r.do?cntId=55", shadowOf(single).getResultIntent().getStringExtra(Constants.RESPONSECODE_REDIRECT_URL));

        ImageView again = openFromForm("C1").findViewById(R.id.single_image_iv); // the new picture, not the old one
        waitUntil(() -> again.getDrawable() != null);
        // Equal sides show the newly uploaded square is shown, not the old 300x200 picture.
        assertEquals(again.getDrawable().getIntrinsicWidth(), again.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void albumPhotoIsCroppedToAtMost1280() throws IOException {
        // The group is empty, and the id "0" gives the screen no stored image to load.
        cms.putFiles("C1", List.of());
        SingleImageActivity single = openFromForm("0");
        IntentForResult album = choose(single, 1);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File picked = new File(app().getCacheDir(), "album.jpg");
        // A 2000x1500 picture crops to a 1500 square, which must then be scaled down to 1280 on
        // each side.
        write(picked, jpeg(2000, 1500, Color.GREEN));
        shadowOf(single).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(single);
        assertNotNull(((ImageView) single.findViewById(R.id.single_image_iv)).getDrawable());

        single.findViewById(R.id.image_upload_btn_finish).performClick();
        waitUntil(single::isFinishing);
        assertEquals(1280, uploaded().getWidth());
        assertEquals(1280, uploaded().getHeight());
    }

    @Test
    public void closingWithoutAnImageHandsBackNothing() {
        cms.putFiles("C1", List.of());
        // With no image chosen, both the close and the finish button end the screen as cancelled
        // with no result intent, and nothing is uploaded.
        for (int button : new int[]{R.id.image_upload_btn_close, R.id.image_upload_btn_finish}) {
            SingleImageActivity single = openFromForm("0");
            single.findViewById(button).performClick();
            assertTrue(single.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(single).getResultCode());
            assertNull(shadowOf(single).getResultIntent());
        }
        assertTrue(cms.files("C1").isEmpty());
    }
}
