/*
 * Checks Activity_Main under Robolectric. Each drawer entry shows its own fragment class, and the
 * profile fills both the screen and the static drawer header. Leaving screens or recreating the
 * activity while answers are pending must not stop the app. open and the wait helpers come from
 * TestSupport. pick is a narrower local step that runs only the fragment transaction.
 */
package com.miterix.vatsalyakhambhat;

import static com.miterix.vatsalyakhambhat.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void everyDrawerEntryShowsItsScreen() {
        Activity_Main main = mainScreen("parent1", "secret1").get();
        // The profile is what a fresh onCreate shows.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ParentsProfile);
        // entries and screens are parallel arrays, paired by index.
        int[] entries = {R.id.nav_timetable, R.id.nav_exam_schedule, R.id.nav_exam_result, R.id.nav_news,
                R.id.nav_notifications, R.id.nav_events, R.id.nav_food, R.id.nav_material, R.id.nav_messages,
                R.id.nav_feedback};
        Class<?>[] screens = {ParentsTimetable.class, ExamScheduleFragment.class, ExamResultFragment.class,
                NewsFragment.class, NotificationFragment.class, EventFragment.class, FoodFragment.class,
                OnlineMaterialFragment.class, ParentsMessageList.class, FeedbackFragment.class};
        for (int i = 0; i < entries.length; i++) {
            Fragment shown = open(main, entries[i]);
            assertEquals(screens[i], shown.getClass());
            if (shown instanceof ParentsTimetable) {
                // Waits for the timetable's PDF before moving to the next entry.
                waitFor(() -> ((ParentsTimetable) shown).pdfView.getDocument() != null);
            }
            // Lets each screen's dialogs finish so they don't carry into the next entry.
            waitForDialogs();
        }
    }

    @Test
    public void theProfileIsShownAndFillsTheDrawerHeader() {
        Activity_Main main = mainScreen("parent1", "secret1").get();
        // Waits for the profile's answer to fill the name.
        waitFor(() -> ((TextView) main.findViewById(R.id.txt_name)).getText().length() > 0);
        assertEquals("Student Name:- Aarav Patel", ((TextView) main.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("Std 5", ((TextView) main.findViewById(R.id.txt_std)).getText().toString());
        // The static header views hold the full name and email the profile screen wrote.
        assertEquals("Aarav Ramesh Patel", Activity_Main.txtName.getText().toString());
        assertEquals("ramesh.patel@example.com", Activity_Main.txtEmail.getText().toString());
    }

    /** Picks a drawer entry and lets its screen start, with nothing else run meanwhile. */
    private static void pick(Activity_Main main, int entry) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entry, 0);
        // Runs the replace at once; idling the looper instead would also let pending answers
        // arrive.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void leavingAScreenBeforeItsAnswerKeepsTheAppRunning() {
        ActivityController<Activity_Main> controller = mainScreen("parent2", "secret2");
        Activity_Main main = controller.get();
        waitForDialogs();
        // Back closes the messages' dialog, and another entry is picked.
        pick(main, R.id.nav_messages);
        // cancel acts like Back on the dialog.
        ShadowDialog.getLatestDialog().cancel();
        pick(main, R.id.nav_feedback);
        // The time table shows no dialog until its months arrive.
        pick(main, R.id.nav_timetable);
        pick(main, R.id.nav_feedback);
        // Lets the left screens' requests answer while another screen is shown.
        waitForRequests();
        // Turning the device makes the screen again; the old one's dialog goes with it.
        pick(main, R.id.nav_material);
        Dialog loading = ShadowDialog.getLatestDialog();
        // recreate rebuilds the activity from saved state, so the material screen is restored
        // rather than the profile.
        controller.recreate();
        // The old dialog goes away with its destroyed activity.
        assertFalse(loading.isShowing());
        // Answers arriving for the destroyed screen must not crash.
        waitForRequests();
    }
}
