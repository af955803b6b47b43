/*
 * Runs a background authorization check on request. A broadcast receiver registered in onCreate
 * listens for a settings action, and a "checkAuth" request starts a CheckAuthTask thread unless
 * one is still alive or the last start was too recent. The task logs in again with stored
 * credentials, fetches the device check status and verifies the setup.dll key count, turning each
 * failure into a CheckCorMarkStatu. handMessage maps that status to a toast and navigation posted
 * to the main thread, and clears the stored login mark. The receiver and these helpers share the
 * fields targetFile, checkThread and lastCheckTimeMillis.
 */
package com.dorlavia.office.key.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.util.Log;
import android.widget.Toast;

import com.dorlavia.office.key.R;
import com.dorlavia.office.key.activities.LoginActivity;
import com.dorlavia.office.key.activities.SplashActivity;
import com.dorlavia.office.key.activities.SystemSettingActivity;
import com.dorlavia.office.key.model.CheckCorMarkStatu;
import com.dorlavia.office.key.model.DeviceCheckStatu;
import com.dorlavia.office.key.model.SetupInfo;
import com.dorlavia.office.key.model.UserInfo;
import com.dorlavia.office.key.utils.DataUtils;
import com.dorlavia.office.key.utils.FileKeyCore;
import com.dorlavia.office.key.utils.FileUtils;
import com.dorlavia.office.key.utils.FlowActivityManager;
import com.dorlavia.office.key.utils.PrefUtils;
import com.dorlavia.office.key.utils.StringUtils;

import java.io.File;

/**
 * 背景服务检察
 */
public class CheckAuthService8 extends JobIntentService {
    private static final String TAG = CheckAuthService8.class
            .getSimpleName();
    private static final int JOB_ID = 1000;

    /**
     * JobIntentService needs the same job id for every enqueue of this class, so all callers go
     * through this helper with JOB_ID.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, CheckAuthService8.class, JOB_ID, work);
    }

    /**
     * The last started check thread, kept so a new request can see whether it is still running.
     */
    Thread checkThread;

    /**
     * Bound to the main looper in onCreate, so toasts and activity starts from the worker thread
     * run on the UI thread.
     */
    Handler mHandler;

    /**
     * Start time of the last check that actually launched a thread; 0 lets the first request
     * always pass the spacing test.
     */
    long lastCheckTimeMillis = 0;

    /**
     * Minimum gap, compared against a difference of System.currentTimeMillis values.
     */
    long checkDistanceTime = 2;

    @Override
    protected void onHandleWork(Intent intent) {
        Log.i(TAG, "======onHandleWork======");
        // Never returns, so the work (and the service) stays alive
        while (true) {}
    }

    private class CheckAuthTask implements Runnable {

        /**
         * When true, the stored offline time is checked before the network login is attempted.
         */
        boolean checkAuthTime = false;

        public CheckAuthTask(boolean checkAuthTime) {
            this.checkAuthTime = checkAuthTime;
        }

