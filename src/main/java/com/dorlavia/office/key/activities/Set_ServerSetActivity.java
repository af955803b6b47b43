/*
 * Lets the user edit the server's scheme, host, port and virtual directory, and saves them only
 * after the new address answers. onCreate reads the saved values into the fields, and the radio
 * group sets the port to the standard one when the scheme is switched. On confirm the inputs are
 * checked and a GetDomainParm URL is built and passed to UpdateServerAddressTask. A non-null
 * SpVerify from DataUtils.checkServerStatu causes the scheme, address settings and SpVerify to be
 * saved, the IP configuration to be refreshed and the user to be logged out. A null result keeps
 * the old settings and shows an error.
 */
package com.dorlavia.office.key.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorlavia.office.key.R;
import com.dorlavia.office.key.base.BaseActivity;
import com.dorlavia.office.key.model.SpVerify;
import com.dorlavia.office.key.utils.AlertUtils;
import com.dorlavia.office.key.utils.Constrants;
import com.dorlavia.office.key.utils.DataUtils;
import com.dorlavia.office.key.utils.PrefUtils;
import com.dorlavia.office.key.utils.WebUtils;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Toast;

public class Set_ServerSetActivity extends BaseActivity {
	private TextView title;
	private EditText et_ipset;
	private EditText et_portset;
	private EditText et_dirset;
	private Button ipsure;
	private TextView go_back;
	private ImageView iv_ipdelete;
	private ImageView iv_portdelete;
	private ImageView iv_dirdelete;

	String ip = "";
	String port = "";
	String dir = "";

	/**
	 * Set when the field is initialised, so it is already usable in onCreate and inside the
	 * listeners and the task.
	 */
	Context mContext = this;

	private RadioGroup radio_http;
	private RadioButton rb_http;
	private RadioButton rb_https;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serverset);

		// Read before findViewById(), which copies ip, port and dir into the EditTexts; the
		// defaults come from Constrants when nothing is saved.
		ip = sp.getString("IP", Constrants.ip);
		port = sp.getString("PORT", Constrants.port);
		dir = sp.getString("VIR_DIR", Constrants.VIR_DIR);

		findViewById();
		go_back.setVisibility(View.VISIBLE);
		title.setText(R.string.tv_set_modifyserver);

		editTextListener();
		sureButtonListener();

		go_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.fragment_slide_left_enter,
						R.anim.fragment_slide_right_exit);
			}
		});
	}

	public void findViewById() {
		title = (TextView) findViewById(R.id.tv_title);
		et_ipset = (EditText) findViewById(R.id.et_ipset);
		et_ipset.setText(ip);
		et_portset = (EditText) findViewById(R.id.et_portset);
		et_portset.setText(port);
		et_dirset = (EditText) findViewById(R.id.et_dirset);
		et_dirset.setText(dir);
		go_back = (TextView) findViewById(R.id.iv_back);
		ipsure = (Button) findViewById(R.id.ipsure);
		initHttpRadio();
	}

	public void initHttpRadio() {
		radio_http = (RadioGroup) findViewById(R.id.radio_http);
		rb_http = (RadioButton) findViewById(R.id.rb_http);
		rb_https = (RadioButton) findViewById(R.id.rb_https);

		// If the stored value is neither "http" nor "https", neither button is checked here and
		// the layout's default applies.
		String cur_http = PrefUtils.getHttpOrHttps(mContext);
		if ("http".equalsIgnoreCase(cur_http)) {
			rb_http.setChecked(true);
			rb_https.setChecked(false);
		} else if ("https".equalsIgnoreCase(cur_http)) {
			rb_http.setChecked(false);
			rb_https.setChecked(true);
		}

		// Switching scheme replaces whatever port was typed: http sets 80 and https sets 443,
		// matched on the button's label text.
		radio_http
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton checkRadioButton = radio_http
								.findViewById(checkedId);
						String strHttpString = checkRadioButton.getText()
								.toString(); // http/https
						if ("http".equalsIgnoreCase(strHttpString)) {
							et_portset.setText("80");
						} else if ("https".equalsIgnoreCase(strHttpString)) {
							et_portset.setText("443");
						}
					}
				});

	}

	private void editTextListener() {
	}

	public void sureButtonListener() {
		ipsure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ip = et_ipset.getText().toString().trim();
				port = et_portset.getText().toString().trim();
				dir = et_dirset.getText().toString().trim();

				// Stays -1 when the text is not an integer, so "abc" fails the port check below.
				int portNum = -1;
				try {
					portNum = Integer.parseInt(port);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if ("".equalsIgnoreCase(ip)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.hint_et_ip_address),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Accepts 1 to 5 characters that parse to at most 65535; "8080" passes, "70000"
				// fails on value and "123456" fails on length.
				if (port.length() == 0 || port.length() > 5 || portNum > 65535
						|| portNum == -1) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.port_is_error),
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (dir.contains(" ")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.contain_space),
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				//获取当前选中的http/https
				RadioButton radioButton = (RadioButton) findViewById(radio_http.getCheckedRadioButtonId());
				// The scheme is taken from the checked button's label, so the label text becomes
				// the URL scheme.
				String str_http = radioButton.getText().toString();

				String serverPath = String.format("%s/handler/GetDomainParm.ashx", str_http
						+ "://" + ip + ":" + port + "/" + dir);

				new UpdateServerAddressTask().execute(serverPath);
			}
		});

	}

	/**
	 * Receives the full check URL as its only parameter and returns the server's SpVerify, or null
	 * when the check does not succeed.
	 */
	private class UpdateServerAddressTask extends
	AsyncTask<String, Void, SpVerify> {
		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog((FragmentActivity) mContext,
					getString(R.string.msg_wait), this, true);
		}

		@Override
		protected void onPostExecute(SpVerify result) {
			super.onPostExecute(result);
			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}
			// The scheme is read again from the radio group now, so it is whatever is checked when
			// the task finishes.
			if (result!=null) {
				//获取当前选中的http/https
				RadioButton radioButton = (RadioButton) findViewById(radio_http.getCheckedRadioButtonId());
				String str_http = radioButton.getText().toString();
				//保存http/https
				PrefUtils.setHttpOrHttps(mContext, str_http);
				
				// ip, port and dir are the trimmed values stored by the click handler before the
				// task started.
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("IP", ip);
				editor.putString("PORT", port);
				editor.putString("VIR_DIR", dir);
				editor.commit();
				// Called only after commit(), so the new IP, port and directory are already saved
				// when it runs.
				WebUtils.initIPConfig(mContext);

				PrefUtils.saveSplashSpVerify(mContext, result);

				// A successful change always ends the session here, with no confirmation dialog.
				logout();
			} else {
				Toast.makeText(mContext,
						getString(R.string.msg_connect_server_error),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected SpVerify doInBackground(String... params) {
			// Runs on the worker thread, so the network check never blocks the UI.
			return DataUtils.checkServerStatu(params[0]);
		}
	}

	/**
	 * Confirm calls logout(); cancel closes the screen with the same slide animation as the back
	 * view.
	 */
	private void popUpAlertDialog() {
		AlertDialog.Builder dailog = new AlertDialog.Builder(this);
		dailog.setTitle(getString(R.string.server_update))
				.setMessage(getString(R.string.server_login_again))
				.setPositiveButton(
						getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								logout();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								overridePendingTransition(R.anim.fragment_slide_left_enter,
										R.anim.fragment_slide_right_exit);
							}
						}).create().show();

	}

}
