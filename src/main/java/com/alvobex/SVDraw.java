/*
 * Provides a transparent SurfaceView stacked above other windows, used as an overlay over the
 * camera preview, and records the surface size each time it changes.
 */
package com.alvobex;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SVDraw extends SurfaceView implements SurfaceHolder.Callback
{
	protected SurfaceHolder holder;

	private int viewWidth;
	private int viewHeight;

	public SVDraw(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSPARENT);
		// Puts this surface above the window, so what it draws covers the preview beneath it.
		setZOrderOnTop(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}		

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format,
			int w, int h) {
		viewWidth = w;
		viewHeight = h;
		Log.i("svdraw", "w="+viewWidth + ",h="+viewHeight);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
}