        @Override
        public void run() {
            // A cleared login mark ends the check at once with LOGIN_AUTH_ERROR, which sends the
            // user to the splash screen.
            boolean isLogin = PrefUtils.getLoginMark(getApplicationContext());
            if (!isLogin) {
                handMessage(CheckCorMarkStatu.LOGIN_AUTH_ERROR);
                return;
            }

            String[] loginStatu = PrefUtils.getLoginStatu(getApplicationContext());
            // With all four stored values empty there is nothing to log in with, so the task
            // returns without reporting any status.
            if ("".equalsIgnoreCase(loginStatu[0]) && "".equalsIgnoreCase(loginStatu[1])
                    && "".equalsIgnoreCase(loginStatu[2]) && "".equalsIgnoreCase(loginStatu[3])) {
                Log.d(TAG, "username password is null");
                return;
            }

            if (checkAuthTime) {
                Log.d(TAG, "begin check auth time in service");
                boolean checkReuslt = StringUtils.checkOfflineTime(getApplicationContext());
                if (!checkReuslt) {
                    Log.d(TAG, "offline time not arivable");
                    handMessage(CheckCorMarkStatu.CHECK_AUTH_TIME_ERROR);
                    return;
                }
            }

            // The old login result is cleared first so getSuccess below reflects only this login
            // attempt.
            UserInfo.getInstance().clearLoginStatu();
            // The third and fourth stored values are passed in swapped order relative to the
            // array.
            DataUtils.loginSystem(loginStatu[0], loginStatu[1],
                    loginStatu[3], loginStatu[2]);

            // Only "1" goes on to the device check, and "-100" reports LOGIN_AUTH_FOBIDDEN. Any
            // other result, and a null device status, ends the task silently.
            if ("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())) {
                DeviceCheckStatu deviceCheckStatu = DataUtils.searchDeviceCheckStatu();
                if (deviceCheckStatu != null) {
                    String authResult = deviceCheckStatu.authResult;
                    if ("1".equalsIgnoreCase(authResult)) {
                        // The status is saved before setup.dll is checked, so it is already stored
                        // even if the later steps fail.
                        PrefUtils.saveDeviceAuthStatu(getApplicationContext(), deviceCheckStatu);
                        File sourceCordMarkFile = new File(FileUtils.genalSetupFodule(getApplicationContext()), "setup.dll");
                        if (!sourceCordMarkFile.exists()) {
                            handMessage(CheckCorMarkStatu.SETUP_FILE_NOT_EXSIST);
                        } else {
                            SetupInfo setInfo = new SetupInfo();
                            // A return of 0 from the native reader means setInfo was filled; any
                            // other value is reported as READ_SETUP_ERROR.
                            int tmpresult = FileKeyCore.navGetSetupInfo(sourceCordMarkFile.getAbsolutePath().getBytes(), setInfo);
                            if (tmpresult == 0) {
                                boolean checkResult = StringUtils.checkCorMarkKeyCount(setInfo, deviceCheckStatu);
                                if (!checkResult) {
                                    handMessage(CheckCorMarkStatu.CHECK_CORMARK_ERROR);
                                } else {
                                    // Only this path sets the login mark to true; every failure
                                    // status below sets it to false.
                                    PrefUtils.saveLoginMark(getApplicationContext(), true);
                                }
                            } else {
                                handMessage(CheckCorMarkStatu.READ_SETUP_ERROR);
                            }
                        }
                    } else if ("0".equalsIgnoreCase(authResult)) {
                        PrefUtils.clearDeviceAuthStatu(getApplicationContext());
                        handMessage(CheckCorMarkStatu.SERVER_CHECK_NOT_PASS);
                    } else if ("2".equalsIgnoreCase(authResult)) {
                        PrefUtils.clearDeviceAuthStatu(getApplicationContext());
                        handMessage(CheckCorMarkStatu.SERVER_NO_RECORD);
                    } else {
                        // Any authResult other than "1", "0" or "2" is treated like "0": the
                        // stored device status is cleared and the check is reported as not passed.
                        PrefUtils.clearDeviceAuthStatu(getApplicationContext());
                        handMessage(CheckCorMarkStatu.SERVER_CHECK_NOT_PASS);
                    }
                }
            } else if ("-100".equalsIgnoreCase(UserInfo.getInstance().getSuccess())) {
                handMessage(CheckCorMarkStatu.LOGIN_AUTH_FOBIDDEN);
            }
        }
    }

