/*
 * Captures the largest bitmap width and height of the hardware-accelerated canvas into the shared
 * TextureLimits fields on the layout's first draw, then turns its own drawing off.
 */
package com.PririNor.Offline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class MaxTextureSizeLinearLayout extends LinearLayout
		{
		public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs)
				{
				super(context, attrs);
				
				// LinearLayout skips onDraw by default, so the flag is cleared to let the first
				// pass run and record the limits.
				setWillNotDraw(false);
				}
		
		public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle)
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
				
				// One capture is enough, so later passes are asked to skip onDraw.
				setWillNotDraw(true); // Skip drawing from now on
				}
		}
