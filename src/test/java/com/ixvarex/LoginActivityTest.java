/*
 * Drives the login screen's two sign-in buttons through Robolectric. Each click is turned into the
 * Intent the screen started for a result, and a result Intent is fed back through receiveResult.
 * The test then checks the user fields written to Prefs and whether the intro screen was opened
 * and login finished. Prefs keeps values across tests, so the login keys are wiped before each
 * one.
 */
package com.ixvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.ixvarex.utilis.GoogleLoginUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;
    private ShadowActivity shadow;
    /**
     * Set by click(); it is -1 when the click started nothing for a result.
     */
    private int requestCode;

    @Before
    public void openLogin() {
        // Clears the four login keys so the null asserts below can't pass or fail on a user saved
        // by an earlier test.
        for (String key : new String[]{Prefs.USER_ID, Prefs.USER_NAME, Prefs.USER_MAIL, Prefs.LOGIN_TYPE}) {
            Prefs.remove(key);
        }
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    /**
     * The login Intent that the click started for a result, with its request code in requestCode.
     */
    private Intent click(int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Runs any work the click posted to the main looper before the started intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes one entry off the plain started-activity queue, so a later getNextStartedActivity
        // call reads what follows this click.
        shadow.getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // When nothing was started for a result, as when offline, requestCode becomes -1 and the
        // method returns null.
        requestCode = started == null ? -1 : started.requestCode;
        return started == null ? null : started.intent;
    }

    private void assertIntroOpenedAndLoginFinished() {
        // The next plain start must be IntroActivity, and the login screen must be finishing.
        assertEquals(IntroActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkBothButtonsToastAndStartNoLogin() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        assertNull(click(R.id.btn_facebook));
        assertEquals(activity.getString(R.string.error_code_nointernet), ShadowToast.getTextOfLatestToast());
        // Resets the recorded toasts so the second assert can't pass on the first button's toast.
        ShadowToast.reset();
        assertNull(click(R.id.btn_google));
        assertEquals(activity.getString(R.string.error_code_nointernet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookLoginSavesTheUserAndOpensIntro() {
        Intent login = click(R.id.btn_facebook);
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        // The start must use the login library's own request code, or its result would not be
        // routed back.
        assertEquals(LoginManager.REQUEST_CODE, requestCode);

        Intent result = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-1")
                .putExtra(LoginManager.EXTRA_NAME, "Ann").putExtra(LoginManager.EXTRA_EMAIL, "ann@example.com");
        // Delivers the result to the activity as if the login screen had returned it.
        shadow.receiveResult(login, Activity.RESULT_OK, result);

        assertEquals("fb-1", Prefs.getString(Prefs.USER_ID, null));
        assertEquals("Ann", Prefs.getString(Prefs.USER_NAME, null));
        assertEquals("ann@example.com", Prefs.getString(Prefs.USER_MAIL, null));
        // The login type is stored as the plain string facebook.
        assertEquals("facebook", Prefs.getString(Prefs.LOGIN_TYPE, null));
        assertIntroOpenedAndLoginFinished();

        // A second user whose login returns no mail must not keep the first user's.
        login = click(R.id.btn_facebook);
        // The same activity is clicked again even though it is already finishing; the new result
        // overwrites every field.
        shadow.receiveResult(login, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-2").putExtra(LoginManager.EXTRA_NAME, "Otto"));
        assertEquals("fb-2", Prefs.getString(Prefs.USER_ID, null));
        assertEquals("Otto", Prefs.getString(Prefs.USER_NAME, null));
        assertNull(Prefs.getString(Prefs.USER_MAIL, null));
    }

    @Test
    public void cancelledOrFailedFacebookLoginStaysOnTheScreen() {
        Intent login = click(R.id.btn_facebook);
        // Neither a cancel nor an OK result with no user fields may save anything or leave the
        // screen.
        shadow.receiveResult(login, Activity.RESULT_CANCELED, null);
        shadow.receiveResult(login, Activity.RESULT_OK, new Intent());

        // No start means the intro screen never opened.
        assertNull(shadow.getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertNull(Prefs.getString(Prefs.USER_ID, null));
    }

    @Test
    public void googleSignInSavesTheAccountAndOpensIntro() {
        Intent signIn = click(R.id.btn_google);
        assertEquals(Auth.GoogleSignInApi.ACTION_SIGN_IN, signIn.getAction());
        // The sign-in start must carry the request code defined in GoogleLoginUtils.
        assertEquals(GoogleLoginUtils.RC_SIGN_IN, requestCode);

        Intent result = new Intent().putExtra(Auth.GoogleSignInApi.EXTRA_ID, "g-7")
                .putExtra(Auth.GoogleSignInApi.EXTRA_DISPLAY_NAME, "Bob").putExtra(Auth.GoogleSignInApi.EXTRA_EMAIL, "bob@example.com");
        shadow.receiveResult(signIn, Activity.RESULT_OK, result);

        assertEquals("g-7", Prefs.getString(Prefs.USER_ID, null));
        assertEquals("Bob", Prefs.getString(Prefs.USER_NAME, null));
        assertEquals("bob@example.com", Prefs.getString(Prefs.USER_MAIL, null));
        // The login type is stored as the plain string google.
        assertEquals("google", Prefs.getString(Prefs.LOGIN_TYPE, null));
        assertIntroOpenedAndLoginFinished();
    }

    @Test
    public void googleSignInWithoutAccountShowsTheErrorToast() {
        Intent signIn = click(R.id.btn_google);
        // An OK result with no account extras is treated as a failed sign-in.
        shadow.receiveResult(signIn, Activity.RESULT_OK, new Intent());

        assertEquals(activity.getString(R.string.google_sign_in_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
        assertNull(Prefs.getString(Prefs.USER_ID, null));
    }
}
