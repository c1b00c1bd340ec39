/*
 * Runs the Launch test through JUnit from a plain main method, so the Robolectric runner and
 * AppTest's setup and teardown apply. The test builds the activity named by the app's launch
 * intent, runs pending main-thread work, and prints the view tree indented by depth. The exit code
 * is 0 only when the test passed.
 */
package com.selveno.call_a_com;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way its host does: the launcher activity from the package manager's launch
 * intent, with the Application that the manifest names, then prints what is on screen.
 * Run: mvn test-compile exec:exec@start (see README).
 */
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        // Failure traces go to stderr, so stdout holds only the printed screen.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static class Launch extends AppTest {
        @Test
        public void launch() {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // setup() takes the activity through create, start and resume, as a launch does.
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println("Started " + activity.getClass().getName());
            print(activity.getWindow().getDecorView(), "");
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> activityClass(Intent intent) {
            try {
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void print(View view, String indent) {
            // Views with no id skip the name lookup; safeName handles ids that are not in the
            // resources.
            String id = view.getId() > 0 && view.getResources() != null ? safeName(view) : "";
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            String shown = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
            // One line per view, such as TextView #title "Hi" (gone), with children two spaces
            // further in.
            System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
            }
        }

        private static String safeName(View view) {
            try {
                // Ids made at run time have no entry name and make this throw; such views print
                // without one.
                return " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return "";
            }
        }
    }
}
