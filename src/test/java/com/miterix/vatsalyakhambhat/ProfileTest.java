/*
 * Tests the profile part of the main screen: picking and uploading a new photo, changing the
 * password and checking it at the next login, the password form's field checks, and the toast for
 * an unknown profile. Results are read from the default SharedPreferences (the "Image" URL) and
 * from the latest toast. The shared changePassword helper opens the form if needed, fills its
 * three fields, submits and waits for dialogs to close.
 */
package com.miterix.vatsalyakhambhat;

import static com.miterix.vatsalyakhambhat.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** The picker's side: tells the picked photo's type. */
    public static class Photos extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * getType answers image/png for every Uri; the other methods do nothing and return null or
         * 0.
         */
        public String getType(Uri uri) { return "image/png"; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aTapOnThePhotoPicksOneAndUploadsIt() throws Exception {
        Activity_Main main = mainScreen("parent2", "secret2").get();
        // The profile load must end before "Image" is read, or before could change under the test.
        waitForDialogs();
        String before = PreferenceManager.getDefaultSharedPreferences(main).getString("Image", null);
        main.findViewById(R.id.img_dp).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        Uri photo = Uri.parse("content://photos/new.png");
        // Registered under the authority "photos", the one in the photo Uri, so the resolver asks
        // Photos for the picked content's type.
        Robolectric.setupContentProvider(Photos.class, "photos");
        shadowOf(main.getContentResolver()).registerInputStream(photo,
                new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3}));
        // Hands the picked Uri back as the picker's result, which starts the upload.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        waitForToast("Success");
        String after = PreferenceManager.getDefaultSharedPreferences(main).getString("Image", null);
        assertNotEquals(before, after);
        // The new value is a URL under the server's files path.
        assertTrue(after.startsWith("https://school-portal.example/files/"));

        // A file Uri, which the resolver tells no type for, is uploaded as well.
        File picked = new File(main.getFilesDir(), "picked.png");
        // The file lives in the app's files directory, and its Uri comes from Uri.fromFile.
        Files.write(picked.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 4, 5, 6});
        main.findViewById(R.id.img_dp).performClick();
        pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Success is seen as "Image" changing from the first upload's URL.
        waitFor(() -> !after.equals(PreferenceManager.getDefaultSharedPreferences(main).getString("Image", null)));
    }

    @Test
    public void changedPasswordWorksAtTheNextLogin() {
        Activity_Main main = mainScreen("parent2", "secret2").get();
        waitForDialogs();
        changePassword(main, "secret2", "newsecret2", "newsecret2");
        waitForToast("password change successfully");
        // As after a new start with no one logged in, so that the login form itself answers.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        prefs.edit().remove("User_Type_Id").commit();
        logIn("parent2", "newsecret2");
        // Cleared again after the successful login, so the next login form also answers by itself.
        prefs.edit().remove("User_Type_Id").commit();
        // The old password must now be refused, which sendLogIn reports as null.
        assertNull(sendLogIn("parent2", "secret2"));
        assertEquals("Please try again", toast());
        // Puts back secret2, the password the other tests log in as parent2 with.
        changePassword(main, "newsecret2", "secret2", "secret2");
        waitForToast("password change successfully");
    }

    @Test
    public void thePasswordFormChecksItsFields() {
        Activity_Main main = mainScreen("parent1", "secret1").get();
        waitForDialogs();
        // Each empty or mismatched field is refused locally with its own toast, checked in order
        // old, new, re-entered, match.
        changePassword(main, "", "a", "a");
        assertEquals("enter old password", toast());
        changePassword(main, "secret1", "", "a");
        assertEquals("enter new password", toast());
        changePassword(main, "secret1", "a", "");
        assertEquals("enter re-enter password", toast());
        changePassword(main, "secret1", "a", "b");
        assertEquals("new password not match", toast());
        // A wrong old password passes the local checks and is refused by the server, so its toast
        // is waited for.
        changePassword(main, "wrong", "a", "a");
        waitForToast("please try again");
    }

    @Test
    public void anUnknownProfileShowsTheServicesMessage() {
        // A logged-in parent of type "3" with a code the server has no profile for.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("User_Type_Id", "3").putString("User_Code", "999").commit();
        // Built with no login intent, so the profile request relies only on the stored
        // preferences.
        Robolectric.buildActivity(Activity_Main.class).setup();
        waitForToast("No profile found");
        waitForDialogs();
    }

    /** Opens the form from the profile's button when it isn't shown, fills it and submits. */
    static void changePassword(Activity_Main main, String old, String now, String again) {
        // The form is opened only when its old-password field is missing, so repeated calls fill
        // the form already shown.
        if (main.findViewById(R.id.oldEdit) == null) {
            main.findViewById(R.id.btn_change_pwd).performClick();
            // Runs pending main-looper work so the form's views exist before they are filled.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        type(main.findViewById(R.id.oldEdit), old);
        type(main.findViewById(R.id.newEdit), now);
        type(main.findViewById(R.id.reNewEdit), again);
        ShadowToast.reset();
        ((Button) main.findViewById(R.id.submit)).performClick();
        // Toasts are cleared just before the click, so toast() shows only this submission's
        // answer; local refusals can be read at once, server answers need waitForToast.
        waitForDialogs();
    }
}
