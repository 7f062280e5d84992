/*
 * Walks each drawer section of the main screen after a login: the monthly timetable PDF, exam
 * schedule and result, news, notifications, food menu, study material downloads and feedback. Each
 * test opens a section with TestSupport.open, waits on the main looper for its list or view to
 * fill from the server, and checks the rows its adapter makes. Row counts depend on which server
 * records lack a field, as the inline notes say. rowsWhenShownAgain detaches and reattaches a
 * section so its view is made again, and the counts it returns must equal the first showing's.
 */
package com.miterix.vatsalyakhambhat;

import static com.miterix.vatsalyakhambhat.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    @Test
    public void timetableDownloadsTheSelectedMonthsPdf() {
        Activity_Main main = mainScreen("parent1", "secret1").get();
        ParentsTimetable timetable = open(main, R.id.nav_timetable);
        // The PDF bytes are set only after the download for the selected month has answered.
        waitFor(() -> timetable.pdfView.getDocument() != null);
        waitForDialogs();
        // The first month is selected when the section opens.
        assertEquals("January 2025", ((Spinner) main.findViewById(R.id.sp_day)).getSelectedItem());
        // ISO_8859_1 maps each byte to one char, so the file's leading bytes can be compared as
        // text.
        assertTrue(new String(timetable.pdfView.getDocument(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }

    @Test
    public void aMonthWithoutFileShowsNoRecord() {
        Activity_Main main = mainScreen("parent1", "secret1").get();
        ParentsTimetable timetable = open(main, R.id.nav_timetable);
        waitFor(() -> timetable.pdfView.getDocument() != null);
        // February's entry has an empty file; March has no time table at all.
        for (int month : new int[]{1, 2}) {
            // A Spinner calls its listener only when the selection changes, so going back to month
            // 0 first makes selecting month 1 or 2 always a change.
            timetable.sp_day.setSelection(0);
            // January's PDF must be shown again before switching, so the switch to no record is
            // actually seen.
            waitFor(() -> timetable.pdfView.getVisibility() == View.VISIBLE);
            waitForDialogs();
            timetable.sp_day.setSelection(month);
            waitFor(() -> timetable.txt_no_record_found.getVisibility() == View.VISIBLE);
            waitForDialogs();
            // With no file the PDF view is hidden while the no-record text shows.
            assertEquals(View.GONE, timetable.pdfView.getVisibility());
        }
    }

    @Test
    public void examScheduleRowOpensItsFile() {
        Activity_Main main = mainScreen("parent1", "secret1").get();
        ExamScheduleFragment schedule = open(main, R.id.nav_exam_schedule);
        waitFor(() -> schedule.exam_schedule_list.getAdapter() != null);
        View row = row(schedule.exam_schedule_list, 0);
        assertEquals("First Term", text(row, R.id.txt_sub));
        // The start date follows a "From" label on its own line.
        assertEquals("From\n03-03-2025", text(row, R.id.txt_total));
        row.findViewById(R.id.btn_dowload_view).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The row's button views its file URL through the system's ACTION_VIEW.
        assertEquals("https://school-portal.example/files/document.pdf", view.getDataString());
    }

    @Test
    public void examResultShowsHeaderAndNumberedMarks() {
        Activity_Main main = mainScreen("parent1", "secret1").get();
        ExamResultFragment result = open(main, R.id.nav_exam_result);
        // The hide layout becomes visible once the result has arrived.
        waitFor(() -> result.hide.getVisibility() == View.VISIBLE);
        assertEquals("Name: Aarav Patel", result.name.getText().toString());
        assertEquals("Exam Name : First Term", result.subjectname.getText().toString());
        // The fourth mark row has no marks, so it is left out.
        assertEquals(3, result.exam_result_list.getAdapter().getCount());
        View row = row(result.exam_result_list, 1);
        // Serial numbers start at 1, so position 1 shows "2".
        assertEquals("2", text(row, R.id.sr));
        assertEquals("English", text(row, R.id.sub));
        assertEquals("79", text(row, R.id.obtain));
    }

    @Test
    public void examResultWithoutMarksSaysSo() {
        // parent2 has no marks, so only a toast answers.
        Activity_Main main = mainScreen("parent2", "secret2").get();
        open(main, R.id.nav_exam_result);
        waitForToast("No data found for Exam Result");
    }

    @Test
    public void newsOpensItsTextAndImage() {
        Activity_Main main = mainScreen("parent1", "secret1").get();
        NewsFragment news = open(main, R.id.nav_news);
        ListView list = main.findViewById(R.id.list_news);
        waitFor(() -> list.getAdapter() != null);
        // The third item has no description, so it is left out.
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 1);
        assertEquals("Science Fair", text(row, R.id.txtNewsTitleFull));
        // Tapping the description opens an alert titled with "NEWS : " and the item's title.
        row.findViewById(R.id.txtNewDiscFull).performClick();
        assertEquals("NEWS : Science Fair", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        row.findViewById(R.id.imgNewsImage).performClick();
        Intent image = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoDetailImageActivity.class.getName(), image.getComponent().getClassName());
        // The image URL reaches PhotoDetailImageActivity in the "imgByte" extra.
        assertEquals("https://school-portal.example/files/news2.png", image.getStringExtra("imgByte"));
    }

    @Test
    public void notificationRowOpensInADialogWithItsLanguagesFont() {
        Activity_Main main = mainScreen("parent1", "secret1").get();
        NotificationFragment notifications = open(main, R.id.nav_notifications);
        ListView list = notifications.listHoliday;
        waitFor(() -> list.getAdapter() != null);
        // The third notification has no text, so it is left out.
        assertEquals(2, list.getAdapter().getCount());
        // The notification's date is reformatted to day and short month.
        assertEquals("14 Jan", text(row(list, 0), R.id.txt_date));
        // Clicking a row opens a dialog with the full subject and description.
        list.performItemClick(row(list, 0), 0, 0);
        TextView english = ShadowDialog.getLatestDialog().findViewById(R.id.txtfullsub);
        assertEquals("Holiday", english.getText().toString());
        list.performItemClick(row(list, 1), 1, 1);
        TextView gujarati = ShadowDialog.getLatestDialog().findViewById(R.id.txtfulldis);
        // The second notification is in another language and gets its own typeface, unlike the
        // first and unlike the default.
        assertNotEquals(english.getTypeface(), gujarati.getTypeface());
        assertNotEquals(Typeface.DEFAULT, gujarati.getTypeface());
    }

    @Test
    public void foodMenuHasOneRowADay() {
        Activity_Main main = mainScreen("parent1", "secret1").get();
        FoodFragment food = open(main, R.id.nav_food);
        waitFor(() -> food.foodList.getAdapter() != null);
        // The fourth day has no lunch, so it is left out.
        assertEquals(3, food.foodList.getAdapter().getCount());
        View row = row(food.foodList, 0);
        assertEquals("10 Feb, 2025", text(row, R.id.txt_food_date));
        // Lunch comes first, then breakfast after a blank line.
        assertEquals("Lunch: Dal, rice, roti\n\nBreakfast: Poha", text(row, R.id.txt_food_name));
    }

    @Test
    public void studyMaterialDownloadsThenOpensThroughTheProvider() {
        Activity_Main main = mainScreen("parent1", "secret1").get();
        OnlineMaterialFragment material = open(main, R.id.nav_material);
        waitFor(() -> material.material_list.getAdapter() != null);
        View row = row(material.material_list, 0);
        assertEquals("Fractions", text(row, R.id.txt_total));
        row.findViewById(R.id.btn_dowload_view).performClick();
        // The first click downloads; the toast shows the saved file's path, which ends in the
        // StudyMaterial folder and the URL's file name.
        waitFor(() -> toast().endsWith("/StudyMaterial/document.pdf"));
        // The toast text is used as the path, to check the file isn't empty.
        assertTrue(new File(toast()).length() > 0);
        // A second click on the same row opens the file now on disk instead of downloading it
        // again.
        row.findViewById(R.id.btn_dowload_view).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is opened through a content Uri under the app's provider authority.
        assertEquals("content://com.miterix.vatsalyakhambhat.provider/StudyMaterial/document.pdf", open.getDataString());
        // The MIME type is found from the file's extension.
        assertEquals("application/pdf", open.getType());

        // A name with two dots is kept whole, and its type comes from the last one.
        View twoDots = row(material.material_list, 1);
        twoDots.findViewById(R.id.btn_dowload_view).performClick();
        waitFor(() -> toast().endsWith("/StudyMaterial/unit2.v2.pdf"));
        twoDots.findViewById(R.id.btn_dowload_view).performClick();
        // For unit2.v2.pdf only the text after the last dot, pdf, decides the type.
        assertEquals("application/pdf", shadowOf(main).getNextStartedActivity().getType());
        // A name without a dot is kept whole as well.
        row(material.material_list, 2).findViewById(R.id.btn_dowload_view).performClick();
        waitFor(() -> toast().endsWith("/StudyMaterial/syllabus"));
        File syllabus = new File(toast());
        assertTrue(syllabus.length() > 0);
        // The server has no file for the fourth row.
        row(material.material_list, 3).findViewById(R.id.btn_dowload_view).performClick();
        // A missing file on the server ends with the retry toast.
        waitForToast("please try again");
        // A failed download leaves no file behind in the StudyMaterial folder.
        assertFalse(new File(syllabus.getParentFile(), "poems.pdf").exists());
    }

    /** Shows a drawer entry, makes its view again as a return from the back stack does, and counts the new rows. */
    private static int rowsWhenShownAgain(Activity_Main main, int entry, Function<Fragment, AdapterView<?>> list) {
        Fragment section = open(main, entry);
        // The list is looked up through the function each time, because the view it belongs to is
        // made anew after the attach.
        waitFor(() -> list.apply(section).getAdapter() != null);
        waitForDialogs();
        // Detaching destroys the fragment's view but keeps the fragment and its fields, as the
        // back stack does.
        main.getSupportFragmentManager().beginTransaction().detach(section).commitNow();
        // Attaching makes the view again and loads its data once more; commitNow runs both steps
        // at once.
        main.getSupportFragmentManager().beginTransaction().attach(section).commitNow();
        waitFor(() -> list.apply(section).getAdapter() != null);
        waitForDialogs();
        return list.apply(section).getAdapter().getCount();
    }

    @Test
    public void aScreenShownAgainListsEachRowOnce() {
        Activity_Main main = mainScreen("parent1", "secret1").get();
        // Three months in the spinner and the other counts equal the first showing, so no row was
        // added twice.
        assertEquals(3, rowsWhenShownAgain(main, R.id.nav_timetable, f -> ((ParentsTimetable) f).sp_day));
        assertEquals(2, rowsWhenShownAgain(main, R.id.nav_exam_schedule, f -> ((ExamScheduleFragment) f).exam_schedule_list));
        assertEquals(3, rowsWhenShownAgain(main, R.id.nav_exam_result, f -> ((ExamResultFragment) f).exam_result_list));
        assertEquals(2, rowsWhenShownAgain(main, R.id.nav_news, f -> f.getView().findViewById(R.id.list_news)));
        assertEquals(2, rowsWhenShownAgain(main, R.id.nav_notifications, f -> ((NotificationFragment) f).listHoliday));
        assertEquals(3, rowsWhenShownAgain(main, R.id.nav_food, f -> ((FoodFragment) f).foodList));
        // Four material rows, as in the download test.
        assertEquals(4, rowsWhenShownAgain(main, R.id.nav_material, f -> ((OnlineMaterialFragment) f).material_list));
    }

    @Test
    public void feedbackIsSentAndTheFieldCleared() {
        Activity_Main main = mainScreen("parent1", "secret1").get();
        FeedbackFragment feedback = open(main, R.id.nav_feedback);
        // An empty message is refused at once, before any request.
        feedback.submit_Button.performClick();
        assertEquals("Please Enter Message", toast());
        type(feedback.message, "Thank you for the trip");
        feedback.submit_Button.performClick();
        waitForToast("Feedback has been Sent successfully..!");
        // A successful send clears the message field.
        assertEquals("", feedback.message.getText().toString());
    }
}
