/*
 * Opens an OFD document in an OFDView, with a title bar showing the source file's name and a back
 * button that finishes the activity. The file comes from the Intent's data URI. If the view has no
 * document yet, it is loaded through fromFile's builder starting at page 0, with vertical swiping
 * and scaling turned on. Otherwise the view is reloaded with those same three settings. A settings
 * button is wired to open SystemSettingActivity but is set invisible.
 */
package com.dorlavia.office.key.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.interfaces.OnErrorListener;
import com.dorlavia.office.key.R;
import com.dorlavia.office.key.base.BaseActivity;
import com.dorlavia.textwatermark.WaterMarkTextUtil;

import java.io.File;

public class OfdActivity extends BaseActivity implements View.OnClickListener{
    /**
     * This activity itself, used for the settings Intent and the watermark call.
     */
    Context mContext = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ofd);
        OFDView ofdView = (OFDView) findViewById(R.id.ofdview);

        TextView iv_back = (TextView) findViewById(R.id.iv_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView iv_set = (TextView) findViewById(R.id.iv_set);
        // While INVISIBLE the button receives no taps, so its listener only takes effect if the
        // button is shown again.
        iv_set.setVisibility(View.INVISIBLE);
        iv_set.setOnClickListener(this);

        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Uri uri =getIntent().getData();
        // Here "sourceFile" must be a serializable File; if the extra is absent, getName throws
        // and onCreate fails.
        File sourceFile =(File) getIntent().getSerializableExtra("sourceFile");
        tv_title.setText(sourceFile.getName());
        if (null != uri) {
            File ofdFile = new File(uri.getPath());
            if (null != ofdFile) {
                // One set of values feeds both the first load and the reload, so both paths open
                // the document the same way.
                int page = 0;
                Boolean swipeVertical = true;
                Boolean enabledScale = true;
                if (ofdView.getDocument() == null) {
                    ofdView.fromFile(ofdFile, null)
                            .defaultPage(page)
                            .swipeVertical(swipeVertical)
                            .enabledScale(enabledScale)
                            .onError(new OnErrorListener() {
                            @Override
                            public void onError(Throwable t) {
                                // Load errors are only logged under the tag "OfdActivity"; the
                                // activity is not closed.
                                Log.i("OfdActivity", "Ofd文档打开失败");
                            }
                        }).load();
                } else {
                    ofdView.reload(page, swipeVertical, enabledScale);
                }
            }
        }

        WaterMarkTextUtil.addWaterMarkTextView(mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_set:
                // Reached only through iv_set, the one view given this listener; the back button
                // uses its own anonymous listener.
                Intent intent = new Intent(mContext,SystemSettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration()
                .orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int orientation = getResources().getConfiguration().orientation;
        }
        if (newConfig.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO) {
            int hardKeyboardHidden = newConfig.hardKeyboardHidden;
        }
    }
}
