/*
 * Checks the app's Application subclass without the CMS base class. Robolectric builds the
 * subclass, its startup writes a log entry under the tag checked here, and
 * GlobalApplication.currentActivity follows whichever activity was resumed last. That includes
 * going back to the first activity when it resumes after the second one is destroyed.
 */
package com.jalranex.dingdongjejuadmin;

import com.jalranex.dingdongjejuadmin.activity.CmmWebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {

    @Test
    public void appStartSetsUpCrashReportingAndFollowsTheResumedActivity() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApplication);
        assertFalse(ShadowLog.getLogsForTag("Fabric").isEmpty());
        ActivityController<CmmWebviewActivity> first = Robolectric.buildActivity(CmmWebviewActivity.class).setup();
        assertSame(first.get(), GlobalApplication.currentActivity);
        ActivityController<CmmWebviewActivity> second = Robolectric.buildActivity(CmmWebviewActivity.class).setup();
        assertSame(second.get(), GlobalApplication.currentActivity);
        second.pause().stop().destroy();
        first.resume();
        assertSame(first.get(), GlobalApplication.currentActivity);
    }
}
