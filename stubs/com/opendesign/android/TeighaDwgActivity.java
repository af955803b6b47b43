package com.opendesign.android;

import android.content.BroadcastReceiver;
import android.os.Bundle;

import com.dorlavia.office.key.activities.MyCadActivity;

import java.io.File;

import viewerstandin.DocumentCard;

/**
 * Plain stand-in for the DWG viewer, part of a CAD system that can't be had here. It is the CAD
 * viewer that the app's MyCadActivity (watermark windows, no content of its own) is the base of.
 * CheckUserAuthActivity starts it with the drawing's path in the extra "file" and the source
 * file's name in "sourceFile". It does not render: it shows that document (see DocumentCard)
 * and closes on "killmyself".
 */
public class TeighaDwgActivity extends MyCadActivity {

	private BroadcastReceiver killReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(DocumentCard.of(this, new File(getIntent().getStringExtra("file")),
				getIntent().getStringExtra("sourceFile")));
		killReceiver = DocumentCard.closeOnKill(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(killReceiver);
		super.onDestroy();
	}
}
