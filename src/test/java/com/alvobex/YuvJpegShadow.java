/*
 * Stands in for YuvImage.compressToJpeg under Robolectric. The method converts the requested
 * rectangle of NV21 data to RGB pixel by pixel, using the BT.601 limited-range coefficients. It
 * then encodes the result as JPEG with ImageIO.
 */
package com.alvobex;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** The device's NV21-to-JPEG encoder, which Robolectric lacks: converts with the JDK's ImageIO. */
@Implements(YuvImage.class)
public class YuvJpegShadow {
    @RealObject YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect r, int quality, OutputStream out) {
        byte[] nv21 = real.getYuvData();
        int w = real.getWidth(), h = real.getHeight();
        BufferedImage img = new BufferedImage(r.width(), r.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = r.top; y < r.bottom; y++)
            for (int x = r.left; x < r.right; x++) {
                int c = (nv21[y * w + x] & 0xff) - 16;
                // The chroma plane starts after w*h luma bytes. Each chroma row serves two pixel
                // rows, and each V/U pair serves two columns. For example, x=5, y=3 with w=640 and
                // h=480 gives 307200+640+4 = 307844.
                int vu = w * h + (y / 2) * w + (x & ~1);
                // NV21 stores V before U in each pair.
                int v = (nv21[vu] & 0xff) - 128, u = (nv21[vu + 1] & 0xff) - 128;
                int red = clamp(1.164 * c + 1.596 * v), green = clamp(1.164 * c - 0.813 * v - 0.391 * u);
                img.setRGB(x - r.left, y - r.top, red << 16 | green << 8 | clamp(1.164 * c + 2.018 * u));
            }
        try {
            // ImageIO.write returns false when it finds no writer for the format, and that value
            // becomes the result.
            return ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Clamps the value to 0..255, then truncates it: 300.7 gives 255, -4 gives 0, and 12.9 gives
     * 12.
     */
    static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }
}