    /**
     * Called on the check thread. Each case posts its UI work to mHandler and then clears the
     * login mark right away. The exception is CHECK_CORMARK_ERROR, which deletes setup.dll and
     * clears the mark inside the posted runnable. READ_SETUP_ERROR falls to default, so it changes
     * nothing.
     */
    private void handMessage(CheckCorMarkStatu checkMark) {
        switch (checkMark) {
            case LOGIN_AUTH_ERROR: {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_auth_error), Toast.LENGTH_LONG).show();
                        // targetFile is read when the runnable runs, so it carries whatever file
                        // the most recent broadcast stored.
                        logoutToSplash(targetFile);
                    }
                });
                PrefUtils.saveLoginMark(getApplicationContext(), false);
                break;
            }
            case LOGIN_AUTH_FOBIDDEN: {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_login_error_5), Toast.LENGTH_LONG).show();
                        logoutToSplash(targetFile);
                    }
                });
                PrefUtils.saveLoginMark(getApplicationContext(), false);
                break;
            }
            case SETUP_FILE_NOT_EXSIST: {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_auth_background_no_setup_error), Toast.LENGTH_SHORT).show();
                        closeScreenGotoLogin();
                    }
                });
                PrefUtils.saveLoginMark(getApplicationContext(), false);
                break;
            }
            case CHECK_CORMARK_ERROR: {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //delete the original setup
                        File sourceCordMarkFile = new File(FileUtils.genalSetupFodule(getApplicationContext()), "setup.dll");
                        if (sourceCordMarkFile.exists()) {
                            sourceCordMarkFile.delete();
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_auth_background_check_cormark_error), Toast.LENGTH_SHORT).show();
                        PrefUtils.saveLoginMark(getApplicationContext(), false);
                        closeScreenGotoLogin();
                    }
                });
                break;
            }
            case SERVER_CHECK_NOT_PASS: {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_login_check_error), Toast.LENGTH_SHORT).show();
                        closeScreenGotoLogin();
                    }
                });
                PrefUtils.saveLoginMark(getApplicationContext(), false);
                break;
            }
            case SERVER_NO_RECORD: {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_auth_background_no_record_error), Toast.LENGTH_SHORT).show();
                        closeScreenGotoLogin();
                    }
                });
                PrefUtils.saveLoginMark(getApplicationContext(), false);
                break;
            }
            case CHECK_AUTH_TIME_ERROR: {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_auth_time_error), Toast.LENGTH_LONG).show();
                        logoutToSplash(targetFile);
                    }
                });
                PrefUtils.saveLoginMark(getApplicationContext(), false);
                break;
            }
            default: {

                break;
            }
        }
    }

    /**
     * The kill broadcast is sent here and again inside logout, so listeners receive it twice
     * before the login screen opens.
     */
    private void closeScreenGotoLogin() {
        //发通知给其他界面的服务让其退出操作
        Intent killIntent = new Intent("com.dorlavia.mobile.office.key.killmyself");
        sendBroadcast(killIntent);
        logout();
    }

    /**
     * Set by each received broadcast and passed on to the login or splash screen as the "file"
     * extra.
     */
    File targetFile;

    /**
     * Clears user data, tells other screens to quit and opens LoginActivity.
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context. Popping all
     * activities afterwards leaves only the new login screen.
     */
    protected void logout() {
        // 清除个人信息
        UserInfo.getInstance().clearLoginStatu();
        //发通知给其他界面的服务让其退出操作
        Intent killIntent = new Intent("com.dorlavia.mobile.office.key.killmyself");
        sendBroadcast(killIntent);
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.putExtra("file",targetFile);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // FINISH ALL ACTIVITY
        FlowActivityManager.getInstance().popAllActivity();
    }

    /**
     * Same sequence as logout, but it opens SplashActivity with the file given by the caller
     * instead of the field.
     */
    protected void logoutToSplash(File file) {
        // 清除个人信息
        UserInfo.getInstance().clearLoginStatu();
        //发通知给其他界面的服务让其退出操作
        Intent killIntent = new Intent("com.dorlavia.mobile.office.key.killmyself");
        sendBroadcast(killIntent);
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.putExtra("file",file);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // FINISH ALL ACTIVITY
        FlowActivityManager.getInstance().popAllActivity();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, 1, startId);
    }

    ConnReceiver connReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "======onCreate======");
        //注册监听
        connReceiver = new ConnReceiver();
        // The receiver is created before mHandler is assigned. It runs on the main thread, so no
        // broadcast is handled before onCreate finishes.
        registerReceiver(connReceiver, new IntentFilter("com.dorlavia.mobile.office.key.authservice.setting"));
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "======onDestroy======");
        // connReceiver is non-null only if onCreate ran; it must be unregistered before the
        // service context goes away.
        if (connReceiver != null) {
            //取消监听
            unregisterReceiver(connReceiver);
        }
        super.onDestroy();

    }

    private class ConnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String tmptype = intent.getStringExtra("type");
            // Overwritten on every broadcast, even a "fowardSet" one or one with no "type", so a
            // pending handler runnable can pick up a newer file.
            targetFile = (File)intent.getSerializableExtra("file");
            boolean checkAuthTime = intent.getBooleanExtra("checkAuthTime", false);
            if (tmptype != null) {
                if ("checkAuth".equalsIgnoreCase(tmptype)) {
                    long currenttime = System.currentTimeMillis();
                    // A request passes only if strictly more than checkDistanceTime has elapsed.
                    // For example, with the last start at 1000 and checkDistanceTime 2, a request
                    // at 1002 is skipped and one at 1003 runs.
                    if (currenttime - lastCheckTimeMillis > checkDistanceTime) {
                        Log.d(TAG, "begin check auth in background");
                        if (checkThread != null && checkThread.isAlive()) {
                            Log.d(TAG, "distance time precious task not completed");
                        } else {
                            // lastCheckTimeMillis advances only when a thread really starts. A
                            // request refused because the previous thread is alive leaves the
                            // spacing window unchanged.
                            checkThread = new Thread(new CheckAuthTask(checkAuthTime));
                            checkThread.start();
                            lastCheckTimeMillis = currenttime;
                        }
                    } else {
                        Log.d(TAG, "distance time less than five minutes pass check");
                    }
                } else if ("fowardSet".equalsIgnoreCase(tmptype)) {
                    // From a receiver in a service, FLAG_ACTIVITY_NEW_TASK is needed to launch the
                    // settings screen.
                    Intent settingIntent = new Intent(getApplicationContext(), SystemSettingActivity.class);
                    settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(settingIntent);
                }
            }
        }
    }
}
