package com.quaberel.xigua;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host (Robolectric) as the launcher does, against the stub server, and
 * prints the screens it passes through and the one it reached. Run by the README's start command;
 * not part of the test run.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() {
        System.out.println("stub server: " + SERVER.url());
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        while (intent != null && intent.getComponent() != null) {
            screen = Robolectric.buildActivity(loadClass(intent), intent).setup().get();
            System.out.println("started: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
            intent = screen.isFinishing() ? shadowOf(screen).getNextStartedActivity() : null;
        }
        System.out.println("screen reached: " + screen.getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
