package com.miterix.vatsalyakhambhat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app as a user does, with the stand-in web service answering. */
class TestSupport {

    /** Runs the main looper until the condition holds, for at most 15 s. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until the requests already sent (AsyncTasks and Retrofit calls) have answered. */
    static void waitForRequests() {
        AtomicBoolean done = new AtomicBoolean();
        // AsyncTasks run one at a time in order, so this one ends after those started before it.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... nothing) {
                return null;
            }

            protected void onPostExecute(Void nothing) {
                done.set(true);
            }
        }.execute();
        Dispatcher calls = ((OkHttpClient) ServerUtils.getService().callFactory()).dispatcher();
        waitFor(() -> done.get() && calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the last dialog shown (the screens' progress dialogs) is closed. */
    static void waitForDialogs() {
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The row view the list's adapter makes for a position. */
    static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    static void type(EditText field, String text) {
        field.setText(text);
    }

    /** Sends the login form of a new Activity_Login; returns the intent it starts, or null when refused. */
    static Intent sendLogIn(String user, String password) {
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        waitFor(() -> !new StoreUserData(login).getString("TOKEN").isEmpty());
        type(login.findViewById(R.id.email), user);
        type(login.findViewById(R.id.password), password);
        login.findViewById(R.id.RelativeLayout1).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || toast().equals("Please try again"));
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in on Activity_Login and returns the intent it starts, or fails. */
    static Intent logIn(String user, String password) {
        Intent next = sendLogIn(user, password);
        if (next == null) fail("login refused");
        assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Logs in and opens the main screen on its profile, waiting for the profile to arrive. */
    static ActivityController<Activity_Main> mainScreen(String user, String password) {
        ActivityController<Activity_Main> main = Robolectric.buildActivity(Activity_Main.class, logIn(user, password)).setup();
        waitFor(() -> Activity_Main.txtName.getText().length() > 0);
        return main;
    }

    /** Picks a drawer entry and returns the fragment it shows. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T open(Activity_Main main, int entry) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(entry, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
