package com.renvaren.tgv.app.smartoffice;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

import viewerstandin.DocumentCard;
import viewerstandin.StandInActivity;

/**
 * Plain stand-in for the Office document renderer, which can't be had here; the app's
 * MyRenvarenViewer extends it and CheckUserAuthActivity starts that with ACTION_VIEW and the
 * document's data URI and MIME type. It does not render: viewGroup, inside a FrameLayout, holds
 * as child 0 the document view, which shows that document (see DocumentCard) and passes its
 * touches to onTouch. It closes on "killmyself".
 */
public class RenvarenViewer extends StandInActivity implements View.OnTouchListener {

	protected ViewGroup viewGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View document = DocumentCard.of(this, new File(getIntent().getData().getPath()), null);
		document.setOnTouchListener(this);
		viewGroup = new FrameLayout(this);
		viewGroup.addView(document);
		FrameLayout frame = new FrameLayout(this);
		frame.addView(viewGroup);
		show(frame);
	}

	/** Nothing is rendered, so there is nothing to pan or zoom: touches are left unconsumed. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
