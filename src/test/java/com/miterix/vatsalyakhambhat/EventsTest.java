/*
 * Drives the events path end to end under Robolectric: the events list opens a gallery, the
 * gallery opens the photo viewer, and the viewer's steps and pinch zoom are checked. Each next
 * screen is built from the exact intent the previous one started, so the extras are tested as
 * sent. mainScreen, open, text, row and the wait helpers come from TestSupport. The helpers at the
 * bottom build synthetic two-finger gestures for the zoom.
 */
package com.miterix.vatsalyakhambhat;

import static com.miterix.vatsalyakhambhat.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Test
    public void eventLeadsToItsGalleryAndThePhotoViewer() {
        Activity_Main main = mainScreen("parent1", "secret1").get();
        EventFragment events = open(main, R.id.nav_events);
        // The adapter appearing is taken as the sign that the list is filled.
        waitFor(() -> events.eventGride.getAdapter() != null);
        assertEquals("26 January, 2025", text(row(events.eventGride, 0), R.id.txttextDate));
        // A null view is accepted; the click reaches the grid's item listener with position 0.
        events.eventGride.performItemClick(null, 0, 0);
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals("E1", gallery.getStringExtra("A_Code"));

        // Building from the received intent means the gallery sees exactly the extras checked
        // above.
        EventGalleryActivity photos = Robolectric.buildActivity(EventGalleryActivity.class, gallery).setup().get();
        GridView grid = photos.findViewById(R.id.PhotoGallery_Gridview);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("Republic Day", photos.getTitle().toString());
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(photos).getNextStartedActivity();
        // The viewer receives the whole link list rather than only the clicked link.
        assertArrayEquals(new String[]{"https://school-portal.example/files/event1.png",
                "https://school-portal.example/files/event1_b.png"}, viewer.getStringArrayExtra("ImageLink"));

        PhotoDetailImageActivity photo = Robolectric.buildActivity(PhotoDetailImageActivity.class, viewer).setup().get();
        // The counter is 1-based, so position 1 shows as "2  of  2".
        assertEquals("2  of  2", text(photo.getWindow().getDecorView(), R.id.txtcnt));
        // Waits for the picture so Picasso's load completes within this test.
        waitForPicture(photo);
    }

    @Test
    public void viewerStepsStopAtTheFirstAndLastPhoto() {
        Intent viewer = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PhotoDetailImageActivity.class)
                .putExtra("ImageLink", new String[]{"https://school-portal.example/files/event1.png",
                        "https://school-portal.example/files/event1_b.png"})
                .putExtra("position", 0);
        PhotoDetailImageActivity photo = Robolectric.buildActivity(PhotoDetailImageActivity.class, viewer).setup().get();
        View decor = photo.getWindow().getDecorView();
        // Previous at the first photo leaves the counter at 1.
        photo.previous.performClick();
        assertEquals("1  of  2", text(decor, R.id.txtcnt));
        photo.next.performClick();
        // The second next at the last photo does not pass 2; finalPosition holds the 0-based index
        // 1.
        photo.next.performClick();
        assertEquals("2  of  2", text(decor, R.id.txtcnt));
        assertEquals(1, photo.finalPosition);
        photo.previous.performClick();
        assertEquals("1  of  2", text(decor, R.id.txtcnt));
        waitForPicture(photo);
    }

    @Test
    public void noEventsShowsNoRecord() {
        Activity_Main main = mainScreen("parent2", "secret2").get();
        EventFragment events = open(main, R.id.nav_events);
        // parent2's account yields no events, so the empty text must replace the grid.
        waitForDialogs();
        assertEquals(View.VISIBLE, events.txt_no_record_found.getVisibility());
        assertEquals(View.GONE, events.eventGride.getVisibility());
    }

    @Test
    public void photoZoomsWithAPinch() {
        Intent single = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PhotoDetailImageActivity.class)
                .putExtra("imgByte", "https://school-portal.example/files/news1.png");
        PhotoDetailImageActivity photo = Robolectric.buildActivity(PhotoDetailImageActivity.class, single).setup().get();
        assertEquals(View.GONE, photo.relativeLayout2.getVisibility());
        waitForPicture(photo);
        float before = scaleOf(photo.imageview);
        pinch(photo.imageview, 200, 500);
        // The spread grows from 200 to 500, a factor of 2.5, which stays under the 4x limit, so
        // the scale must rise by more than 1.5 times.
        assertTrue(scaleOf(photo.imageview) > before * 1.5f);
    }

    static void waitForPicture(PhotoDetailImageActivity photo) {
        // Treats the view holding a PicassoDrawable as the sign that the picture has loaded.
        waitFor(() -> photo.imageview.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    static float scaleOf(View image) {
        float[] values = new float[9];
        ((TouchImageView) image).getImageMatrix().getValues(values);
        // Reads the horizontal scale entry of the 3x3 matrix.
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers on a horizontal line moving apart from spread `from` to spread `to`. */
    static void pinch(View view, float from, float to) {
        long down = SystemClock.uptimeMillis();
        // Both fingers sit on the view's centre line, symmetric about its middle.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, 1, x - from / 2, x + from / 2, y));
        // Places pointer index 1 in the action's index bits, so the detector sees a second finger
        // go down.
        view.dispatchTouchEvent(event(down, down + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x - from / 2, x + from / 2, y));
        for (int step = 1; step <= 5; step++) {
            // For 200 to 500 the spreads are 260, 320, 380, 440 and 500.
            float spread = from + (to - from) * step / 5;
            view.dispatchTouchEvent(event(down, down + 10 + 20 * step, MotionEvent.ACTION_MOVE, 2, x - spread / 2, x + spread / 2, y));
        }
    }

    /**
     * Builds a finger event with pointer 0 at x0 and pointer 1 at x1 on the same y; with one
     * pointer, x1 is unused.
     */
    static MotionEvent event(long down, long time, int action, int pointers, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the coords come meta state, button state, x and y precision, device id, edge
        // flags, source and flags.
        return MotionEvent.obtain(down, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
