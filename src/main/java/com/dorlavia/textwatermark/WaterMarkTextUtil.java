/*
 * Draws text as a faint diagonal watermark and lays it over an activity. The text is held in one
 * static field, so setWaterMarkText must run before addWaterMarkTextView to show anything but an
 * empty string. drawTextToBitmap renders the text onto a 360x360 transparent bitmap, caches it in
 * ACache keyed by the text, and wraps it in a repeating drawable. setWaterMarkTextBg puts that
 * drawable behind a full-size view, and addWaterMarkTextView inserts the view into the activity's
 * content root.
 */
package com.dorlavia.textwatermark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

public class WaterMarkTextUtil {

	private static String waterMarkText =new String("");
	
	public static void setWaterMarkText(String text){
		
		waterMarkText=text;
	}
	
	public static String getWaterMarkText(){
		
		
		return waterMarkText;
	}
	public static void addWaterMarkTextView(Context gContext){
  		
  		// The context must be an Activity; any other Context throws ClassCastException here.
  		ViewGroup rootView=((Activity)gContext).findViewById(android.R.id.content); 
  		View v=setWaterMarkTextBg(gContext);
  		rootView.addView(v,0);
  		// The view is inserted at index 0 and then raised, so it ends up drawn above the existing
  		// content.
  		v.bringToFront();
  		rootView.requestLayout();
  		rootView.invalidate();
  	}
	
    public static View setWaterMarkTextBg(Context gContext) {

		
		 View view = new View(gContext);
		 view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		 view.setBackgroundDrawable(drawTextToBitmap(gContext,waterMarkText));
		
		return view;
	}

	public static BitmapDrawable drawTextToBitmap(Context gContext, String gText) {
		
		BitmapDrawable bitmapDrawable=null;

		try {
			int bitmapWidth = 360;
			int bitmapHeight = 360;

			Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.alpha(0));

			Paint paint = new Paint();
			paint.setColor(Color.GRAY);
			// An alpha of 30 out of 255 keeps the gray text faint.
			paint.setAlpha(30);

			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(80);
			
			Path path = new Path();
			// The baseline runs from (60, 340) up to (360, 0), so the text slants upward across
			// the tile, pushed 20 px off the path.
			path.moveTo(bitmapWidth/6, bitmapHeight-20);
			path.lineTo(bitmapWidth, 0);

			canvas.drawTextOnPath(gText, path, 0,20, paint);

			canvas.save(Canvas.ALL_SAVE_FLAG);
			// Canvas.ALL_SAVE_FLAG表示保存全部数据:层 矩阵,画布大小等
			canvas.restore();
			// The cache key is the watermark text itself, so the same text overwrites its earlier
			// entry.
			ACache.get(gContext).put(gText, bitmap);// 本地缓存

			bitmapDrawable = new BitmapDrawable(bitmap);
			// Repeating in both directions tiles the 360x360 image across the whole view.
			bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			bitmapDrawable.setDither(true);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure null is returned, and the view then has no background.
			bitmapDrawable = null;
		}
		return bitmapDrawable;
	}
	
}
