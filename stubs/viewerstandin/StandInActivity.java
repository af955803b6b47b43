package viewerstandin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.view.View;

/**
 * Base of the plain stand-in viewer activities in stubs/ (see DocumentCard): shows the document
 * view as content and closes on "killmyself" until destroyed.
 */
public class StandInActivity extends Activity {

	private BroadcastReceiver killReceiver;

	protected void show(View document) {
		setContentView(document);
		killReceiver = DocumentCard.closeOnKill(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(killReceiver);
		super.onDestroy();
	}
}
