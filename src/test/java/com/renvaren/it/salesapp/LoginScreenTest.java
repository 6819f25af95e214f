/*
 * Checks that the launcher entry of the app's manifest opens LoginActivity with its input fields
 * visible and the version footer shown.
 */
package com.renvaren.it.salesapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginScreenTest extends AppTest {

    @Test
    public void launcherOpensLoginScreenWithItsFields() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is taken from the launch intent rather than named, so the assertion
        // below checks the manifest's launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(login instanceof LoginActivity);
        for (int id : new int[]{R.id.edtCustomerId, R.id.edtPassword, R.id.edtMobileNo, R.id.sim1, R.id.sim2, R.id.rememberMe}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
        // The footer joins a fixed version with the footer_text string.
        assertEquals("SalesApp V: 2.0.2 © " + login.getString(R.string.footer_text),
                ((TextView) login.findViewById(R.id.versionInfo)).getText().toString());
    }
}
