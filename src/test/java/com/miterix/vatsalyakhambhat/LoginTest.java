/*
 * Checks the login screen's three outcomes under Robolectric. A good login stores the account's
 * codes in default SharedPreferences. Empty fields and a wrong password are refused with toasts
 * and start no next screen. A stored user type skips the form. logIn, type, toast and waitForToast
 * come from TestSupport.
 */
package com.miterix.vatsalyakhambhat;

import static com.miterix.vatsalyakhambhat.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void goodCredentialsStoreTheProfileAndOpenTheMainScreen() {
        logIn("parent1", "secret1");
        // The login values are read from the default preferences, not from StoreUserData's own
        // file.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("101", prefs.getString("User_Code", null));
        assertEquals("SY101", prefs.getString("Student_Yearly_Code", null));
        assertEquals("https://school-portal.example/files/student_101.png", prefs.getString("Image", null));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        // RelativeLayout1 serves as the login button; with both fields empty, the username is
        // reported first.
        login.findViewById(R.id.RelativeLayout1).performClick();
        assertEquals("Please check your username", toast());
        type(login.findViewById(R.id.email), "parent1");
        login.findViewById(R.id.RelativeLayout1).performClick();
        // With the username filled and the password empty, the password toast appears.
        assertEquals("Please check your password", toast());
        type(login.findViewById(R.id.password), "wrong");
        login.findViewById(R.id.RelativeLayout1).performClick();
        // A wrong password needs the service's answer, so the toast is awaited rather than read at
        // once.
        waitForToast("Please try again");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aLoggedInUserSkipsTheLoginScreen() {
        // commit writes synchronously before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("User_Type_Id", "3").commit();
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        // The redirect happens during setup, with no click.
        assertEquals(Activity_Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
