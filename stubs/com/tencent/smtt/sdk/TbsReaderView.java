package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import viewerstandin.DocumentCard;

/**
 * Plain stand-in for the embedded document reader view that FileDisplayActivity adds to its
 * layout, a renderer that can't be had here. preOpen answers for the Office, PDF and text types
 * the reader is for; openFile shows the document of the bundle's "filePath" (see DocumentCard)
 * without rendering it; onStop drops it.
 */
public class TbsReaderView extends FrameLayout {

	private static final List<String> TYPES = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt",
			"pptx", "pdf", "txt");

	public interface ReaderCallback {
		void onCallBackAction(Integer actionType, Object args, Object result);
	}

	public TbsReaderView(Context context, ReaderCallback callback) {
		super(context);
	}

	public boolean preOpen(String extension, boolean download) {
		return TYPES.contains(extension.toLowerCase());
	}

	public void openFile(Bundle bundle) {
		removeAllViews();
		addView(DocumentCard.of(getContext(), new File(bundle.getString("filePath")), null));
	}

	public void onStop() {
		removeAllViews();
	}
}
