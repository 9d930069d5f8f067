package com.jalranex.dingdongjejuadmin;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.jalranex.dingdongjejuadmin.constants.Constants;

import cms.CmsServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app's tests run against the CMS stand-in on this machine, with the app's permissions granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class CmsTestCase {
    protected static final String EMAIL = "manager@example.com";
    protected static final String PASSWORD = "dingdong1234";

    protected static CmsServer cms;

    @BeforeClass
    public static void startCms() throws IOException {
        cms = CmsServer.start(0);
    }

    @AfterClass
    public static void stopCms() {
        cms.stop();
    }

    @Before
    public void grantPermissionsAndSignOut() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Constants.USER_TOKEN = "";
        Constants.USER_EMAIL = "";
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: Volley and AsyncTask answer from other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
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
}
