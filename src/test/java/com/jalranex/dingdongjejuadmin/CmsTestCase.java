/*
 * Base class for Robolectric tests that talk to a local CMS server. A server on a free port is
 * started once per test class and stopped afterwards. Before each test, the app's runtime
 * permissions are granted, the signed-in token and email are cleared, and a fake MediaStore
 * provider is registered with no files. Subclasses use waitUntil to let answers from background
 * threads arrive, goOffline and clickYes to steer connectivity and dialogs, and jpeg to make image
 * bytes. MediaStoreOnDevice.FILES is static, so tests add their files after this reset runs.
 */
package com.jalranex.dingdongjejuadmin;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.jalranex.dingdongjejuadmin.constants.Constants;

import cms.CmsServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app's tests run against the CMS stand-in on this machine, with the app's permissions granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class CmsTestCase {
    /**
     * Credentials the sign-in tests expect the server to accept.
     */
    protected static final String EMAIL = "manager@example.com";
    protected static final String PASSWORD = "dingdong1234";

    protected static CmsServer cms;

    @BeforeClass
    public static void startCms() throws IOException {
        // Port 0 lets the system pick a free port; tests read it back through cms.port().
        cms = CmsServer.start(0);
    }

    @AfterClass
    public static void stopCms() {
        cms.stop();
    }

    @Before
    public void grantPermissionsAndSignOut() {
        // Camera, microphone and storage permission checks pass in every test.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Constants keeps the signed-in token and email in static fields that outlive a test, so
        // they are blanked and each test starts signed out.
        Constants.USER_TOKEN = "";
        Constants.USER_EMAIL = "";
        // FILES is emptied before the provider is registered again under the MediaStore authority,
        // so each test starts with an empty store.
        MediaStoreOnDevice.FILES.clear();
        Robolectric.setupContentProvider(MediaStoreOnDevice.class, MediaStore.AUTHORITY);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: Volley and AsyncTask answer from other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        // At most 400 rounds with a 25 ms sleep each, about 10 seconds plus idling time, before
        // the test fails.
        for (int i = 0; i < 400; i++) {
            // Idling first runs the main-thread callbacks through which Volley and AsyncTask
            // deliver results, then the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Mobile and Wi-Fi disconnected. */
    protected static void goOffline() {
        // Both connection types are reported DISCONNECTED, so ConnectivityManager shows neither
        // mobile nor Wi-Fi as connected.
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Taps Yes on the latest dialog. */
    protected static void clickYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A real JPEG picture of one colour. */
    protected static byte[] jpeg(int width, int height, int color) {
        // An ARGB_8888 bitmap filled with one colour and compressed at quality 90 yields real JPEG
        // bytes that image decoders accept.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The device's media store: the platform scans a camera's file:// output (target SDK 23) through it,
     * and it answers look-ups by _id of the items in FILES with their paths.
     */
    public static class MediaStoreOnDevice extends ContentProvider {
        /**
         * Keys are item Uris, the table Uri with the _id appended; values are the files whose
         * paths query reports.
         */
        public static final Map<Uri, File> FILES = new HashMap<>();

        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle result = new Bundle();
            result.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return result;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only a selection of exactly "_id=?" is looked up, by appending args[0] to the
            // queried Uri: args ["7"] finds the FILES entry under that Uri plus "/7". The row
            // holds one value, so it fits only a one-column projection such as DATA; anything else
            // yields an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            File file = "_id=?".equals(selection) ? FILES.get(Uri.withAppendedPath(uri, args[0])) : null;
            if (file != null) {
                cursor.addRow(new Object[] {file.getPath()});
            }
            return cursor;
        }

        /**
         * The remaining operations do nothing, so the app can read from the store but never change
         * it.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
