/*
 * Turns one NV21 camera preview frame into pixels for decoding. It compresses the frame to JPEG,
 * decodes that into a Bitmap, crops a square at the centre, and passes the crop's ARGB pixels to
 * activity.decodeFrame. frameData must be set before the thread starts.
 */
package com.alvobex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import java.io.ByteArrayOutputStream;

class PreviewDecodeThread extends Thread
{
	final ScandCodeViewActivity activity;
	byte[] frameData;
    
    PreviewDecodeThread(ScandCodeViewActivity act)
    {
        activity = act;
    }
    
    public void run()
    {
    	try
        {
    		YuvImage image = new YuvImage(frameData, ImageFormat.NV21,activity.previewWidth, activity.previewHeight, null);
        	ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Quality 98 out of 100 keeps the JPEG round trip close to the raw frame.
            image.compressToJpeg(new Rect(0,0,activity.previewWidth, activity.previewHeight), 98,os);
            
            Bitmap bmp = BitmapFactory.decodeByteArray(os.toByteArray(), 0, os.size()); 
            
            os.close();

            // Both sides come from the bitmap height; for example height 480 with divisor 2 gives
            // a 240 by 240 square.
            int scan_width = bmp.getHeight() / activity.scanAreaDivisor;
            int scan_height = bmp.getHeight() / activity.scanAreaDivisor;
            
            // Continuing the example with width 640, the crop starts at x 200 and y 120, which
            // centres the square.
            Bitmap trimBitmap = Bitmap.createBitmap(bmp,bmp.getWidth()/2-scan_height/2,bmp.getHeight()/2-scan_width/2,scan_width,scan_height);
            
            int[] intArray = new int[trimBitmap.getWidth()*trimBitmap.getHeight()];
            
            trimBitmap.getPixels(intArray, 0, trimBitmap.getWidth(), 0, 0, trimBitmap.getWidth(), trimBitmap.getHeight());

            activity.decodeFrame(intArray,trimBitmap.getWidth(),trimBitmap.getHeight());
        }
        catch (Exception e)
        {
        	// Any failure, such as a crop that falls outside the bitmap, is logged and this frame
        	// is dropped.
        	Log.e("Sys","Error:" + e.getMessage());
        }
    }
}
