package com.tiffviewer;

import android.os.Bundle;

import java.io.File;

import viewerstandin.DocumentCard;
import viewerstandin.StandInActivity;

/**
 * Plain stand-in for the TIFF viewer, a renderer that can't be had here. CheckUserAuthActivity
 * starts it with the TIFF as data URI and the source file's name in the extra "sourceFile".
 * It does not render: it shows that document (see DocumentCard) and closes on "killmyself".
 */
public class TiffImageViewer extends StandInActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show(DocumentCard.of(this, new File(getIntent().getData().getPath()),
				getIntent().getStringExtra("sourceFile")));
	}
}
