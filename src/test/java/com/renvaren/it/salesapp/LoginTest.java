package com.renvaren.it.salesapp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renvaren.it.salesapp.helper.SharedPreferencesHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    private LoginActivity loginScreen() {
        return start(LoginActivity.class, new Intent(app, LoginActivity.class));
    }

    /**
     * An empty string clears a field, which the validation test uses to empty one field at a time.
     */
    private void fill(LoginActivity login, String id, String password, String mobile) {
        type(login, R.id.edtCustomerId, id);
        type(login, R.id.edtPassword, password);
        type(login, R.id.edtMobileNo, mobile);
    }

    @Test
    public void firstLoginStoresTheAccountAndOpensTheMainScreen() {
        MainActivity main = login();

        assertFalse(SharedPreferencesHelper.getToken(app).isEmpty());
        assertEquals("Rahman Pharmacy", SharedPreferencesHelper.getUserName(app));
        assertEquals("5", SharedPreferencesHelper.getCustDiscount(app));
        assertEquals(CUSTOMER_ID, SharedPreferencesHelper.getLastUserId(app));
        // only a salted hash of the password is kept
        assertFalse(SharedPreferencesHelper.getLastPassword(app).contains(PASSWORD));
        assertTrue(SharedPreferencesHelper.isLastPassword(app, PASSWORD));
        assertEquals("1", SharedPreferencesHelper.getIsLogin(app));
        assertEquals("1000", SharedPreferencesHelper.getCompanyCode(app));
        assertEquals("999", SharedPreferencesHelper.getProdVersion(app));
        // The expected value follows from the subscription that AppTest installs.
        assertEquals("8988011234567890123:4701", SharedPreferencesHelper.getSIMSerial(app));
        // The main screen opens on the new-order section.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                instanceof com.renvaren.it.salesapp.fragment.NewOrderFragment);
    }

    @Test
    public void firstLoginChecksTheFormBeforeAsking() {
        LoginActivity login = loginScreen();
        click(login.findViewById(R.id.sim1));
        fill(login, "", PASSWORD, MOBILE);
        click(login.findViewById(R.id.btnLogin));
        // With SIM 1 chosen, each empty field is reported in its own message dialog.
        assertEquals(login.getString(R.string.userid_validation_error), latestDialogMessage());

        fill(login, CUSTOMER_ID, "", MOBILE);
        click(login.findViewById(R.id.btnLogin));
        assertEquals(login.getString(R.string.password_validation_error), latestDialogMessage());

        fill(login, CUSTOMER_ID, PASSWORD, "");
        click(login.findViewById(R.id.btnLogin));
        // An empty mobile number is reported with the field's hint text.
        assertEquals(login.getString(R.string.mobile_no_hint), latestDialogMessage());

        // With all fields valid but no active network, a toast is shown and nothing is started.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        fill(login, CUSTOMER_ID, PASSWORD, MOBILE);
        click(login.findViewById(R.id.btnLogin));
        assertEquals("Internet is not available", latestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersReason() {
        LoginActivity login = loginScreen();
        click(login.findViewById(R.id.sim1));
        fill(login, CUSTOMER_ID, "wrong", MOBILE);
        click(login.findViewById(R.id.btnLogin));
        // Another dialog may be latest while the request runs, so the message view is checked for
        // null before its text is read.
        waitFor("the Login Failed dialog", () -> latestDialog() != null
                && latestDialog().findViewById(android.R.id.message) != null
                && latestDialogMessage().startsWith("wrong password"));
        // The title lives in appcompat's alertTitle view, so this alert is a support AlertDialog.
        assertEquals("Login Failed", dialogText(latestDialog(), android.support.v7.appcompat.R.id.alertTitle));
        // A refused login leaves no token.
        assertEquals("", SharedPreferencesHelper.getToken(app));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void withoutASimTheLoginShowsTheError() {
        // Passing no arguments leaves the phone without an active SIM, so SIM 1 cannot be chosen.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos();
        LoginActivity login = loginScreen();
        assertFalse(login.findViewById(R.id.sim1).isEnabled());
        fill(login, CUSTOMER_ID, PASSWORD, MOBILE);
        click(login.findViewById(R.id.btnLogin));
        assertTrue(latestDialogMessage().startsWith("You insert a sim"));
    }

    @Test
    public void refusedPhonePermissionLeadsToTheAppSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = loginScreen();
        // Calls the result callback as the system would after the user refuses the phone
        // permission.
        login.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(login).getNextStartedActivity();
        // The positive button leads to this app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    }

    @Test
    public void loginAgainChecksTheStoredLoginEvenOffline() {
        login();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        LoginActivity again = loginScreen();
        // Once an account is stored, the mobile number is not asked again.
        assertEquals(View.GONE, again.findViewById(R.id.edtMobileNo).getVisibility());

        type(again, R.id.edtCustomerId, CUSTOMER_ID);
        type(again, R.id.edtPassword, "wrong");
        click(again.findViewById(R.id.btnLogin));
        // Offline, a wrong password is rejected against the stored login with a toast.
        assertEquals(again.getString(R.string.login_error), latestToast());
        assertNull(shadowOf(again).getNextStartedActivity());

        type(again, R.id.edtPassword, PASSWORD);
        ((CheckBox) again.findViewById(R.id.rememberMe)).setChecked(true);
        click(again.findViewById(R.id.btnLogin));
        next(again, MainActivity.class);

        LoginActivity remembered = loginScreen();
        assertEquals(CUSTOMER_ID, ((EditText) remembered.findViewById(R.id.edtCustomerId)).getText().toString());
        assertTrue(((CheckBox) remembered.findViewById(R.id.rememberMe)).isChecked());
    }
}
