/*
 * Shows only the path and name; MuPDF's activity renders the PDF.
 */
package com.artifex.mupdfdemo;

import android.os.Bundle;

import java.io.File;

import viewerstandin.DocumentCard;
import viewerstandin.StandInActivity;

/**
 * Plain stand-in for the PDF viewer, a renderer that can't be had here. CheckUserAuthActivity
 * starts it with ACTION_VIEW, the PDF as data URI and the source file's name in the extra "name".
 * It does not render: it shows that document (see DocumentCard) and closes on "killmyself".
 */
public class MuPDFActivity extends StandInActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show(DocumentCard.of(this, new File(getIntent().getData().getPath()),
				getIntent().getStringExtra("name")));
	}
}
