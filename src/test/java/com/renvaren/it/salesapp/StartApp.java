package com.renvaren.it.salesapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvaren.it.salesapp.stub.SntpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app in its host here, Robolectric, with the stand-ins of stubs/server: the manifest's
 * launcher activity, and prints the texts on its screen. Run as: mvn -q test -Dtest=StartApp (surefire's own patterns skip it).
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("Sales API stand-in (stubs/server) at " + System.getProperty("salesapp.api.url")
                + ", SNTP stand-in at 127.0.0.1:" + SntpServer.PORT);
        System.out.println("Log in with SIM 1, customer " + CUSTOMER_ID + ", password " + PASSWORD + ", mobile " + MOBILE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started " + activity.getClass().getSimpleName() + "; on its screen:");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!"[null]".equals(shown)) {
                System.out.println("  " + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
