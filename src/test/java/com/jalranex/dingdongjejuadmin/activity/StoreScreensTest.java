/*
 * Tests the store-management tab and the screens its links open: the store form, the image grid
 * upload, the album sort list and the video upload. It checks request codes, the URLs loaded after
 * results come back, what reaches the CMS, and what happens when uploads fail or the device is
 * offline. main() sets a token and opens the tab without signing in; link() hands a URL to a
 * WebView's own client; next() polls for an activity started for a result and checks its request
 * code. add() runs a camera or album pick through the crop screen. assertStored and downloaded
 * compare bytes with the CMS group and with the local sort folder. Some tests point the HTTP proxy
 * at a stopped or refusing server, or go offline.
 */
package com.jalranex.dingdongjejuadmin.activity;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.media.ExifInterface;
import android.net.*;
import android.os.*;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.android.camera.CropActivity;
import com.jalranex.dingdongjejuadmin.*;
import com.jalranex.dingdongjejuadmin.fragment.WebViewFragments;
import com.sun.net.httpserver.HttpServer;

import cms.CmsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import static android.Manifest.permission.CAMERA;
import static com.jalranex.dingdongjejuadmin.constants.Constants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class StoreScreensTest extends CmsTestCase {
    /**
     * Host that every expected absolute URL starts with.
     */
    static final String CMS = "http://cms.example";

    /** A page link, handed to the WebView's own client as the page would. */
    static void link(WebView wv, String url) {
        // The client must claim the link, which is how a toapp link or an in-place load is handled
        // by the app.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url));
    }

    static MainActivity main() {
        // The token every expected store URL carries.
        USER_TOKEN = "T5";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The store tab's WebView is only there once its fragment is set up, so the test waits for
        // it before using the nav.
        waitUntil(() -> store() != null);
        main.findViewById(R.id.main_btn_menu_store_management).performClick();
        return main;
    }

    static WebView store() {
        return WebViewFragments.getCurrentWebviewItem(1);
    }

    /** The next activity started for a result, once the CMS has answered. */
    static Intent next(Activity a, int requestCode) {
        // getNextStartedActivityForResult removes what it returns, so the one found by the
        // successful poll is kept in this slot.
        ShadowActivity.IntentForResult[] r = {null};
        waitUntil(() -> (r[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        assertEquals(requestCode, r[0].requestCode);
        return r[0].intent;
    }

    static Intent next(Activity a, Class<?> cls, int requestCode) {
        Intent i = next(a, requestCode);
        // The overload also checks which screen the intent starts.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    static StoreFormWebViewActivity form(MainActivity main) {
        // A 200 link opens the store form with request code 65; the form then loads host, path,
        // token and the extra query.
        link(store(), "toapp:200:/app/v1/manager/contents/new.do:mode=new");
        return Robolectric.buildActivity(StoreFormWebViewActivity.class, next(main, StoreFormWebViewActivity.class, 65)).setup().get();
    }

    @Test
    public void storePageLinks() {
        MainActivity main = main();
        ShadowActivity sm = shadowOf(main); // link 1 (photo album): see the album tests
        StoreFormWebViewActivity form = form(main);
        WebView fw = form.findViewById(R.id.wv_store_form);
        assertEquals(CMS + "/app/v1/manager/contents/new.do?token=T5&mode=new", shadowOf(fw).getLastLoadedUrl());
        // 201 with a content id closes the form.
        link(fw, "toapp:201:C7");
        assertTrue(form.isFinishing());
        // Handed back to the main screen, the result loads the store index with that cntId.
        sm.receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals(CMS + "/app/v1/manager/contents/index.do?token=T5&cntId=C7", shadowOf(store()).getLastLoadedUrl());
        // A cancelled form only reloads the store page; this is the first reload.
        sm.receiveResult(form.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(1, shadowOf(store()).getReloadInvocations());
        StoreFormWebViewActivity saved = form(main); // saved with no cntId: the store page itself
        link(saved.findViewById(R.id.wv_store_form), "toapp:201");
        sm.receiveResult(saved.getIntent(), shadowOf(saved).getResultCode(), shadowOf(saved).getResultIntent());
        // A 201 with no id leaves the bare store index.
        assertEquals(CMS + "/app/v1/manager/contents/index.do", shadowOf(store()).getLastLoadedUrl());

        // A 202 link opens the form for editing with request code 66 and passes an absolute URL
        // with no token.
        link(store(), "toapp:202:/app/v1/manager/contents/C7/edit.do");
        Intent edit = next(main, StoreFormWebViewActivity.class, 66);
        assertEquals(CMS + "/app/v1/manager/contents/C7/edit.do", edit.getStringExtra("url"));
        StoreFormWebViewActivity edited = Robolectric.buildActivity(StoreFormWebViewActivity.class, edit).setup().get();
        // The edited form hands back id 5120, which the store index then loads.
        link(edited.findViewById(R.id.wv_store_form), "toapp:201:5120");
        sm.receiveResult(edit, shadowOf(edited).getResultCode(), shadowOf(edited).getResultIntent());
        assertEquals(CMS + "/app/v1/manager/contents/index.do?token=T5&cntId=5120", shadowOf(store()).getLastLoadedUrl());
        sm.receiveResult(edit, Activity.RESULT_CANCELED, null);
        // The second cancelled result brings the reload count to 2.
        assertEquals(2, shadowOf(store()).getReloadInvocations());
        // 203 opens the common page with the path made absolute and no token.
        link(store(), "toapp:203:/app/manager/preview/index.do");
        assertEquals(CMS + "/app/manager/preview/index.do", sm.getNextStartedActivity().getStringExtra(KEY_INTENT_EXTRA_COMMON_LOAD_URL));
        link(store(), "toapp:100");
        assertEquals(MyInfoActivity.class.getName(), sm.getNextStartedActivity().getComponent().getClassName());
        link(store(), "toapp:101");
        assertTrue(sm.getNextStartedActivity().getStringExtra(KEY_INTENT_EXTRA_COMMON_LOAD_URL).startsWith(URL_MENU_GUIDE_MEMBER));
    }

    @Test
    public void storeFormLinks() {
        StoreFormWebViewActivity form = form(main());
        WebView fw = form.findViewById(R.id.wv_store_form);
        // 210 opens the image upload screen with request code 17 and hands on the step and the
        // redirect path.
        link(fw, "toapp:210:0:/cms/upload/M1:/redirect/main.do"); // 220 with images: see the grid test
        Intent up = next(form, ImageUploadActivity.class, 17);
        assertEquals(STEP_STORE_ADD_5 + " /redirect/main.do", up.getStringExtra(KEY_INTENT_EXTRA_STEP) + " "
                + up.getStringExtra(KEY_INTENT_EXTRA_SELECT_CONTENTS_REDIRECT_URL));
        // 230 opens the video upload screen with request code 19 and its own step.
        link(fw, "toapp:230:0:/cms/upload/V1:/redirect/video.do");
        assertEquals(STEP_STORE_ADD_8, next(form, VideoUploadActivity.class, 19).getStringExtra(KEY_INTENT_EXTRA_STEP));

        shadowOf(app()).denyPermissions(CAMERA);
        // With the camera denied, 220 asks for permissions instead of starting the grid.
        link(fw, "toapp:220:0:/cms/upload/M1:/redirect/main.do");
        assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(form).getNextStartedActivity().getAction());
        assertTrue(List.of(shadowOf(form).getLastRequestedPermission().requestedPermissions).contains(CAMERA));
        // 209 closes the form as cancelled.
        link(fw, "toapp:209");
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
    }

    /** Add button, camera or album, its picture handed back as the system would, the crop screen run; checks the square. */
    static byte[] add(Activity a, int button, boolean camera, int w, int h, int cropCode, int side) throws Exception {
        a.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, camera ? 0 : 1, 0);
        Intent i = next(a, camera ? 1 : 2);
        assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, i.getAction());
        // The camera writes to the output file named in the intent; an album pick is given as a
        // temp file handed back as the result data.
        File f = camera ? new File(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()) : File.createTempFile("album", ".jpg");
        Files.write(f.toPath(), jpeg(w, h, Color.GRAY));
        ExifInterface exif = new ExifInterface(f.getPath()); // upright, as a camera tags it
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
        exif.saveAttributes();
        // The bytes after tagging are kept, to show later that the crop leaves the source file as
        // it was.
        byte[] picture = read(f);
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(f)));
        Intent c = next(a, CropActivity.class, cropCode);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, c).setup().get();
        // The crop's output is read before its result is handed back, so these bytes are what the
        // crop produced.
        byte[] cropped = read(new File(shadowOf(crop).getResultIntent().getData().getPath()));
        shadowOf(a).receiveResult(c, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertArrayEquals(picture, read(f)); // an upright picture is left as it was
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read; no bitmap is built.
        BitmapFactory.decodeByteArray(cropped, 0, cropped.length, o);
        // The crop is square: 2000x1500 gives 1280, 1600x1200 gives 1200, and 300x200 gives 200.
        assertEquals(side + "x" + side, o.outWidth + "x" + o.outHeight);
        return cropped;
    }

    static void assertStored(String group, byte[]... files) {
        List<byte[]> stored = cms.files(group);
        assertEquals(files.length, stored.size());
        // Files are compared in order, so the upload order is checked too.
        for (int i = 0; i < files.length; i++) assertArrayEquals(files[i], stored.get(i));
    }

    static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            // A missing file gives null, which Arrays.equals never matches with a byte array, so
            // downloaded keeps waiting.
            return null;
        }
    }

    /** Waits until the sort folder holds these downloads as 0.jpg, 1.jpg, ... */
    static void downloaded(byte[]... files) {
        waitUntil(() -> {
            // The i-th file must be i.jpg in FILE_TEMP_SORT, byte for byte.
            for (int i = 0; i < files.length; i++) if (!Arrays.equals(files[i], read(new File(FILE_TEMP_SORT, i + ".jpg")))) return false;
            return true;
        });
    }

    static ImageSelectActivity album(MainActivity main, String link) {
        link(store(), link);
        // The album list opens with request code 17.
        return Robolectric.buildActivity(ImageSelectActivity.class, next(main, ImageSelectActivity.class, 17)).setup().get();
    }

    @Test
    public void gridUploadsAllImagesAndHandsBackRedirect() throws Exception {
        StoreFormWebViewActivity form = form(main());
        WebView fw = form.findViewById(R.id.wv_store_form);
        // Colours and sizes differ so each image can be told apart by its bytes.
        byte[] red = jpeg(40, 30, Color.RED), green = jpeg(30, 40, Color.GREEN), blue = jpeg(50, 30, Color.BLUE);
        cms.putFiles("G1", List.of(red, green, blue));
        link(fw, "toapp:220:G1:/cms/upload/G1:/redirect/detail.do");
        Intent up = next(form, ImageUploadActivity.class, 17);
        List<Runnable> downloads = new ArrayList<>(); // held until the grid is drawn, as on a phone
        // The grid's download tasks are collected here instead of run, so they run only when the
        // test calls them.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        ImageUploadActivity act = Robolectric.buildActivity(ImageUploadActivity.class, up).setup().get();
        GridView grid = act.findViewById(R.id.gridview_image_upload);
        // Idling lays the grid out; one cell each for the three stored images.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(0).findViewById(R.id.btnDeleteImage).performClick(); // before its download is done
        // The executor is reset before the held tasks run, so later tasks run as usual.
        ShadowPausedAsyncTask.reset();
        downloads.forEach(Runnable::run);
        downloaded(red, green, blue);
        // A second delete of the first cell; with blue the only stored image left, the first two
        // are gone.
        grid.getChildAt(0).findViewById(R.id.btnDeleteImage).performClick();
        // The camera picture of 2000x1500 crops to 1280 and the album one of 300x200 to 200; the
        // grid uses crop code 69.
        byte[] camera = add(act, R.id.btn_camera, true, 2000, 1500, 69, 1280), album = add(act, R.id.btn_camera, false, 300, 200, 69, 200);
        act.findViewById(R.id.image_upload_btn_finish).performClick();
        waitUntil(act::isFinishing);
        // Remaining images come first, then the additions in the order they were added.
        assertStored("G1", blue, camera, album);
        assertEquals(act.getString(R.string.cmm_msg_upload_cmpt), getTextOfLatestToast());
        assertEquals("STEP_STORE_ADD_6", shadowOf(act).getResultIntent().getStringExtra(RESPONSECODE_STEP));
        shadowOf(form).receiveResult(up, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
        // The redirect is loaded in the form's WebView against the CMS host.
        assertEquals("http://cms.example/redirect/detail.do", shadowOf(fw).getLastLoadedUrl());
    }

    @Test
    public void albumSortUploadsInShownOrder() throws Exception {
        byte[] red = jpeg(40, 30, Color.RED), green = jpeg(30, 40, Color.GREEN), blue = jpeg(50, 30, Color.BLUE);
        cms.putFiles("G1", List.of(red, green, blue));
        // A 1 link with a group id opens the album list, which downloads the group's images.
        ImageSelectActivity act = album(main(), "toapp:1:G1:/cms/upload/G1");
        downloaded(red, green, blue);
        ListView lv = act.findViewById(R.id.media_lv_main);
        shadowOf(Looper.getMainLooper()).idle();
        View delete = lv.getChildAt(0).findViewById(R.id.mediasel_btn_delete);
        // The modify button shows the row's delete button.
        lv.getChildAt(0).findViewById(R.id.mediasel_btn_modify).performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        clickYes();
        // After the confirmed delete, green and blue remain.
        assertEquals(2, lv.getCount());
        // A 1600x1200 camera picture crops to 1200; the album list uses crop code 4.
        byte[] camera = add(act, R.id.media_btn_add, true, 1600, 1200, 4, 1200);
        shadowOf(Looper.getMainLooper()).idle();
        // long-press the new last row, move onto the first row, lift
        View from = lv.getChildAt(2), to = lv.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from.getTop() + 10, 0));
        // Holding for one second lets the long press fire before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 10, to.getTop() + 10, 0));
        shadowOf(act).clickMenuItem(R.id.imgsel_menu_save);
        clickYes();
        waitUntil(act::isFinishing);
        // The dragged camera row moved to the top, and the save uploads in the order shown.
        assertStored("G1", camera, green, blue);
    }

    @Test
    public void deleteOnScrolledRowRemovesItsImage() {
        List<byte[]> ten = new ArrayList<>();
        // The red channel runs 0 to 9, so all ten images differ.
        for (int i = 0; i < 10; i++) ten.add(jpeg(8, 8, Color.rgb(i, 0, 0)));
        cms.putFiles("G4", ten);
        ImageSelectActivity act = album(main(), "toapp:1:G4:/cms/upload/G4");
        ListView lv = act.findViewById(R.id.media_lv_main);
        shadowOf(Looper.getMainLooper()).idle();
        lv.scrollListBy(120); // the rows that leave at the top are reused below
        // The item the last visible row shows after the scroll.
        Object shown = lv.getItemAtPosition(lv.getLastVisiblePosition());
        lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.mediasel_btn_delete).performClick();
        clickYes();
        assertEquals(9, lv.getCount());
        // The delete must remove the item the row shows now, not one it showed before it was
        // reused.
        for (int i = 0; i < 9; i++) assertNotEquals(shown, lv.getItemAtPosition(i));
    }

    @Test
    public void failedUploadIsToldAndImagesKept() throws Exception {
        // An empty group id opens the album list with nothing to download.
        ImageSelectActivity album = album(main(), "toapp:1::/cms/upload/F2");
        // The album list uses crop code 3.
        add(album, R.id.media_btn_add, false, 300, 200, 3, 200);
        // The grid is built straight from extras, with no link, to upload to F1.
        ImageUploadActivity grid = Robolectric.buildActivity(ImageUploadActivity.class, new Intent()
                .putExtra(KEY_INTENT_EXTRA_SELECT_MEDIA_TYPE_KEY, MEDIA_TYPE_MAIN_IMAGE).putExtra(KEY_INTENT_EXTRA_STEP, STEP_STORE_ADD_5)
                .putExtra(KEY_INTENT_EXTRA_SELECT_CONTENTS_URL, "/cms/upload/F1")).setup().get();
        add(grid, R.id.btn_camera, false, 300, 200, 69, 200);
        cms.stop(); // the CMS doesn't answer
        System.setProperty("http.proxyHost", "127.0.0.1");
        // HTTP requests go through the stopped server's port, so they fail.
        System.setProperty("http.proxyPort", String.valueOf(cms.port()));
        try {
            grid.findViewById(R.id.image_upload_btn_finish).performClick();
            // A failed grid upload shows the network error toast.
            waitUntil(() -> grid.getString(R.string.err_msg_network).equals(getTextOfLatestToast()));
            shadowOf(album).clickMenuItem(R.id.imgsel_menu_save);
            clickYes();
            // A failed album save shows the same toast.
            waitUntil(() -> grid.getString(R.string.err_msg_network).equals(getTextOfLatestToast()));
        } finally {
            // A new server on a free port replaces the shared cms field, so later checks can use
            // it again.
            cms = CmsServer.start(0);
        }
        // After the failures, neither screen closes, and the grid keeps its one image.
        assertFalse(grid.isFinishing() || album.isFinishing());
        assertEquals(1, ((GridView) grid.findViewById(R.id.gridview_image_upload)).getCount());
    }

    @Test
    public void emptyAlbumRefusedAndReopenedAlbumStartsAfresh() throws Exception {
        MainActivity main = main();
        ImageSelectActivity act = album(main, "toapp:1::/cms/upload/G2");
        shadowOf(act).clickMenuItem(R.id.imgsel_menu_save);
        // Saving with no image is refused with a toast.
        assertEquals(act.getString(R.string.cmm_msg_must_one_img), getTextOfLatestToast());
        add(act, R.id.media_btn_add, false, 300, 200, 3, 200);
        act.onBackPressed();
        // Back closes the list, and the picked image is not uploaded.
        assertTrue(act.isFinishing());
        act = album(main, "toapp:1::/cms/upload/G2");
        byte[] picked = add(act, R.id.media_btn_add, false, 200, 300, 3, 200);
        shadowOf(act).clickMenuItem(R.id.imgsel_menu_save);
        clickYes();
        waitUntil(act::isFinishing);
        // The list opened again holds only the new pick, so the one earlier image is all the group
        // gets.
        assertStored("G2", picked);
    }

    @Test
    public void refusedOfflineOrUnchanged() throws Exception {
        MainActivity main = main();
        StoreFormWebViewActivity form = form(main);
        link(form.findViewById(R.id.wv_store_form), "toapp:210:0:/cms/upload/G3:/redirect/main.do");
        Intent up = next(form, ImageUploadActivity.class, 17);
        ImageUploadActivity act = Robolectric.buildActivity(ImageUploadActivity.class, up).setup().get();
        act.findViewById(R.id.image_upload_btn_finish).performClick(); // unchanged: just closes
        assertTrue(act.isFinishing());
        // Nothing is handed back and nothing is uploaded.
        assertNull(shadowOf(act).getResultIntent());
        assertTrue(cms.files("G3").isEmpty());

        // A server on a free loopback port that answers 200 with a 12-byte body.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bad.createContext("/", ex -> { // a CMS that refuses
            ex.sendResponseHeaders(200, 12);
            ex.getResponseBody().write("{\"code\":200}".getBytes());
            ex.close();
        });
        bad.start();
        // The proxy port now points at this server, so the album link reaches it.
        System.setProperty("http.proxyPort", String.valueOf(bad.getAddress().getPort()));
        try {
            link(store(), "toapp:1:G1:/cms/upload/G1");
            // The album shows this error toast for the server's answer.
            waitUntil(() -> "결괏값 오류".equals(getTextOfLatestToast()));
        } finally {
            // The port is set back to the test CMS and the server stopped, even if the wait fails.
            System.setProperty("http.proxyPort", String.valueOf(cms.port()));
            bad.stop(0);
        }
        goOffline();
        link(store(), "toapp:1:G1:/cms/upload/G1");
        // Offline, the album link shows the network toast and starts no screen.
        assertEquals(main.getString(R.string.err_msg_network), getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        act = Robolectric.buildActivity(ImageUploadActivity.class, up).setup().get();
        assertTrue(act.isFinishing());
        // Opened offline, the upload screen closes at once and hands back the redirect from its
        // intent.
        assertEquals("/redirect/main.do", shadowOf(act).getResultIntent().getStringExtra(RESPONSECODE_REDIRECT_URL));
    }
}
