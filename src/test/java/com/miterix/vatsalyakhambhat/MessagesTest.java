/*
 * Exercises the parent's message screens in Robolectric: the thread list opened from the drawer,
 * the thread screen started with a Complain_Code extra, and sending replies. Each test waits on
 * the main looper for the server's answer through the TestSupport helpers, then checks rows,
 * bubble layouts and toasts. In the first test the thread screen is built from the very Intent the
 * list started, so the extra the list puts in is the one the thread screen reads.
 */
package com.miterix.vatsalyakhambhat;

import static com.miterix.vatsalyakhambhat.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void threadShowsItsBubblesAndTakesAReply() {
        Activity_Main main = mainScreen("parent1", "secret1").get();
        ParentsMessageList threads = open(main, R.id.nav_messages);
        // Rows can only be read once an adapter is set, which happens after the list request has
        // answered.
        waitFor(() -> threads.listoptions.getAdapter() != null);
        assertEquals("1.", text(row(threads.listoptions, 0), R.id.txt_srno));
        // A null view is enough, since only the list's click listener is needed to start the
        // thread screen.
        threads.listoptions.performItemClick(null, 0, 0);
        Intent thread = shadowOf(main).getNextStartedActivity();
        assertEquals("C1", thread.getStringExtra("Complain_Code"));

        ParentsMessageDetails details = Robolectric.buildActivity(ParentsMessageDetails.class, thread).setup().get();
        ListView bubbles = details.listoptions;
        waitFor(() -> bubbles.getAdapter() != null);
        // Position 1 is the second bubble, a received message in the thread's data, so its receive
        // layout is the visible one.
        View received = row(bubbles, 1);
        assertEquals(View.VISIBLE, received.findViewById(R.id.layout_recive).getVisibility());
        assertEquals("We have spoken to the driver; it will be on time.", text(received, R.id.txt_recive));

        // Taken before sending, so that exactly one new bubble can be checked at index count: with
        // 2 bubbles before, the reply is at index 2.
        int count = bubbles.getAdapter().getCount();
        type(details.txt_msg, "See you & thanks");
        details.btn_send.performClick();
        waitForToast("Message Sent.");
        assertEquals(count + 1, bubbles.getAdapter().getCount());
        View sent = row(bubbles, count);
        assertEquals(View.VISIBLE, sent.findViewById(R.id.layout_send).getVisibility());
        assertEquals("See you & thanks", text(sent, R.id.txt_sender));
    }

    @Test
    public void emptyReplyIsRefusedAndUnknownThreadHasNoData() {
        Intent thread = new Intent(RuntimeEnvironment.getApplication(), ParentsMessageDetails.class)
                .putExtra("Complain_Code", "none");
        ParentsMessageDetails details = Robolectric.buildActivity(ParentsMessageDetails.class, thread).setup().get();
        waitForToast("No Data Found");
        // The unknown code "none" gives no messages, so the list stays hidden.
        assertEquals(View.GONE, details.listoptions.getVisibility());
        details.btn_send.performClick();
        // Read without waiting, because the empty field is refused before any request is sent.
        assertEquals("Enter message to send", toast());
    }

    @Test
    public void aThreadWithoutMessagesShowsTheFirstReply() {
        Intent thread = new Intent(RuntimeEnvironment.getApplication(), ParentsMessageDetails.class)
                .putExtra("Complain_Code", "C3");
        ParentsMessageDetails details = Robolectric.buildActivity(ParentsMessageDetails.class, thread).setup().get();
        waitForToast("No Data Found");
        type(details.txt_msg, "Is it sold at school?");
        details.btn_send.performClick();
        waitForToast("Message Sent.");
        // The list was hidden after "No Data Found" and must become visible again for the first
        // reply.
        assertEquals(View.VISIBLE, details.listoptions.getVisibility());
        assertEquals(1, details.listoptions.getAdapter().getCount());
        assertEquals("Is it sold at school?", text(row(details.listoptions, 0), R.id.txt_sender));
    }

    @Test
    public void noThreadsSaysNoData() {
        Activity_Main main = mainScreen("parent2", "secret2").get();
        ParentsMessageList threads = open(main, R.id.nav_messages);
        waitForToast("No Data Found");
        // parent2 has no threads, so no adapter is ever set.
        assertEquals(null, threads.listoptions.getAdapter());
    }
}
