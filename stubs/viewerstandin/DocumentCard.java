package viewerstandin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * Shared part of the plain stand-ins in stubs/ for the document viewers and renderers the app
 * hands files to, which can't be had here. A stand-in does not render: it shows the document it
 * was handed (its name, path, size and type, read without a renderer) so that a run can see that
 * the right file reached the right viewer, and it closes on the broadcast the app sends to close
 * its viewers (BaseActivity.closeMupdfActivity and the auth services). Callers unregister the
 * receiver that closeOnKill returns in their onDestroy.
 */
public final class DocumentCard {

	public static final String KILLMYSELF = "com.dorlavia.mobile.office.key.killmyself";

	private DocumentCard() {
	}

	/** name is the source file's name as the app passes it; null means the file's own name. */
	public static View of(Context context, File file, String name) {
		LinearLayout card = new LinearLayout(context);
		card.setOrientation(LinearLayout.VERTICAL);
		card.setPadding(24, 24, 24, 24);
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		String[] lines = { name != null ? name : file.getName(), file.getPath(),
				file.isFile() ? file.length() + " bytes" : "not found",
				mime != null ? mime : ext.toUpperCase() };
		for (String line : lines) {
			TextView text = new TextView(context);
			text.setText(line);
			card.addView(text);
		}
		return card;
	}

	public static BroadcastReceiver closeOnKill(final Activity activity) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				activity.finish();
			}
		};
		IntentFilter filter = new IntentFilter(KILLMYSELF);
		if (Build.VERSION.SDK_INT >= 33) {
			activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
		return receiver;
	}
}
