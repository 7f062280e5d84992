/*
 * Checks helpers and row adapters apart from any screen flow: the static date reformatters of four
 * fragments, the URL file-name helper, and the background colour each list adapter picks per row.
 * The adapters are built directly with an Activity_Splash as context and a bare FrameLayout as
 * parent, so no server data is needed.
 */
package com.miterix.vatsalyakhambhat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void datesAreReformattedAndBadOnesGiveEmptyText() {
        // "05-03-2021" read as dd-MM-yyyy comes out as "05 Mar, 2021".
        assertEquals("05 Mar, 2021", FoodFragment.formattedDateFromString("dd-MM-yyyy", "dd MMM, yyyy", "05-03-2021"));
        // Text that doesn't parse gives an empty string instead of an error.
        assertEquals("", NotificationFragment.formattedDateFromString("dd-MM-yyyy", "dd MMM", "soon"));
        assertEquals("", EventFragment.formattedDateFromString("yyyy-MM-dd", "dd MMMM, yyyy", ""));
        // Both pattern arguments are empty here, yet the result is the long weekday form.
        assertEquals("Friday 5 de March del 2021", ExamScheduleFragment.formattedDateFromString("", "", "2021-03-05 10:00:00"));
    }

    @Test
    public void fileNameIsTakenFromTheUrlsLastSegment() {
        // The query and fragment are dropped, leaving the last path segment.
        assertEquals("unit1.pdf", OnlineMaterialFragment.getFileNameFromURL("https://school-portal.example/files/unit1.pdf?v=2#p3"));
        // A URL with no path, text that isn't a URL, and null all give an empty string.
        assertEquals("", OnlineMaterialFragment.getFileNameFromURL("https://school-portal.example"));
        assertEquals("", OnlineMaterialFragment.getFileNameFromURL("not a url"));
        assertEquals("", OnlineMaterialFragment.getFileNameFromURL(null));
    }

    @Test
    public void rowColoursCycle() {
        Activity activity = Robolectric.buildActivity(Activity_Splash.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        List<String> five = Arrays.asList("01-01-2025", "02-01-2025", "03-01-2025", "04-01-2025", "05-01-2025");

        FoodFragment.FoodListAdapter food = new FoodFragment().new FoodListAdapter(activity, five, five, five);
        // Colours cycle through four drawables, so the fifth row (index 4) starts again at clr1.
        int[] foodColours = {R.drawable.clr1, R.drawable.clr2, R.drawable.clr3, R.drawable.clr6, R.drawable.clr1};
        for (int i = 0; i < 5; i++) {
            assertEquals(foodColours[i], colourOf(food.getView(i, null, parent), R.id.img_food));
        }

        NotificationFragment notifications = new NotificationFragment();
        notifications.HolidayDisc = five;
        NotificationFragment.HolidayAdapter holidays = notifications.new HolidayAdapter(activity, five, five,
                Arrays.asList("English", "English", "English", "English", "English"));
        // The holiday adapter cycles through three drawables, so index 3 is clr1 again.
        int[] holidayColours = {R.drawable.clr1, R.drawable.clr2, R.drawable.clr3, R.drawable.clr1};
        for (int i = 0; i < 4; i++) {
            assertEquals(holidayColours[i], colourOf(holidays.getView(i, null, parent), R.id.imgSide));
        }
    }

    static int colourOf(View row, int id) {
        // Tells which drawable resource the row's image was created from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
