package com.PririNor.Offline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One-shot probe that records the maximum bitmap size from its first hardware-accelerated draw,
 * then removes itself.
 */
@SuppressLint("NewApi")
public class MaxTextureSizeView extends View
		{
		public MaxTextureSizeView(Context context, AttributeSet attrs)
				{
				super(context, attrs);
				
				setWillNotDraw(false);
				}

		public MaxTextureSizeView(Context context, AttributeSet attrs, int defStyle)
				{
				super(context, attrs, defStyle);
				
				setWillNotDraw(false);
				}

		@Override
		public void onDraw(Canvas canvas)
				{
				super.onDraw(canvas);
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated()) // If this is Android 4.0 or later and the canvas is hardware accelerated
					{
					TextureLimits.maxWidth = canvas.getMaximumBitmapWidth();
					TextureLimits.maxHeight = canvas.getMaximumBitmapHeight();
					}
				
				ViewGroup parent = (ViewGroup)this.getParent(); // The parent of this view
				// The parent must be a ViewGroup. After removal the view is no longer drawn.
				parent.removeView(this); // Remove this view from the parent
				
				setWillNotDraw(true); // Skip drawing from now on
				}
		}
