/*
 * Drives the QR scanner activity under Robolectric by feeding it one synthetic NV21 preview frame
 * that holds a QR code, then checks what follows: plain text is toasted and the scanner closes; a
 * scan-server URL raises a confirmation dialog whose positive button makes the stub server record
 * an answer of "1"; an unknown code or a non-object reply closes the scanner. frame builds the
 * image, and scan starts the activity, calls surfaceCreated, and only then pushes the frame
 * through the shadow camera.
 */
package com.alvobex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.json.JSONTokener;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** QR codes from the camera preview, as NV21 frames. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = YuvJpegShadow.class)
public class ScannerTest extends AppTestBase {

    /** A 640x480 NV21 frame with the code in its middle, where the scanner looks. */
    static byte[] frame(String text) throws Exception {
        // One matrix cell per pixel, so the code fills a 150x150 square.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 150, 150);
        // NV21 is a full luma plane plus a half-size interleaved chroma plane: 640*480*3/2 =
        // 460800 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // A value of 128 means zero chroma, so the frame is grey. Only the luma bytes are
        // overwritten below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++) {
                // These offsets centre the square: (640-150)/2 = 245 and (480-150)/2 = 165.
                int mx = x - 245, my = y - 165;
                // Pixels outside the square count as light, which leaves a white border around the
                // code.
                boolean dark = mx >= 0 && my >= 0 && mx < 150 && my < 150 && m.get(mx, my);
                nv21[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        return nv21;
    }

    static ScandCodeViewActivity scan(String text) throws Exception {
        ScandCodeViewActivity s = start(ScandCodeViewActivity.class, new Intent().putExtra("m_imei", IMEI));
        s.surfaceCreated(((SurfaceView) s.findViewById(R.id.mSurfaceView)).getHolder());
        shadowOf(s.camera).invokePreviewCallback(frame(text));
        return s;
    }

    @Test
    public void plainCodeIsShownAndScannerCloses() throws Exception {
        ScandCodeViewActivity s = scan("ROOM-1024 front door");
        idleUntil(s::isFinishing);
        assertEquals("ROOM-1024 front door", ShadowToast.getTextOfLatestToast());
        assertTrue(s.decoded);
    }

    @Test
    public void webLoginCodeIsConfirmedWithScanServer() throws Exception {
        // The path after the host, WEB7A3F2, is the code id that answerFor looks up below.
        ScandCodeViewActivity s = scan("https://scan.example/WEB7A3F2");
        idleUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals(s.getString(R.string.web_login_alert), shadowOf(dialog()).getTitle());
        click(AlertDialog.BUTTON_POSITIVE);
        idleUntil(s::isFinishing);
        assertEquals("1", StubServer.answerFor("WEB7A3F2"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("WEB7A3F2"));
    }

    @Test
    public void codeNotIssuedOrReplyNotAnObjectClosesScanner() throws Exception {
        ScandCodeViewActivity s = scan("https://scan.example/FORGED01");
        idleUntil(s::isFinishing);
        // No dialog and no recorded answer show that the forged code went no further.
        assertNull(dialog());
        assertNull(StubServer.answerFor("FORGED01"));

        ScandCodeViewActivity t = start(ScandCodeViewActivity.class, new Intent().putExtra("m_imei", IMEI));
        // Posts a reply that is not a JSON object straight to the handler, with no scan first.
        t.handler.obtainMessage(1, new JSONTokener("busy")).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(t.isFinishing());
    }

    @Test
    public void backButtonClosesScanner() {
        ScandCodeViewActivity s = start(ScandCodeViewActivity.class, new Intent().putExtra("m_imei", IMEI));
        s.findViewById(R.id.button_back).performClick();
        assertTrue(s.isFinishing());
    }
}
