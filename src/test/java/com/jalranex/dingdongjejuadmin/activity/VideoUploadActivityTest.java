/*
 * Drives the store-admin video flows end to end under Robolectric. The store form's link opens
 * VideoUploadActivity. An album pick, or a recording from HighCameraActivity or LowCameraActivity,
 * fills a single upload file. Confirming the finish or save action then posts that file to the
 * test CMS, under the key taken from the contents URL. The @Before step registers media-store id
 * 42, so the picked document URI resolves to real bytes. The last two tests cover rejected picks,
 * an unreachable CMS and submitting with nothing chosen.
 */
package com.jalranex.dingdongjejuadmin.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalranex.dingdongjejuadmin.CmsTestCase;
import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.highCamera.HighCameraActivity;
import com.jalranex.dingdongjejuadmin.lowCamera.LowCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cms.CmsServer;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Video upload (store form link 230), video select, and recording. */
public class VideoUploadActivityTest extends CmsTestCase {
    /**
     * Fixed bytes that each test expects to find unchanged, first in the upload file and then
     * among the CMS files.
     */
    static final byte[] CLIP = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 1, 2, 3, 4};
    /**
     * The document id percent-decodes to "video:42", and its numeric part is the id registered in
     * mediaStoreHoldsAClip.
     */
    static final Uri PICKED = Uri.parse("content://com.android.providers.media.documents/document/video%3A42");

    @Before
    public void mediaStoreHoldsAClip() throws Exception {
        // Writes CLIP to a real file on the emulated external storage, so the app's copy thread
        // has bytes to read.
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), CLIP);
        // Ties the media-store content URI with id 42 to that file, which is the row PICKED points
        // at.
        MediaStoreOnDevice.FILES.put(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 42), video);
    }

    /**
     * Casts the most recent dialog, so a test that expects an AlertDialog fails with
     * ClassCastException if another dialog type was shown last.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Only works for dialogs that show a plain message view; list dialogs, such as the
     * record/album chooser, would give a null view here.
     */
    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the button that offers record / album, picks the item; the intent started for a result. */
    static Intent choose(Activity a, int button, int item) {
        // Opens the chooser dialog; item 0 is used for recording and item 1 for the album
        // throughout these tests.
        a.findViewById(button).performClick();
        // Passes the same number as both position and id, because the handler is reached with no
        // item view.
        dialog().getListView().performItemClick(null, item, item);
        // Peeks rather than pops, so a test can still read the same entry's request code with
        // getNextStartedActivityForResult afterwards.
        return shadowOf(a).peekNextStartedActivityForResult().intent;
    }

    /**
     * Both camera screens record here and the album pick is copied here, so the same path is
     * correct whichever activity computes it.
     */
    static File uploadFile(Activity a) {
        return new File(a.getExternalFilesDir(null) + "/vid", "video.mp4");
    }

    /**
     * Starts the upload screen in edit mode; nothingChosenIsRefused shows this step gives the
     * step_store_edit_8 title.
     */
    static VideoUploadActivity upload(String url) {
        return Robolectric.buildActivity(VideoUploadActivity.class, new Intent()
                .putExtra("KEY_INTENT_EXTRA_STEP", "STEP_STORE_EDIT_8")
                .putExtra("KEY_INTENT_EXTRA_SELECT_CONTENTS_URL", url)).setup().get();
    }

    /**
     * Answers yes on the pending confirmation, then waits for the activity to finish, which
     * happens only after the upload succeeds.
     */
    static void confirmAndWait(Activity a) {
        clickYes();
        waitUntil(a::isFinishing);
    }

    /** The action bar's menu (the app's options menu lives there). */
    static Menu actionMenu(View v) {
        // Depth-first search that returns the menu of the first ActionMenuView found, or null if
        // the tree has none.
        if (v instanceof ActionMenuView) return ((ActionMenuView) v).getMenu();
        // The instanceof test sits in the loop condition, so leaf views end the loop at once
        // instead of being cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Menu m = actionMenu(((ViewGroup) v).getChildAt(i));
            if (m != null) return m;
        }
        return null;
    }

    @Test
    public void albumVideoIsUploadedFromStoreForm() throws Exception {
        // The form screen is the entry point; its WebView intercepts toapp: links instead of
        // loading them.
        StoreFormWebViewActivity form = Robolectric.buildActivity(StoreFormWebViewActivity.class,
                new Intent().putExtra("url", "/app/v1/manager/contents/form.do")).setup().get();
        WebView wv = form.findViewById(R.id.wv_store_form);
        // The link splits on colons into "230", "0", "/cms/upload/V7?" and "/app/form.do". V7
        // becomes the CMS key, and the last field is reloaded on the CMS host after the upload.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "toapp:230:0:/cms/upload/V7?:/app/form.do");
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        // Request code 19 is what the form uses for the video upload screen; the result comes back
        // under it at the end of this test.
        assertEquals(19, started.requestCode);
        // Reuses the exact intent the form started, so the upload screen sees the form's extras
        // and shows the add title, not the edit one.
        VideoUploadActivity up = Robolectric.buildActivity(VideoUploadActivity.class, started.intent).setup().get();
        TextView title = up.getSupportActionBar().getCustomView().findViewById(R.id.tv_image_upload_title);
        assertEquals(up.getString(R.string.step_store_add_8), title.getText().toString());

        Intent pick = choose(up, R.id.btn_camera, 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        // The album picker runs under request code 5; recording uses 20 (see
        // highCameraRecordingIsUploaded).
        assertEquals(5, shadowOf(up).getNextStartedActivityForResult().requestCode);
        shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
        // The copy runs off the main thread and sets isFileSelected when done, so the file can
        // only be checked after that.
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(up, "isFileSelected")); // the copy thread is done
        assertArrayEquals(CLIP, Files.readAllBytes(uploadFile(up).toPath()));
        VideoView vv = up.findViewById(R.id.video_vv_main);
        // The player streams the picked content URI, not the copied file.
        assertEquals(PICKED.toString(), shadowOf(vv).getVideoURIString());
        assertEquals(View.VISIBLE, up.findViewById(R.id.container_video_upload_play).getVisibility());
        assertEquals(View.INVISIBLE, up.findViewById(R.id.container_video_upload_blank_description).getVisibility());
        up.findViewById(R.id.video_btn_play).performClick();
        assertTrue(vv.isPlaying());

        up.findViewById(R.id.image_upload_btn_finish).performClick();
        confirmAndWait(up);
        // The first file stored under V7 must be byte-identical to CLIP.
        assertArrayEquals(CLIP, cms.files("V7").get(0));
        assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
        // Hands the upload screen's result back to the form, which then reloads the return path
        // from the link.
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(up).getResultIntent());
        assertEquals("http://cms.example/app/form.do", shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void highCameraRecordingIsUploaded() throws Exception {
        VideoUploadActivity up = upload("/cms/upload/R1");
        Intent rec = choose(up, R.id.btn_camera, 0);
        assertEquals(HighCameraActivity.class.getName(), rec.getComponent().getClassName());
        assertEquals(20, shadowOf(up).getNextStartedActivityForResult().requestCode);
        // Gives the camera2 service one camera with id "0"; without it HighCameraActivity has
        // nothing to open.
        shadowOf((CameraManager) app().getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        HighCameraActivity cam = Robolectric.buildActivity(HighCameraActivity.class, rec).setup().get();
        TextureView preview = cam.findViewById(R.id.high_camera_preview);
        SurfaceTexture texture = new SurfaceTexture(0);
        preview.setSurfaceTexture(texture);
        // Fires the callback by hand, since Robolectric never makes the texture available on its
        // own; this is what starts opening the camera.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 480);
        // The capture session is created asynchronously, and recording can only start once it
        // exists.
        waitUntil(() -> ReflectionHelpers.getField(cam, "mPreviewSession") != null);

        cam.findViewById(R.id.high_camera_btn_record).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(cam, "mMediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertEquals(MediaRecorder.VideoSource.CAMERA, shadowOf(recorder).getVideoSource());
        // The recorder writes straight into the upload file, so no copy step follows a recording.
        assertEquals(uploadFile(up).getAbsolutePath(), shadowOf(recorder).getOutputPath());
        Files.write(uploadFile(up).toPath(), CLIP); // what the recorder writes on a device
        // A second tap on the same button stops recording, releases the recorder and finishes with
        // a result.
        cam.findViewById(R.id.high_camera_btn_record).performClick();
        assertTrue(cam.isFinishing());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

        shadowOf(up).receiveResult(rec, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        VideoView vv = up.findViewById(R.id.video_vv_main);
        // After a recording, the player shows a file URI for the upload file, unlike the content
        // URI used after an album pick.
        assertEquals(Uri.fromFile(uploadFile(up)).toString(), shadowOf(vv).getVideoURIString());
        up.findViewById(R.id.image_upload_btn_finish).performClick();
        confirmAndWait(up);
        assertArrayEquals(CLIP, cms.files("R1").get(0));
    }

    @Test
    public void lowCameraRecordsIntoUploadFile() {
        LowCameraActivity cam = Robolectric.buildActivity(LowCameraActivity.class).setup().get();
        SurfaceView preview = cam.findViewById(R.id.low_camera_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Surface creation is what opens the legacy camera and starts its preview.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder); // the preview surface is ready
        Camera camera = ReflectionHelpers.getField(cam, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());

        cam.findViewById(R.id.low_camera_btn_record).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(cam, "mMediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // The recorder must drive the same Camera instance the preview uses, and that camera is
        // unlocked so MediaRecorder can take it over.
        assertSame(camera, shadowOf(recorder).getCamera());
        assertFalse(shadowOf(camera).isLocked());
        assertEquals(uploadFile(cam).getAbsolutePath(), shadowOf(recorder).getOutputPath());
        cam.findViewById(R.id.low_camera_btn_record).performClick();
        assertTrue(cam.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
    }

    @Test
    public void videoSelectSavesChosenVideo() throws Exception {
        VideoSelectActivity sel = Robolectric.buildActivity(VideoSelectActivity.class, new Intent()
                .putExtra("KEY_INTENT_EXTRA_SELECT_CONTENTS_URL", "/cms/upload/S3")).setup().get();
        // The app's options menu lives in the action bar's ActionMenuView, so it is found by
        // walking the decor view.
        Menu menu = actionMenu(sel.getWindow().getDecorView());
        // Save stays hidden until a video has been chosen.
        assertFalse(menu.findItem(R.id.vidsel_menu_save).isVisible());
        Intent pick = choose(sel, R.id.video_btn_add, 1);
        assertEquals("video/*", pick.getType());
        assertEquals("동영상 등록 방법", ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
        shadowOf(sel).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
        // Save becomes visible as soon as the pick returns, before the background copy has
        // finished.
        assertTrue(menu.findItem(R.id.vidsel_menu_save).isVisible());
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(sel, "isFileSelected")); // the copy thread is done
        assertArrayEquals(CLIP, Files.readAllBytes(uploadFile(sel).toPath()));

        // Saving asks for confirmation first; confirmAndWait answers it and waits for the finish.
        menu.performIdentifierAction(R.id.vidsel_menu_save, 0);
        confirmAndWait(sel);
        assertArrayEquals(CLIP, cms.files("S3").get(0));
        assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
    }

    @Test
    public void failuresAreTold() throws Exception {
        VideoUploadActivity up = upload("/cms/upload/F3");
        VideoSelectActivity sel = Robolectric.buildActivity(VideoSelectActivity.class, new Intent()
                .putExtra("KEY_INTENT_EXTRA_SELECT_CONTENTS_URL", "/cms/upload/F4")).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static shared by every test, so it is restored in finally; below API 19 the
        // album intent carries the media-store URI as data.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18); // the album below API 19
        try {
            assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, choose(up, R.id.btn_camera, 1).getData());
            assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, choose(sel, R.id.video_btn_add, 1).getData());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // a downloads document: its id has no colon
        Intent download = new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/42"));
        for (Activity a : new Activity[] {up, sel}) {
            // Clears earlier toasts so the wait below cannot match a message left by the previous
            // activity.
            ShadowToast.reset();
            shadowOf(a).receiveResult(choose(a, a == up ? R.id.btn_camera : R.id.video_btn_add, 1), Activity.RESULT_OK, download);
            // A document id without a colon cannot be resolved to a media-store id, so the screen
            // asks for a video again instead of copying.
            waitUntil(() -> a.getString(R.string.cmm_msg_select_video).equals(ShadowToast.getTextOfLatestToast()));
        }
        // With bytes present in the upload file, a record result with no data counts as a chosen
        // video for both screens, which share that path.
        Files.write(uploadFile(up).toPath(), CLIP);
        shadowOf(up).receiveResult(choose(up, R.id.btn_camera, 0), Activity.RESULT_OK, null);
        shadowOf(sel).receiveResult(choose(sel, R.id.video_btn_add, 0), Activity.RESULT_OK, null);
        cms.stop(); // the CMS doesn't answer
        // Sends HTTP through the stopped server's port, so the upload request gets no answer and
        // the network error path runs.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cms.port()));
        try {
            up.findViewById(R.id.image_upload_btn_finish).performClick();
            clickYes();
            waitUntil(() -> up.getString(R.string.err_msg_network).equals(ShadowToast.getTextOfLatestToast()));
            actionMenu(sel.getWindow().getDecorView()).performIdentifierAction(R.id.vidsel_menu_save, 0);
            clickYes();
            // The select screen shows the same err_msg_network string as the upload screen;
            // looking it up through up gives the same text.
            waitUntil(() -> up.getString(R.string.err_msg_network).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Reassigns cms with a freshly started server on any free port, even if an assertion
            // above failed.
            cms = CmsServer.start(0);
        }
        // On a network failure, both screens stay open so the user can retry.
        assertFalse(up.isFinishing() || sel.isFinishing());
    }

    @Test
    public void nothingChosenIsRefused() {
        VideoUploadActivity up = upload("/cms/upload/N1");
        TextView title = up.getSupportActionBar().getCustomView().findViewById(R.id.tv_image_upload_title);
        assertEquals(up.getString(R.string.step_store_edit_8), title.getText().toString());
        up.findViewById(R.id.video_btn_play).performClick();
        // Playing with nothing chosen gives a dialog that asks for a video.
        assertEquals(up.getString(R.string.cmm_msg_select_video), message(dialog()));
        // the recorder wrote nothing, the album pick was cancelled
        shadowOf(up).receiveResult(choose(up, R.id.btn_camera, 0), Activity.RESULT_OK, null);
        shadowOf(up).receiveResult(choose(up, R.id.btn_camera, 1), Activity.RESULT_CANCELED, null);
        AlertDialog last = dialog();
        up.findViewById(R.id.image_upload_btn_finish).performClick();
        // The finish action opens no new dialog when nothing is chosen; it only shows a toast.
        assertSame(last, dialog());
        assertEquals("영상파일을 촬영하거나 앨범에서 선택해주시기 바랍니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(up.isFinishing());

        VideoSelectActivity sel = Robolectric.buildActivity(VideoSelectActivity.class, new Intent()
                .putExtra("KEY_INTENT_EXTRA_SELECT_CONTENTS_URL", "/cms/upload/N2")).setup().get();
        shadowOf(sel).receiveResult(choose(sel, R.id.video_btn_add, 0), Activity.RESULT_OK, null);
        Menu menu = actionMenu(sel.getWindow().getDecorView());
        menu.performIdentifierAction(R.id.vidsel_menu_save, 0);
        clickYes();
        // The select screen rejects the save only after the confirmation, and its message is the
        // cmm_msg_select_img string.
        assertEquals(sel.getString(R.string.cmm_msg_select_img), message(dialog()));
        assertFalse(sel.isFinishing());
        // Neither refused attempt may reach the CMS.
        assertTrue(cms.files("N1").isEmpty() && cms.files("N2").isEmpty());
    }
}
