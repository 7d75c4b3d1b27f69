/*
 * Drives CameraViewActivity against the stub server: each test opens a room by clicking a row of
 * the loaded room list and starting the activity with the intent that click produced, then checks
 * the stream, the talk popup, the menu items or one of the three ways out, and quits so FlashData
 * stops running before the next test.
 */
package com.alvobex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** One room's stream, talk, menus and quitting, from the room list's openRoom. */
public class CameraViewTest extends AppTestBase {

    /**
     * Clicking a grid row makes the room list start CameraViewActivity; the intent is read back
     * here instead of being launched.
     */
    static Intent roomIntent(BrastActivity a, int position) {
        a.gridView.performItemClick(null, position, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    static CameraViewActivity watch(Intent i) {
        return start(CameraViewActivity.class, i);
    }

    /**
     * Menu item 1 leaves the room; the wait ends once the exit has cleared m_bRunning.
     */
    static void quit(CameraViewActivity c) {
        c.onOptionsItemSelected(item(1));
        idleUntil(() -> !c.flashData.m_bRunning);
    }

    @Test
    public void framesAreDrawnAndKeepAlivesSent() {
        // Counted first, so the later wait sees keep-alives sent during this test rather than by
        // earlier tests sharing the stub.
        int before = StubServer.keepAlives(1001);
        CameraViewActivity c = watch(roomIntent(roomList(), 0));
        // The progress bar goes away on message 5, the first decoded frame.
        idleUntil(() -> c.progressBar.getVisibility() == View.GONE);
        assertTrue(c.flashData.bStart);
        idleUntil(() -> StubServer.keepAlives(1001) > before);
        quit(c);
    }

    @Test
    public void refusedLoginClosesView() {
        // key_name overrides the row's room id with 1002, which the stub refuses, giving message
        // 3.
        Intent i = roomIntent(roomList(), 0).putExtra("key_name", "1002");
        CameraViewActivity c = watch(i);
        idleUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals(c.getString(R.string.room_refused), shadowOf(dialog()).getMessage());
        assertFalse(c.flashData.m_bRunning);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(c.isFinishing());
    }

    @Test
    public void talkLineSentAndShownWithItsTime() {
        CameraViewActivity c = watch(roomIntent(roomList(), 0));
        c.openTalkButton.performClick();
        assertTrue(c.talkPopup.isShowing());
        assertEquals(View.GONE, c.openTalkButton.getVisibility());
        View talk = c.talkPopup.getContentView();
        ((EditText) talk.findViewById(R.id.editText1)).setText("你好");
        talk.findViewById(R.id.buttonSendMessage).performClick();
        idleUntil(() -> c.talkMessages.size() > 0);
        Map row = (Map) c.talkMessages.get(0);
        // The talk row's text is the sender's device id cut to its first two and last three
        // digits, then a colon and the line.
        assertEquals("86**001:你好", row.get("desc"));
        assertTrue(((String) row.get("time")).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(1, c.listView.getAdapter().getCount());
        talk.findViewById(R.id.buttonForCloseTalk).performClick();
        assertFalse(c.talkPopup.isShowing());
        assertEquals(View.VISIBLE, c.openTalkButton.getVisibility());
        quit(c);
    }

    @Test
    public void zoomHelpBookmarkAndQuit() {
        BrastActivity a = roomList();
        CameraViewActivity c = watch(roomIntent(a, 0));
        int[] styles = new int[3];
        for (int k = 0; k < 3; k++) {
            c.onOptionsItemSelected(item(0));
            styles[k] = c.flashData.iStyle;
        }
        // Item 0 steps iStyle through 2, 3 and back to 1.
        assertArrayEquals(new int[] {2, 3, 1}, styles);
        c.onOptionsItemSelected(item(3));
        assertEquals(c.getString(R.string.menu_help), shadowOf(dialog()).getTitle());

        c.onOptionsItemSelected(item(2));
        assertTrue(c.bookmarkDb.isBookmarked("1001"));
        assertEquals(c.getString(R.string.toast_bookmark_add), ShadowToast.getTextOfLatestToast());
        for (String id : new String[] {"1003", "1004", "1006", "1007"})
            c.bookmarkDb.addBookmark(id, "0", "", "", "", "");
        c.onOptionsItemSelected(item(2));
        assertFalse(c.bookmarkDb.isBookmarked("1001"));
        // With four bookmarks stored the fifth is refused, and the dialog's OK opens a view
        // intent.
        c.onOptionsItemSelected(item(2));
        assertFalse(c.bookmarkDb.isBookmarked("1001"));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(c).getNextStartedActivity().getAction());

        quit(c);
        assertTrue(c.isFinishing());
        // The Back key and the back button each leave the room the same way as the menu item.
        CameraViewActivity back = watch(roomIntent(a, 0));
        assertTrue(back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idleUntil(() -> !back.flashData.m_bRunning);
        assertTrue(back.isFinishing());
        CameraViewActivity button = watch(roomIntent(a, 0));
        button.findViewById(R.id.buttonBack).performClick();
        idleUntil(() -> !button.flashData.m_bRunning);
        assertTrue(button.isFinishing());
    }
}
