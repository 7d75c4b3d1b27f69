/*
 * Scans QR codes from the camera preview. When the preview surface is created the camera opens at
 * 640x480 NV21 and sends frames to onPreviewFrame, which throttles them and starts one decode
 * thread per accepted frame. decodeFrame runs ZXing and, on the first success, releases the
 * camera. A code starting with a fixed 21-character prefix then becomes a status request for the
 * rest of the code and the device id; any other text is posted to the handler with what 4.
 */
package com.alvobex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

public class ScandCodeViewActivity extends Activity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {
    Camera camera;
    private SurfaceView previewView;
    private SurfaceHolder previewHolder;
    SVDraw drawView = null;
    /**
     * Set by the first successful decode so that decode threads still queued for the lock return
     * at once.
     */
    boolean decoded = false;
    int surfaceWidth;
    int surfaceHeight;
    int previewWidth;
    int previewHeight;
    String imei;
    /**
     * 3: no method shown here reads it.
     */
    int scanAreaDivisor = 3;

    Handler handler = new ScanResultHandler(this);

    long lastFrameTime = 0;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        final int PREVIEW_INTERVAL = 200;

        // Frames arriving within 200 ms of the last accepted one are dropped. Each accepted frame
        // starts its own decode thread; decodeFrame lets one in at a time.
        long interval = System.currentTimeMillis() - lastFrameTime;
        if (interval < PREVIEW_INTERVAL) {
            return;
        } else {
            // lastFrameTime starts at 0, so the first frame is always accepted; a null frame still
            // restarts the 200 ms window.
            lastFrameTime = System.currentTimeMillis();
        }
        if (data == null) {
            return;
        }

        PreviewDecodeThread decoder = new PreviewDecodeThread(this);
        decoder.frameData = data;
        decoder.start();
    }

    /**
     * Decodes a QR code from RGB pixel data.
     *
     * @param frameData
     * @param w
     * @param h
     */
    public synchronized void decodeFrame(int[] frameData, int w, int h) {
        if (decoded) {
            return;
        }
        RGBLuminanceSource source = new RGBLuminanceSource(w, h, frameData);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeMultiReader();
        try {
            String text = reader.decode(bitmap1).getText();
            Log.d("zxing", text);
            decoded = true;
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;

            // Requires more than 21 characters so the request gets a non-empty code: with a
            // 25-character text, the last 4 characters become parameter c.
            if (text.length() > 21) {
                String prefix = text.substring(0, 21);
                if (prefix.equals("https://scan.example/")) {
                    RequestDataThread rdt = new RequestDataThread(this, null);
                    rdt.url = "https://web.scan.example:8443/ljt/get_status.jsp?c=" + text.substring(21) + "&code=" + imei;
                    rdt.requestType = 1;
                    rdt.start();
                    return;
                }
            }

            android.os.Message m = new android.os.Message();
            m.what = 4;
            m.obj = text;
            handler.sendMessage(m);
        } catch (NotFoundException e) {
            Log.d("zxing", "Code Not Found");
            e.printStackTrace();
        } catch (ReaderException e) {
            Log.d("zxing", "ReaderException");
            e.printStackTrace();
        }
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scand);

        drawView = (SVDraw)findViewById(R.id.mDraw);
        drawView.setVisibility(View.VISIBLE);

        previewView = (SurfaceView) findViewById(R.id.mSurfaceView);
        previewHolder = previewView.getHolder();
        previewHolder.addCallback(this);


        Intent i = getIntent();
        // The launching Intent must carry the "m_imei" extra, which is used as the device code in
        // the status request.
        imei = i.getExtras().getString("m_imei");

        Button buttonBack=(Button)findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new ScanStopClickListener(this));

        AutoFocusThread autoFocusThread = new AutoFocusThread(this);
        autoFocusThread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_BACK
             && event.getRepeatCount() == 0 ) {
            this.finish();
        }

        // Returns false even after finishing, so the key is not reported as handled.
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        surfaceHeight = height;
        surfaceWidth = width;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //或得相机对象
        camera = Camera.open();
        try {
            //设置用来显示拍照景象的surfaceview
            camera.setPreviewDisplay(previewHolder);
        } catch (IOException e) {
            e.printStackTrace();
            // If the preview display cannot be attached, the camera is released and stays null, so
            // no frames ever arrive.
            camera.release();
            camera = null;
            return;
        }

        Camera.Parameters param = camera.getParameters();
        param.setPreviewFormat(ImageFormat.NV21);
        param.setPreviewSize(640, 480);


        if (this.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE) {
            // Rotates the preview by 90 degrees unless the device is in landscape orientation.
            camera.setDisplayOrientation(90);
        } else {
            camera.setDisplayOrientation(0);
        }

        // Reads back the size just requested in param, which is not yet applied to the camera;
        // previewWidth and previewHeight therefore hold 640 and 480.
        Camera.Size size = param.getPreviewSize(); // 获取预览大小

        previewWidth = size.width; // 宽度
        previewHeight = size.height;

        camera.setParameters(param);

        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        // The null check skips cleanup when decodeFrame or a failed surfaceCreated has already
        // released the camera.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
