/*
 * Runs WatcherActive against the stub server's directory reply and checks where the launcher goes
 * next: the room list, the update download and installer, the room list after a declined update,
 * or a network failure dialog. AppTestBase sets the newest version to 1, so only tests that raise
 * it see the update offer.
 */
package com.alvobex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The launcher's directory request and what follows it. */
public class LauncherTest extends AppTestBase {

    @Test
    public void startOpensRoomListWithDirectoryReplyAndShowsNotice() {
        Intent i = launch();
        assertEquals(BrastActivity.class.getName(), i.getComponent().getClassName());
        // The stub answers with the loopback address as the room server, which the launcher passes
        // on in dotted form.
        assertEquals("127.0.0.1", i.getStringExtra("key_ip"));
        assertEquals(0, i.getIntExtra("user_type", -1));
        assertEquals(IMEI, i.getStringExtra("m_imei"));
        // The app's version code, narrowed to a byte, is 1 under test.
        assertEquals(1, i.getByteExtra("version", (byte) 0));
        // The non-empty notice from the reply is shown as a toast.
        assertEquals("欢迎使用，新版本即将发布", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionDownloadsAndOpensInstaller() {
        // Newest version 2 is above the app's 1, so connectAndReceive posts 1 and an update dialog
        // appears.
        StubServer.setNewestVersion(2);
        WatcherActive w = Robolectric.buildActivity(WatcherActive.class).setup().get();
        idleUntil(() -> dialog() != null && dialog().isShowing());
        click(AlertDialog.BUTTON_POSITIVE);
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(w).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, next[0].getAction());
        assertEquals("application/vnd.android.package-archive", next[0].getType());
        // The apk is saved in internal files and handed to the installer through the FileProvider,
        // not written to external storage.
        assertEquals("content://com.alvobex.fileProvider/files/netcamera.apk", next[0].getData().toString());
        assertTrue(new File(w.getFilesDir(), "netcamera.apk").length() > 0);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "netcamera.apk").exists());
    }

    @Test
    public void updateMissingOnServerIsNetworkFailure() {
        StubServer.setNewestVersion(2);
        WatcherActive w = Robolectric.buildActivity(WatcherActive.class).setup().get();
        idleUntil(() -> dialog() != null && dialog().isShowing());
        // Swapped after the reply but before OK, so the download asks for a file the stub does not
        // serve.
        w.apkUrl = "http://camera.vendor.example:8080/apps/missing.apk";
        click(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> w.getString(R.string.network_failure).equals(shadowOf(dialog()).getTitle()));
        assertNull(shadowOf(w).getNextStartedActivity());
        assertFalse(new File(w.getFilesDir(), "netcamera.apk").exists());
    }

    @Test
    public void cancelledUpdateDeletesOldApkAndOpensRoomList() throws Exception {
        StubServer.setNewestVersion(2);
        WatcherActive w = Robolectric.buildActivity(WatcherActive.class).setup().get();
        File old = new File(w.getFilesDir(), "netcamera.apk");
        assertTrue(old.createNewFile());
        idleUntil(() -> dialog() != null && dialog().isShowing());
        click(AlertDialog.BUTTON_NEGATIVE);
        // Declining deletes a stale netcamera.apk and opens the room list anyway.
        assertFalse(old.exists());
        assertEquals(BrastActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        assertTrue(w.isFinishing());
    }

    @Test
    public void networkFailureDialogEndsApp() {
        // With the stub down the connect fails, message 3 is posted, and dismissing its dialog
        // finishes the launcher.
        StubServer.stop();
        WatcherActive w = Robolectric.buildActivity(WatcherActive.class).setup().get();
        idleUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals(w.getString(R.string.network_failure), shadowOf(dialog()).getTitle());
        dialog().dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(w.isFinishing());
        assertNull(shadowOf(w).getNextStartedActivity());
    }
}
