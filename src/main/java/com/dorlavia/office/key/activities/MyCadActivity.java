/*
 * Lays two watermark views over this activity's window through its WindowManager when the activity
 * is created, and removes them when it is destroyed. The mIsAddedView flag links the two steps:
 * adding happens only once, and removal only runs after an add, so neither step is doubled.
 */
package com.dorlavia.office.key.activities;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.dorlavia.office.key.R;
import com.dorlavia.textwatermark.WaterMarkTextUtil;

public class MyCadActivity extends Activity
{

    private static final String TAG = "MyCadActivity";

    private WindowManager mManager = null;

    private WindowManager.LayoutParams mLayoutParams;

    private View mNightView = null;

    private View mWaterMarkText = null;

    /**
     * True only while both overlay views are attached through mManager.
     */
    private boolean mIsAddedView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addWaterMark();
    }

    @Override
    protected void onDestroy()
    {
        removeWaterMark();
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    private void addWaterMark()
    {
        if (!mIsAddedView)
        {
            mNightView = LayoutInflater.from(this).inflate(
                    R.layout.water_mark, null);
            // 获取WindowManager
            mManager = getWindowManager();
            mLayoutParams = new WindowManager.LayoutParams();

            // 设置LayoutParams(全局变量）相关参数
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            mLayoutParams.format = PixelFormat.TRANSLUCENT;
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            mLayoutParams.gravity = Gravity.CENTER;
            // Full width and content height, centred in the window.
            mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            mManager.addView(mNightView, mLayoutParams);

            // The same LayoutParams instance is reused for this second view, so both views share
            // placement and flags.
            mWaterMarkText = WaterMarkTextUtil.setWaterMarkTextBg(this);

            mManager.addView(mWaterMarkText, mLayoutParams);
            mWaterMarkText.bringToFront();

            mIsAddedView = true;
        }
    }

    public void removeWaterMark()
    {
        if (mIsAddedView && mNightView != null)
        {
            // Detaches synchronously, and this runs before super.onDestroy, so the views are gone
            // before the activity's own teardown.
            mManager.removeViewImmediate(mNightView);
            mManager.removeViewImmediate(mWaterMarkText);
            // Clearing the references and the flag lets a later addWaterMark call attach fresh
            // views.
            mManager = null;
            mNightView = null;
            mWaterMarkText = null;
            mIsAddedView = false;
        }
    }

}
