/*
 * Drives BrastActivity through AppTestBase.roomList against the stub server's six-room pages.
 * Helpers wait for the progress dialog to close after each load, read the grid's room ids as a
 * comma-separated string, and simulate swipes, context menu picks and the login dialog; the tests
 * then check paging, search, bookmarks and their unpaid limit, locked rooms, the room intent,
 * menus and payment results.
 */
package com.alvobex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The room grid and what its menus and rows do. */
public class RoomListTest extends AppTestBase {

    /**
     * Room ids of the shown rows in order, such as 1001,1002,1003 for the first three.
     */
    static String titles(BrastActivity a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.rooms.size(); i++)
            sb.append(i == 0 ? "" : ",").append(a.rooms.get(i).get("roomid"));
        return sb.toString();
    }

    /**
     * Menu loads run off the UI thread behind the progress dialog, so the helper waits for it to
     * close.
     */
    static void menu(BrastActivity a, int id) {
        a.onOptionsItemSelected(item(id));
        idleUntil(() -> !a.progressDialog.isShowing());
    }

    @Test
    public void gridShowsFirstPageRows() {
        BrastActivity a = roomList();
        assertEquals("1001,1002,1003,1004,1005,1006", titles(a));
        // Row 1 is room 1002, the locked one, so its lock image differs from row 0's.
        View row = a.gridView.getAdapter().getView(1, null, a.gridView);
        assertEquals("店铺前台", ((TextView) row.findViewById(R.id.itemTitle)).getText().toString());
        assertEquals("870", ((TextView) row.findViewById(R.id.clickSum)).getText().toString());
        assertEquals("Shop front desk", ((TextView) row.findViewById(R.id.itemDesc)).getText().toString());
        assertEquals(a.rooms.get(1).get("lock"),
                ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageLock)).getDrawable()).getBitmap());
        assertNotEquals(a.rooms.get(0).get("lock"), a.rooms.get(1).get("lock"));
    }

    static void swipe(BrastActivity a, float down, float up) {
        // A drag from y=300 up to y=100 moves six rooms back, one from 100 down to 300 six rooms
        // forward, as the paging test shows.
        a.gridView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, down, 0));
        a.gridView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, up, 0));
        // Then reports the last row visible and the scroll settled, which starts the load in the
        // direction of the drag.
        BrastScrollListener scroll = new BrastScrollListener(a);
        scroll.onScroll(a.gridView, 0, a.gridView.getCount(), a.gridView.getCount());
        scroll.onScrollStateChanged(a.gridView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idleUntil(() -> !a.progressDialog.isShowing());
    }

    @Test
    public void pagingByMenuAndScrollPastEnd() throws Exception {
        BrastActivity a = roomList();
        // Menu 4 loads 1009 to 1014 from the first page; menu 3 returns to the first page.
        menu(a, 4);
        assertEquals("1009,1010,1011,1012,1013,1014", titles(a));
        swipe(a, 300, 100);
        assertEquals("1003,1004,1005,1006,1007,1008", titles(a));
        swipe(a, 100, 300);
        assertEquals("1009,1010,1011,1012,1013,1014", titles(a));
        menu(a, 3);
        assertEquals("1001,1002,1003,1004,1005,1006", titles(a));
        // requestMode 6 makes RoomListLoadThread load the same page menu 4 gave from the first
        // page.
        a.requestMode = 6;
        loadOffUiThread(a, new RoomListLoadThread(a), "1009,1010,1011,1012,1013,1014");
    }

    /** Runs a loader thread to its end: the shown list takes the page only on the UI thread. */
    static void loadOffUiThread(BrastActivity a, Thread loader, String after) throws InterruptedException {
        // The list must still show the old page after the thread ends; it changes only once the
        // main looper runs the posted update.
        String before = titles(a);
        loader.start();
        loader.join();
        assertEquals(before, titles(a));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(after, titles(a));
    }

    static void search(BrastActivity a, String keyword) {
        // Menu 0 opens the search dialog built on searchView.
        a.onOptionsItemSelected(item(0));
        ((EditText) a.searchView.findViewById(R.id.editKeyword)).setText(keyword);
        click(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> !a.progressDialog.isShowing());
    }

    @Test
    public void searchByKeywordAndEmptyKeywordDoesNothing() {
        BrastActivity a = roomList();
        search(a, "Garden");
        assertEquals("1003", titles(a));
        // A keyword with no match leaves the shown list as it was.
        search(a, "无此房间");
        assertEquals("1003", titles(a));
        menu(a, 3);
        // An empty keyword leaves the first page shown.
        search(a, "");
        assertEquals("1001,1002,1003,1004,1005,1006", titles(a));
    }

    @Test
    public void bookmarkAddRemoveLockedAndSponsorLimit() {
        BrastActivity a = roomList();
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        // The context menu for the locked row 1 has its bookmark item disabled.
        new BrastContextMenuListener(a).onCreateContextMenu(menu, a.gridView,
                new AdapterView.AdapterContextMenuInfo(null, 1, 0));
        assertFalse(menu.getItem(0).isEnabled());

        a.onContextItemSelected(contextItem(0, 0));
        assertTrue(a.bookmarkDb.isBookmarked("1001"));
        assertEquals(a.getString(R.string.toast_bookmark_add), ShadowToast.getTextOfLatestToast());
        try (Cursor c = a.bookmarkDb.getReadableDatabase().rawQuery(
                "select signed, user, title, descripe from bookmark where roomid=?", new String[] {"1001"})) {
            assertTrue(c.moveToFirst());
            // The bookmark row copies room 1001's fields from the grid: signed, user, title and
            // descripe.
            assertEquals("0,950,客厅,Living room",
                    c.getString(0) + "," + c.getString(1) + "," + c.getString(2) + "," + c.getString(3));
        }
        // Picking the same item again removes the bookmark.
        a.onContextItemSelected(contextItem(0, 0));
        assertFalse(a.bookmarkDb.isBookmarked("1001"));

        for (int p : new int[] {0, 2, 3, 5})
            a.onContextItemSelected(contextItem(0, p));
        // With four bookmarks stored, an unpaid user's fifth is refused, and the dialog's OK opens
        // the pay screen for a result.
        a.onContextItemSelected(contextItem(0, 4));
        assertFalse(a.bookmarkDb.isBookmarked("1005"));
        assertEquals(a.getString(R.string.bookmark_paid_attend), shadowOf(dialog()).getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(PayInfoActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void paidUserBookmarksPastThree() {
        // A paid device id lifts that limit: all five rows are stored.
        StubServer.setPaid(IMEI, true);
        BrastActivity a = roomList();
        for (int p : new int[] {0, 2, 3, 5, 4})
            a.onContextItemSelected(contextItem(0, p));
        assertEquals(5, a.bookmarkDb.getBookmarkCount());
    }

    @Test
    public void bookmarkListFromServer() throws Exception {
        BrastActivity a = roomList();
        a.onContextItemSelected(contextItem(0, 2));
        a.onContextItemSelected(contextItem(0, 5));
        // Menu 8 lists the two bookmarked rooms from the server.
        menu(a, 8);
        assertEquals("1003,1006", titles(a));
        menu(a, 3);
        // BookmarkListThread then gives the same two rooms, again only after the main looper runs.
        loadOffUiThread(a, new BookmarkListThread(a), "1003,1006");
    }

    /**
     * Returns the started intent, or null when a login dialog opens instead.
     */
    static Intent openRow(BrastActivity a, int position) {
        a.gridView.performItemClick(null, position, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    static void typePassword(BrastActivity a, String password, boolean save) {
        ((EditText) a.loginView.findViewById(R.id.EditText02)).setText(password);
        ((CheckBox) a.loginView.findViewById(R.id.checkSavePassword)).setChecked(save);
        click(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void openRoomStartsCameraView() {
        BrastActivity a = roomList();
        Intent i = openRow(a, 0);
        assertEquals(CameraViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1001", i.getStringExtra("key_name"));
        assertEquals("客厅", i.getStringExtra("key_title"));
        assertEquals("Living room", i.getStringExtra("key_desc"));
        assertEquals("127.0.0.1", i.getStringExtra("key_ip"));
        assertEquals(IMEI, i.getStringExtra("m_imei"));
        // key_show_adv is 1 on the first open and 0 on the next one.
        assertEquals("1", i.getStringExtra("key_show_adv"));
        assertEquals("0", openRow(a, 0).getStringExtra("key_show_adv"));
    }

    @Test
    public void lockedRoomChecksPasswordSavesItAndRetries() {
        BrastActivity a = roomList();
        // Room 1002 is locked, so a click only opens the password dialog.
        assertNull(openRow(a, 1));
        typePassword(a, "wrong", true);
        // A wrong password starts nothing and the dialog stays open for a retry.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(dialog().isShowing());
        typePassword(a, "secret", true);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("1002", i.getStringExtra("key_name"));
        assertEquals("secret", i.getStringExtra("key_passwd"));
        // Saved because the box was checked; the next open fills it in, and an OK with the box
        // cleared deletes it.
        assertEquals("secret", a.bookmarkDb.getPassword("1002"));

        openRow(a, 1);
        assertEquals("secret", ((EditText) a.loginView.findViewById(R.id.EditText02)).getText().toString());
        typePassword(a, "secret", false);
        assertNull(a.bookmarkDb.getPassword("1002"));

        openRow(a, 1);
        ((CheckBox) a.loginView.findViewById(R.id.checkToPay)).setChecked(true);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(PayInfoActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void myIdHelpAndExit() {
        BrastActivity a = roomList();
        a.onOptionsItemSelected(item(9));
        assertEquals(IMEI, shadowOf(dialog()).getMessage());
        a.onOptionsItemSelected(item(6));
        assertEquals(a.getString(R.string.menu_help), shadowOf(dialog()).getTitle());
        // The first Back only shows the exit toast; a second Back finishes the list.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(a.getString(R.string.exit_show), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void downloadsCompanionAppAndOpensInstaller() {
        BrastActivity a = roomList();
        // Menu 12 downloads eyes_online.apk into internal files and opens the installer through
        // the FileProvider, as the launcher's update does.
        a.onOptionsItemSelected(item(12));
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals("content://com.alvobex.fileProvider/files/eyes_online.apk", next[0].getData().toString());
        assertEquals("application/vnd.android.package-archive", next[0].getType());
        assertTrue(new File(a.getFilesDir(), "eyes_online.apk").length() > 0);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "eyes_online.apk").exists());
    }

    @Test
    public void paymentResultShowsDialog() {
        BrastActivity a = roomList();
        a.onOptionsItemSelected(item(10));
        Intent pay = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(IMEI, pay.getStringExtra("m_imei"));
        // Result code 2 shows the not-paid dialog, and code 1 with a fee shows the paid one.
        shadowOf(a).receiveResult(pay, 2, new Intent());
        assertEquals("未能支付", shadowOf(dialog()).getTitle());
        shadowOf(a).receiveResult(pay, 1, new Intent().putExtra("fee", 50));
        assertEquals("支付成功", shadowOf(dialog()).getTitle());
    }
}
