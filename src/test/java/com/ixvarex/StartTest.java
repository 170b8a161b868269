/*
 * Checks app start-up. The package's launch Intent must target LoginActivity. The running
 * application must be the app's own Application subclass with its global context set. The launched
 * screen must show both the Facebook button and a Google sign-in button labelled from a string
 * resource.
 */
package com.ixvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensLoginWithBothSignInButtons() {
        // The launch Intent is looked up from the package manager, so the manifest's launcher
        // entry is what is tested.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixvarex");
        assertNotNull(launch);
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        assertNotNull(Application.getGlobalContext());

        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.btn_facebook));
        SignInButton google = (SignInButton) activity.findViewById(R.id.btn_google);
        // The sign-in button's first child is expected to be the TextView that holds its label.
        assertEquals(activity.getString(R.string.signin_button_google), ((TextView) google.getChildAt(0)).getText().toString());
    }
}
