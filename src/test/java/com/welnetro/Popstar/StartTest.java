/*
 * Starts Popstar the way the system would: it resolves the app's launcher entry within its own
 * package, requires exactly one, loads that class by name and runs it through setup. PopstarTest
 * reuses launch for its per-test activity. The test here checks that the launched class is
 * Popstar, that Popstar.mActivity holds the new instance and that the activity ends up resumed.
 */
package com.welnetro.Popstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app in its host, Robolectric, from the manifest's launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Builds the launcher activity through create, start and resume, as the home screen would. */
    @SuppressWarnings("unchecked")
    static ActivityController<Popstar> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The query is limited to this package, so launcher entries of other apps cannot be
        // counted.
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, found.size());
        // The casts are unchecked, so a launcher entry naming some other activity would not fail
        // here; the class check in the test catches that.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        // setup also runs postCreate and makes the activity visible after resume.
        return (ActivityController<Popstar>) Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void launcherEntryStartsPopstarResumed() throws Exception {
        ActivityController<Popstar> controller = launch();
        assertEquals(Popstar.class, controller.get().getClass());
        // Shows that creating the activity stored it in the static mActivity that the static entry
        // points use.
        assertEquals(controller.get(), Popstar.mActivity);
        assertTrue(controller.get().isResumed());
    }
}
