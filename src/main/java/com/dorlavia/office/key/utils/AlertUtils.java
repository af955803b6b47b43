/*
 * Builds and shows the app's dialogs: a network-error prompt, a server address editor, progress
 * overlays, two update prompts and several confirm dialogs. The splash-side dialogs report the
 * user's choice by posting empty messages to a caller's Handler, while the general confirm dialogs
 * pass the caller's click listener straight to a button. Both update prompts build the same
 * download URL from Constrants, then either start DownloadRecommdAppService or open the URL in a
 * viewer, chosen by canDownloadState. Some methods check isFinishing first and skip showing the
 * dialog when the Activity is going away.
 */
package com.dorlavia.office.key.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorlavia.office.key.R;
import com.dorlavia.office.key.activities.SplashActivity;
import com.dorlavia.office.key.fragment.OverlayProgressFragment;
import com.dorlavia.office.key.service.DownloadRecommdAppService;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.EditText;

/**
 * Static helpers that build and show the app's dialogs. Handler codes (SplashActivity's message
 * codes) are sent in a fixed order per dialog, and receivers may depend on that order.
 */
public class AlertUtils {
    /**
     * Shows a network-error alert whose positive button opens system settings and whose negative
     * button ends the app's process. context must be an Activity, because the finishing check
     * below casts it, and any other Context throws ClassCastException.
     */
    public static void showNetworkState(final Context context, final Handler mHandler) {
        AlertDialog.Builder ab = new AlertDialog.Builder(context, R.style.Holo_Theme_Dialog_Alert_Light);
        ab.setTitle(context.getString(R.string.network_error));
        ab.setMessage(context.getString(R.string.network_error_reset));
        ab.setPositiveButton(context.getString(R.string.set_network), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When VersionUtils.is4x is set, the general settings screen opens; otherwise the
                // wireless settings action is used.
                if (VersionUtils.is4x) {
                    context.startActivity(new Intent("android.settings.SETTINGS"));
                } else {
                    context.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                }
                // DIALOG_DISSMISS is sent only after the settings screen has been started and this
                // dialog cancelled.
                dialog.cancel();
                mHandler.sendEmptyMessage(SplashActivity.DIALOG_DISSMISS);

            }
        });
        ab.setNegativeButton(context.getString(R.string.exit_system), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Kills the current process at once, so this path posts no handler message at all.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        // The dialog is not shown when the Activity is finishing, since its window may already be
        // gone.
        if (!((Activity) context).isFinishing()) {
            ab.create().show();
        }
    }

    /**
     * Shows a dialog for scheme, IP, port and virtual directory, prefilled from PrefUtils. OK
     * saves all four values and posts CHECK_SERVER_ARIVABLE then DIALOG_DISSMISS; Cancel posts
     * EXIT_APP.
     */
    public static void showNetworkConfig(final Context context, final Handler mHandle) {

        // The returned array must hold at least three entries, read below as index 0 IP, 1 port
        // and 2 virtual directory.
        String[] preStrings = PrefUtils.retriveIpPortConfig(context);
        final Dialog dialog = new Dialog(context, R.style.FileDesDialog);
        LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ipandportdialog, null);
        dialog.setContentView(ll);

        Button ok = dialog.findViewById(R.id.ok);
        Button cancle = dialog.findViewById(R.id.cancel);
        final RadioGroup radio_http = dialog.findViewById(R.id.radio_http);

        RadioButton rb_http = dialog.findViewById(R.id.rb_http);
        RadioButton rb_https = dialog.findViewById(R.id.rb_https);

        // If the stored scheme is neither http nor https, neither branch runs and both buttons
        // keep the state the layout gives them.
        String cur_http = PrefUtils.getHttpOrHttps(context);
        if ("http".equalsIgnoreCase(cur_http)) {
            rb_http.setChecked(true);
            rb_https.setChecked(false);
        } else if ("https".equalsIgnoreCase(cur_http)) {
            rb_http.setChecked(false);
            rb_https.setChecked(true);
        }

        final EditText ip_EditText = ll.findViewById(R.id.ip);

        ip_EditText.setText(preStrings[0]);
        final EditText port_EditText = ll.findViewById(R.id.port);
        port_EditText.setText(preStrings[1]);

        final EditText root_EditText = ll.findViewById(R.id.root);
        root_EditText.setText(preStrings[2]);

        // Registered after the initial setChecked calls, so opening the dialog keeps the saved
        // port. Later, picking a scheme overwrites the port with its default, e.g. http gives 80
        // and https gives 443, discarding any port the user typed. Matching uses the button's
        // displayed text, so the labels must read http and https.
        radio_http.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkRadioButton = radio_http.findViewById(checkedId);
                String strHttpString = checkRadioButton.getText().toString();
                if ("http".equalsIgnoreCase(strHttpString)) {

                    port_EditText.setText("80");
                } else if ("https".equalsIgnoreCase(strHttpString)) {
                    port_EditText.setText("443");
                }
            }
        });

        // Back and outside touches are both disabled, so OK and Cancel are the only ways out, and
        // each of them posts a handler message.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // A radio button must be checked here, since the scheme is taken from its label
                // text.
                RadioButton radioButton = dialog.findViewById(radio_http.getCheckedRadioButtonId());

                String str_http = radioButton.getText().toString();
                PrefUtils.setHttpOrHttps(context, str_http);

                String ip_str = ip_EditText.getText().toString();
                String port_str = port_EditText.getText().toString();
                String virString = root_EditText.getText().toString();
                // The three values are saved exactly as typed; nothing in this method checks their
                // format.
                PrefUtils.saveIpPortConfig(context, ip_str, port_str, virString);


                dialog.dismiss();
                // CHECK_SERVER_ARIVABLE is queued before DIALOG_DISSMISS, so the handler processes
                // them in that order.
                mHandle.sendEmptyMessage(SplashActivity.CHECK_SERVER_ARIVABLE);
                mHandle.sendEmptyMessage(SplashActivity.DIALOG_DISSMISS);
            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mHandle.sendEmptyMessage(SplashActivity.EXIT_APP);
            }
        });

        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows an OverlayProgressFragment for the message, attaches the task through setAsynTask, and
     * returns the fragment so the caller can later pass it to dismissProgress.
     */
    public static DialogFragment showDialog(FragmentActivity fActivity, String message, AsyncTask<?, ?, ?> asynTask, boolean isRunning) {
        FragmentTransaction ft = fActivity.getSupportFragmentManager().beginTransaction();
        OverlayProgressFragment overlayProgressFragment = OverlayProgressFragment.newInstance(message);
        overlayProgressFragment.setAsynTask(asynTask);
        // The message also serves as the fragment tag, so two overlays with the same message share
        // one tag.
        overlayProgressFragment.show(ft, message);
        return overlayProgressFragment;
    }


    /**
     * Same steps as showDialog, but returns the concrete OverlayProgressFragment type so callers
     * can use its own methods.
     */
    public static OverlayProgressFragment showOverlayDialog(FragmentActivity fActivity, String message, AsyncTask<?, ?, ?> asynTask, boolean isRunning) {
        FragmentTransaction ft = fActivity.getSupportFragmentManager().beginTransaction();
        OverlayProgressFragment overlayProgressFragment = OverlayProgressFragment.newInstance(message);
        overlayProgressFragment.setAsynTask(asynTask);
        overlayProgressFragment.show(ft, message);
        return overlayProgressFragment;
    }

    /**
     * Dismisses the fragment's dialog only when it exists and is showing; getDialog can return
     * null before the fragment has created its dialog, and the check avoids a NullPointerException
     * then.
     */
    public static void dismissProgress(DialogFragment overlayProgress) {
        Dialog _dProgress = overlayProgress.getDialog();
        if (_dProgress != null && _dProgress.isShowing()) {
            _dProgress.dismiss();
        }
    }

    /**
     * Update prompt for a running FragmentActivity. Every path through the dialog sends
     * DIALOG_DISSMISS first.
     */
    public static void showUpdateDialog(final FragmentActivity context, final Handler mHandle) {

        AlertDialog.Builder softUpdateDialog = new AlertDialog.Builder(context, R.style.Holo_Theme_Dialog_Alert_Light);
        softUpdateDialog.setTitle(context.getString(R.string.notice));
        softUpdateDialog.setMessage(context.getString(R.string.software_update));
        softUpdateDialog.setPositiveButton(context.getString(R.string.update_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mHandle.sendEmptyMessage(SplashActivity.DIALOG_DISSMISS);
                // Fills the server root into the download handler template and appends the
                // operation query, e.g. a root R gives
                // R/handler/DownLoad.ashx?operatetype=downloadandroidkeyfile.
                String url = String.format(Constrants.URLS.url_downloadapk, Constrants.ROOT_URL);
                url = url + "?" + Constrants.Params.OPERATETYPE + "=" + Constrants.Variables.OPERATE_DOWNLOAD;

                // Downloads through the app's own service only when the system download provider
                // is enabled; otherwise the URL goes to whichever app can view it.
                if (canDownloadState(context)) {
                    // The service receives the URL under the extra key download_url and must read
                    // it by that exact name.
                    Intent intent = new Intent(context, DownloadRecommdAppService.class);
                    intent.putExtra("download_url", url);
                    context.startService(intent);
                } else
                    openUrl(context, url);


            }
        });
        softUpdateDialog.setNegativeButton(context.getString(R.string.not_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                mHandle.sendEmptyMessage(SplashActivity.DIALOG_DISSMISS);
                mHandle.sendEmptyMessage(SplashActivity.LOGIN);
            }
        });
        // A back press sends the same DIALOG_DISSMISS and LOGIN as declining, so receivers cannot
        // tell the two apart.
        softUpdateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mHandle.sendEmptyMessage(SplashActivity.DIALOG_DISSMISS);
                mHandle.sendEmptyMessage(SplashActivity.LOGIN);
            }
        });
        AlertDialog dialog = softUpdateDialog.create();
        // Outside touches no longer cancel, but the back key still does and reaches the cancel
        // listener.
        dialog.setCanceledOnTouchOutside(false);
        // Uses the FragmentActivity's own isFinishing, so no cast is needed here.
        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Variant for the login screen. mHandle may be null, and declining or cancelling sends 3
     * instead of DIALOG_DISSMISS and LOGIN. The confirm path never uses mHandle.
     */
    public static void showLoginUpdateDialog(final Activity context, final Handler mHandle) {

        AlertDialog.Builder softUpdateDialog = new AlertDialog.Builder(context, R.style.Holo_Theme_Dialog_Alert_Light);
        softUpdateDialog.setTitle(context.getString(R.string.notice));
        softUpdateDialog.setMessage(context.getString(R.string.software_update));
        softUpdateDialog.setPositiveButton(context.getString(R.string.update_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Builds the same URL and makes the same service-or-viewer choice as
                // showUpdateDialog.
                String url = String.format(Constrants.URLS.url_downloadapk, Constrants.ROOT_URL);
                url = url + "?" + Constrants.Params.OPERATETYPE + "=" + Constrants.Variables.OPERATE_DOWNLOAD;

                if (canDownloadState(context)) {
                    Intent intent = new Intent(context, DownloadRecommdAppService.class);
                    intent.putExtra("download_url", url);
                    context.startService(intent);
                } else
                    openUrl(context, url);


            }
        });
        softUpdateDialog.setNegativeButton(context.getString(R.string.not_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Posts the raw code 3 rather than a SplashActivity constant, so the receiving
                // handler must switch on 3.
                if (mHandle != null)
                    mHandle.sendEmptyMessage(3);
            }
        });
        softUpdateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (mHandle != null)
                    mHandle.sendEmptyMessage(3);

            }
        });
        AlertDialog dialog = softUpdateDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        // Unlike showUpdateDialog, this shows the dialog without an isFinishing check.
        dialog.show();
    }


    /**
     * Confirm and cancel prompt: the caller's listener runs only for Confirm. Cancel has a null
     * listener, so it just closes the dialog, and back also closes it because the dialog stays
     * cancelable.
     */
    public static void showAlertDialog(FragmentActivity context, String message, DialogInterface.OnClickListener onclickListener) {
        AlertDialog.Builder softUpdateDialog = new AlertDialog.Builder(context, R.style.Holo_Theme_Dialog_Alert_Light);
        softUpdateDialog.setTitle(context.getString(R.string.notice));
        softUpdateDialog.setMessage(message);
        softUpdateDialog.setPositiveButton(context.getString(R.string.confirm), onclickListener);
        softUpdateDialog.setNegativeButton(context.getString(R.string.cancel), null);
        AlertDialog dialog = softUpdateDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * Single-button notice; the back key still dismisses it without calling the listener.
     */
    public static void showConfirmAlertDialog(FragmentActivity context, String message, DialogInterface.OnClickListener onclickListener) {
        AlertDialog.Builder build = new AlertDialog.Builder(context, R.style.Holo_Theme_Dialog_Alert_Light);
        build.setTitle(context.getString(R.string.notice));
        build.setMessage(message);
        build.setPositiveButton(context.getString(R.string.confirm),onclickListener);
        AlertDialog dialog = build.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    
    /**
     * Same layout as showAlertDialog, but the positive button carries the msg_login_check_send
     * label.
     */
    public static void showApplyCheckAlertDialog(FragmentActivity context, String message, DialogInterface.OnClickListener onclickListener) {
        AlertDialog.Builder build = new AlertDialog.Builder(context, R.style.Holo_Theme_Dialog_Alert_Light);
        build.setTitle(context.getString(R.string.notice));
        build.setMessage(message);
        build.setPositiveButton(context.getString(R.string.msg_login_check_send),onclickListener);
        build.setNegativeButton(context.getString(R.string.cancel), null);
        AlertDialog dialog = build.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds exactly the same dialog as showAlertDialog: notice title, Confirm with the listener,
     * Cancel with none.
     */
    public static void showFinishFlowAlertDialog(FragmentActivity context, String message, DialogInterface.OnClickListener onclickListener) {
        AlertDialog.Builder softUpdateDialog = new AlertDialog.Builder(context, R.style.Holo_Theme_Dialog_Alert_Light);
        softUpdateDialog.setTitle(context.getString(R.string.notice));
        softUpdateDialog.setMessage(message);
        softUpdateDialog.setPositiveButton(context.getString(R.string.confirm), onclickListener);
        softUpdateDialog.setNegativeButton(context.getString(R.string.cancel), null);
        AlertDialog dialog = softUpdateDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same as showFinishFlowAlertDialog, with yes and no labels on the two buttons.
     */
    public static void showFinishFlowAlertDialogYesOrNo(FragmentActivity context, String message, DialogInterface.OnClickListener onclickListener) {
        AlertDialog.Builder softUpdateDialog = new AlertDialog.Builder(context, R.style.Holo_Theme_Dialog_Alert_Light);
        softUpdateDialog.setTitle(context.getString(R.string.notice));
        softUpdateDialog.setMessage(message);
        softUpdateDialog.setPositiveButton(context.getString(R.string.tv_yes), onclickListener);
        softUpdateDialog.setNegativeButton(context.getString(R.string.tv_no), null);
        AlertDialog dialog = softUpdateDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Neither back nor an outside touch dismisses this dialog, so the user must pick re-login or
     * exit, each running its caller-supplied listener; a null listener just closes the dialog.
     */
    public static void showTimeoutAlertDialog(FragmentActivity context, String message, DialogInterface.OnClickListener onclickListener, DialogInterface.OnClickListener nagetiveClick) {
        AlertDialog.Builder softUpdateDialog = new AlertDialog.Builder(context, R.style.Holo_Theme_Dialog_Alert_Light);
        softUpdateDialog.setTitle(context.getString(R.string.notice));
        softUpdateDialog.setMessage(message);
        softUpdateDialog.setPositiveButton(context.getString(R.string.msg_application_re_login), onclickListener);
        softUpdateDialog.setNegativeButton(context.getString(R.string.msg_application_exit), nagetiveClick);
        AlertDialog dialog = softUpdateDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Reports whether the system download provider package is enabled: any of the three disabled
     * states gives false, while the default and enabled states give true.
     */
    @SuppressWarnings("deprecation")
    private static boolean canDownloadState(Context ctx) {
        // If the package is not installed, getApplicationEnabledSetting throws
        // IllegalArgumentException, which is caught and also yields false.
        try {
            int state = ctx.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Starts an ACTION_VIEW intent for the parsed path; if no app can handle it, startActivity
     * throws ActivityNotFoundException, which reaches the caller.
     */
    public static void openUrl(Context mContext, String path) {
        Uri uri = Uri.parse(path);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(it);
    }

}
