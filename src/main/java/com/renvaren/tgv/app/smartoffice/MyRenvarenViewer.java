/*
 * Extends the viewer activity: it shows a loading dialog, adds watermark overlay windows after a
 * delay, and places half-transparent "+" and "-" buttons over the viewer. The buttons zoom by
 * building a whole two-finger pinch out of MotionEvents and dispatching it to the first child of
 * viewGroup. onDestroy removes the overlays, cancels the timer and dismisses the dialog.
 */
package com.renvaren.tgv.app.smartoffice;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dorlavia.textwatermark.WaterMarkTextUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MyRenvarenViewer extends RenvarenViewer{
	
	/**
	 * Shown in onCreate and dismissed either by the timer task or by onDestroy, which also sets it
	 * to null.
	 */
	ProgressDialog dialog;
	
    /**
     * Keeps addWaterMark from adding the overlay windows twice and keeps removeWaterMark from
     * removing windows that were never added.
     */
    private boolean mIsAddedView;
    private WindowManager.LayoutParams mLayoutParams;
  	private WindowManager mManager = null;
    private View mNightView = null;
    private View mWaterMarkText = null;
    private Timer mTimer;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        dialog = ProgressDialog.show(this, null, getString(R.string.loading));
        // The watermark is added two seconds after creation. Timer runs its task on a background
        // thread, so the window work and dismiss are posted back to the UI thread. onDestroy
        // cancels it, so a viewer left sooner gets neither.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						addWaterMark();
					     dialog.dismiss();
					}
				});
			}
        }, 2000);
        
        
        // An alpha of 128 out of 255 makes each button background about half transparent, so the
        // document stays visible under it.
        Button btn_zoomIn = new Button(this);
        btn_zoomIn.setText("+");
        btn_zoomIn.getBackground().setAlpha(128);  
        btn_zoomIn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The gesture always goes to child 0 of viewGroup, which must exist when the
				// button is pressed.
				zoomIn(viewGroup.getChildAt(0));
			}
        	
        });
        Button btn_zoomOut = new Button(this);
        btn_zoomOut.setText("-");
        btn_zoomOut.getBackground().setAlpha(128);  
        btn_zoomOut.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				zoomOut(viewGroup.getChildAt(0));
			}
        	
        }); 
        
          
        // Only the screen height is used below, to center the button pair vertically.
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int w = dm.widthPixels; //屏幕宽 
        int h = dm.heightPixels; //屏幕高 
        Log.e("w,h : ", w +" "+ h);
        // The cast assumes viewGroup's parent is a FrameLayout; any other parent throws
        // ClassCastException here.
        FrameLayout fl = (FrameLayout)viewGroup.getParent();
        // 50dp serves both as the button size and as the offset from the middle. With h=1920 and
        // density 3, margin is 150, so "+" sits at top 810 and "-" at 960, meeting at the screen's
        // middle on the left edge.
        int margin = dp2px(50);
        
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(margin,margin);
        lp.setMargins(0, h / 2 - margin, 0, 0);
        btn_zoomIn.getBackground().setAlpha(128);  
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(margin,margin);
        lp1.setMargins(0, h / 2, 0, 0);
        btn_zoomOut.getBackground().setAlpha(128);  
        fl.addView(btn_zoomIn, lp);
        fl.addView(btn_zoomOut, lp1);
        
        
        // This empty full-size view is added after the buttons, so it is drawn above them and
        // fills the frame.
        View v = new View(this);
        FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        vlp.setMargins(0,0,0,0);
        fl.addView(v, vlp);
        
    } 

    @Override
    protected void onDestroy() {
        removeWaterMark();
        mTimer.cancel();
        if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
        super.onDestroy();
    }

    
	/**
	 * Passes touches straight through to the parent viewer.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return super.onTouch(v, event);
	}
	
    /**
     * Returning null means no managed dialog is created for any id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return null;
    }
    
	/**
	 * Pointer one starts at (w/3, h/3) and moves 40dp up and to the left, while pointer two stays
	 * at (2w/3, 2h/3), so the fingers spread apart. With w=1080, h=1920 and density 3, pointer one
	 * goes from 360,640 to 240,520.
	 */
	private void zoomIn(View vg)
	  {
		  DisplayMetrics dm = new DisplayMetrics();  
	        getWindowManager().getDefaultDisplay().getMetrics(dm);  
	        int w = dm.widthPixels; //屏幕宽 
	        int h = dm.heightPixels; //屏幕高 	        
	        Log.e("w,h : ", w +" "+ h);
	        
		  float oneStartx = 0, oneStarty = 0, oneEndx = 0, oneEndy = 0, twoStartx = 0, twoStarty = 0, twoEndx = 0, twoEndy = 0;
		  int margin = dp2px(40);
	      oneStartx = w/3; oneStarty = h/3; 
	      oneEndx = oneStartx - margin; oneEndy = oneStarty - margin; 
	      twoStartx = w*2/3; twoStarty = h*2/3;
	      twoEndx = twoStartx; twoEndy = twoStarty;
	      
	      twoPointTouch(vg, oneStartx, oneStarty, oneEndx, oneEndy, twoStartx, twoStarty, twoEndx, twoEndy, 30);
	      	
	  }
	/**
	 * This mirrors zoomIn, except pointer one moves 40dp down and to the right, toward the fixed
	 * pointer two, so the gap closes.
	 */
	private void zoomOut(View vg)
	  {
		  DisplayMetrics dm = new DisplayMetrics();  
	        getWindowManager().getDefaultDisplay().getMetrics(dm);  
	        int w = dm.widthPixels; //屏幕宽 
	        int h = dm.heightPixels; //屏幕高 	        
	        Log.e("w,h : ", w +" "+ h);
	        
		  float oneStartx = 0, oneStarty = 0, oneEndx = 0, oneEndy = 0, twoStartx = 0, twoStarty = 0, twoEndx = 0, twoEndy = 0;
		  int margin = dp2px(40);
	      oneStartx = w/3; oneStarty = h/3; 
	      oneEndx = oneStartx + margin; oneEndy = oneStarty + margin; 
	      twoStartx = w*2/3; twoStarty = h*2/3;
	      twoEndx = twoStartx; twoEndy = twoStarty;
	      twoPointTouch(vg, oneStartx, oneStarty, oneEndx, oneEndy, twoStartx, twoStarty, twoEndx, twoEndy, 30);
	      
	  }
	/**
	 * Dispatches DOWN, POINTER_DOWN for index 1, cntMoveEvents MOVEs, POINTER_UP and UP, all with
	 * the same downTime. dispatchTouchEvent runs synchronously, so the whole pinch plays out
	 * inside this one call with no delay between events.
	 */
	private void twoPointTouch(View vg, float xOneStart, float yOneStart, float xOneEnd, float yOneEnd, float xTwoStart, float yTwoStart, float xTwoEnd, float yTwoEnd, int cntMoveEvents){
	        long downTime = SystemClock.uptimeMillis();
	        long eventTime = SystemClock.uptimeMillis();
	        
	        MotionEvent.PointerCoords pointerCoordsOneStart = new MotionEvent.PointerCoords();
	        pointerCoordsOneStart.x = xOneStart;
	        pointerCoordsOneStart.y = yOneStart;
	        
	        MotionEvent.PointerCoords pointerCoordsTwoStart = new MotionEvent.PointerCoords();
	        pointerCoordsTwoStart.x = xTwoStart;
	        pointerCoordsTwoStart.y = yTwoStart;
	        
	        MotionEvent.PointerCoords pointerCoordsOneEnd = new MotionEvent.PointerCoords();
	        pointerCoordsOneEnd.x = xOneEnd;
	        pointerCoordsOneEnd.y = yOneEnd;
	        
	        MotionEvent.PointerCoords pointerCoordsTwoEnd = new MotionEvent.PointerCoords();
	        pointerCoordsTwoEnd.x = xTwoEnd;
	        pointerCoordsTwoEnd.y = yTwoEnd;
	        
	        // Each move advances a pointer by a fixed step: a 120px travel over 30 events gives
	        // -4px per MOVE.
	        float onesxdiv = (xOneEnd - xOneStart)/cntMoveEvents;
	        float onesydiv = (yOneEnd - yOneStart)/cntMoveEvents;
	        float twosxdiv = (xTwoEnd - xTwoStart)/cntMoveEvents;
	        float twosydiv = (yTwoEnd - yTwoStart)/cntMoveEvents;
	         
	        MotionEvent.PointerCoords pointerCoordsOneStep = new MotionEvent.PointerCoords();
	        pointerCoordsOneStep.x = xOneStart;
	        pointerCoordsOneStep.y = yOneStart;
	        
	        MotionEvent.PointerCoords pointerCoordsTwoStep = new MotionEvent.PointerCoords();
	        pointerCoordsTwoStep.x = xTwoStart;
	        pointerCoordsTwoStep.y = yTwoStart;
	         
	        // The first pointer goes down alone at its start point, as a real gesture would,
	        // before the second pointer joins.
	        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, xOneStart, yOneStart, 0);
	        vg.dispatchTouchEvent(event);
	          
	        // The pointer index is shifted into the action bits so the view knows that pointer 1
	        // is the one going down.
	        event = MotionEvent.obtain(
	        		downTime, 
	        		SystemClock.uptimeMillis(), 
	        		MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), //second pointer goes down
	                2, //two point touch
	                new int[]{0,1}, //触屏点的id
	                new MotionEvent.PointerCoords[]{pointerCoordsOneStart,pointerCoordsTwoStart}, 
	                0, 0, 0,
	                0, 0,
	                0, 0
	                );
	        Log.e("MyRenvarenViewer", "this event has " + event.getPointerCount()+",action is " + event.getAction());
	        vg.dispatchTouchEvent(event);
	          
	        // The step coordinates add up, so after the last pass they equal the end points, give
	        // or take float rounding.
	        for(int i = 0; i < cntMoveEvents; i++){
	        	pointerCoordsOneStep.x += onesxdiv;
               	pointerCoordsOneStep.y += onesydiv;
	            
                pointerCoordsTwoStep.x += twosxdiv;
                pointerCoordsTwoStep.y += twosydiv;
                eventTime = SystemClock.uptimeMillis(); 
	            
	            event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, 
	            		2,
	            		new int[]{0,1},
	            		new MotionEvent.PointerCoords[]{pointerCoordsOneStep, pointerCoordsTwoStep}, 
	            		0, 0, 0, //metaState, xPrecision, yPrecision
	            		0, 0, //deviceId, edgeFlags
	            		0, 0);
	            
	            vg.dispatchTouchEvent(event);
	        }
	        
	        // Pointer 1 lifts first, using the end coordinates, and the final UP then ends the
	        // gesture for pointer 0.
	        event = MotionEvent.obtain( 
	        		downTime,
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), //second pointer goes up
                    2,//two point touch 
                    new int[]{0,1}, 
                    new MotionEvent.PointerCoords[]{pointerCoordsOneEnd,pointerCoordsTwoEnd}, 
                    0, 0, 0, 0, 0,
                    0, 0);
	           vg.dispatchTouchEvent(event);
	        
	        event = MotionEvent.obtain(
                    downTime,
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP,
                    xOneEnd,
                    yOneEnd,
                    0);
	        vg.dispatchTouchEvent(event);
	       
	  }

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 50dp at density 2.75 gives 137.5
	 * + 0.5, truncated to 138.
	 */
	public int dp2px(float dipValue) { 
        final float scale = this.getResources().getDisplayMetrics().density; 
        return (int)(dipValue * scale + 0.5f); 
	} 
	/**
	 * Adds two separate windows with the same parameters, the inflated water_mark layout and the
	 * generated text view. The windows are neither touchable nor focusable, so input passes
	 * through to the viewer. They are translucent, centered, full width and as tall as their
	 * content.
	 */
	private void addWaterMark() {

        if (!mIsAddedView) {
            mNightView = LayoutInflater.from(this).inflate(R.layout.water_mark, null);
            mManager = getWindowManager();

            mLayoutParams = new WindowManager.LayoutParams();
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            mLayoutParams.format = PixelFormat.TRANSLUCENT;
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mLayoutParams.gravity = Gravity.CENTER;
            mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mManager.addView(mNightView, mLayoutParams);

            mWaterMarkText = WaterMarkTextUtil.setWaterMarkTextBg(this);
            mManager.addView(mWaterMarkText, mLayoutParams);
            mWaterMarkText.bringToFront();
            
            mIsAddedView = true;
        }

    }
    
    /**
     * removeViewImmediate detaches both windows synchronously; clearing the fields and the flag
     * makes a second call do nothing.
     */
    public void removeWaterMark() {
        if (mIsAddedView && null != mNightView) {
            mManager.removeViewImmediate(mNightView);
            mManager.removeViewImmediate(mWaterMarkText);
            mManager = null;
            mNightView = null;
            mWaterMarkText = null;
            mIsAddedView = false;
        }
        
    }
}
