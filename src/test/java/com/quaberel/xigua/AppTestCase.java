package com.quaberel.xigua;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quaberel.xigua.common.util.SpUtils;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against one stub server, started on a free port of this machine
 * and named by the xigua.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final StubServer SERVER;

    static {
        try {
            SERVER = new StubServer(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("xigua.server", SERVER.url());
    }

    /** Lets the main thread run what the network and background threads hand it, until done. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Past the first run: the guide has been seen. */
    protected static void markGuideSeen() {
        SpUtils.putString(RuntimeEnvironment.getApplication(), "first", "OK");
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
