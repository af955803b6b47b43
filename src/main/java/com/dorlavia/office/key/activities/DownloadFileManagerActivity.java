/*
 * Lists the signed-in user's download folder on external storage and lets the user browse folders,
 * open files, encrypt or decrypt one file at a time in place, and delete checked rows in edit
 * mode. The fill method rebuilds the list adapter from a directory, and every navigation, refresh
 * and delete goes back through it or replaces the adapter. Folder depth and the saved scroll row
 * per depth live in level and levelIndexMap, which must change before fill runs so the right row
 * is restored. Encryption state comes from FileKeyCore, where a result of 0 means encrypted.
 * Background tasks update one row's flag instead of reloading the folder.
 */
package com.dorlavia.office.key.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.dorlavia.office.key.R;
import com.dorlavia.office.key.adapter.DownloadAdapter;
import com.dorlavia.office.key.base.BaseActivity;
import com.dorlavia.office.key.model.Option;
import com.dorlavia.office.key.service.CheckAuthService;
import com.dorlavia.office.key.utils.AlertUtils;
import com.dorlavia.office.key.utils.CompratorFileByLastModified;
import com.dorlavia.office.key.utils.Constrants;
import com.dorlavia.office.key.utils.FileKeyCore;
import com.dorlavia.office.key.utils.FileUtils;
import com.dorlavia.office.key.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class DownloadFileManagerActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,OnRefreshListener,AdapterView.OnItemLongClickListener {
    /**
     * Directory shown now; it changes only together with a fill call.
     */
    private File currentDir;
    private ListView lv_attachements;
    private DownloadAdapter adapter;
    private LinearLayout ll_edit_view;
    private TextView bt_edit;
    /**
     * Static, so the press-twice-to-exit window is shared by every instance of this activity.
     */
    private static boolean isExit = false;
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Depth below the starting folder: it goes up by one when a folder is opened and down by one
     * when going back up.
     */
    private int level = 0;
    /**
     * First visible row saved for each depth. A depth with no entry reads as 0, so that folder
     * opens at the top.
     */
    private SparseIntArray levelIndexMap = new SparseIntArray();
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_flow_download_manager);
        initActionBar();
        initViews();

        // Without mounted external storage nothing can be listed, so the screen shows a toast and
        // closes.
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment
                .getExternalStorageState())) {
            // An empty login name is still passed on to build the download folder path.
            String userName = sp.getString("loginname", "");

            currentDir = new File(FileUtils.getDownloadFileFodule(userName));
            if(!currentDir.exists()){
                currentDir.mkdirs();
            }
            // The root depth starts at row 0 before the first fill reads the map.
            levelIndexMap.put(level, 0);
            fill(currentDir);
            new CheckUpdateTask() {
            }.execute();

        } else {
            Toast.makeText(mContext, getString(R.string.sd), Toast.LENGTH_SHORT)
                    .show();
            finish();
        }
    }

    /**
     * Puts a custom title bar in the action bar, with a settings button and an edit toggle, and
     * attaches pull-to-refresh with this activity as listener.
     */
    private void initActionBar() {
        LayoutInflater inflator = this
                .getLayoutInflater();
        View v = inflator.inflate(R.layout.layout_title_bar, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        TextView tv_title = v.findViewById(R.id.tv_title);
        // The trial flag only chooses which app-name string appears as the title.
        if (Constrants.isTrialVersion) {
            tv_title.setText(getString(R.string.app_name_trial_version));
        } else {

            tv_title.setText(getString(R.string.app_name));
        }
        TextView iv_set = v.findViewById(R.id.iv_set);
        iv_set.setVisibility(View.VISIBLE);
        iv_set.setOnClickListener(this);
        bt_edit = v.findViewById(R.id.bt_edit);
        bt_edit.setVisibility(View.VISIBLE);
        bt_edit.setOnClickListener(this);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(v, params);
        // The pull-to-refresh layout is found here, so this method must run after setContentView.
        mPullToRefreshLayout = (PullToRefreshLayout)findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(this)
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 启动检查授权时间的服务
        startService();
        sendAuthCheckBroad();
    }

    private void initViews() {
        lv_attachements = (ListView) findViewById(R.id.lv_attachements);
        lv_attachements.setOnItemClickListener(this);
        lv_attachements.setOnItemLongClickListener(this);
        ll_edit_view = (LinearLayout) findViewById(R.id.ll_edit_view);
        Button bt_choose_all = (Button) findViewById(R.id.bt_choose_all);
        bt_choose_all.setOnClickListener(this);
        Button bt_cancel_all = (Button) findViewById(R.id.bt_cancel_all);
        bt_cancel_all.setOnClickListener(this);
        Button bt_delete = (Button) findViewById(R.id.bt_delete);
        bt_delete.setOnClickListener(this);
        Button bt_delete_all = (Button) findViewById(R.id.bt_delete_all);
        bt_delete_all.setOnClickListener(this);
    }

    /**
     * Sleeps one second on a worker thread, then sends the auth-check broadcast from the UI
     * thread. An interrupt only logs and sends nothing.
     */
    private void sendAuthCheckBroad() {

        new Thread() {
            @Override
            public void run() {

                try {
                    Thread.sleep(1000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(
                                    "com.dorlavia.mobile.office.key.authservice.setting");
                            i.putExtra("type", "checkAuth");
                            i.putExtra("checkAuthTime", true);
                            sendBroadcast(i);
                        }
                    });

                } catch (InterruptedException e1) {

                    e1.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * 开启检查授权时间的服务
     */
    private void startService() {
        Intent authIntent = new Intent(this, CheckAuthService.class);
        startService(authIntent);
    }

    /**
     * Builds the rows for one directory: visible folders sorted by their natural order, then
     * visible files sorted by CompratorFileByLastModified, plus a ".." row on top when there is a
     * parent. It then restores the scroll row saved for the current level.
     */
    private void fill(File f) {
        File[] dirs = f.listFiles();
        List<Option> dir = new ArrayList<Option>();
        List<Option> fls = new ArrayList<Option>();

        try {
            // Any exception thrown while reading entries is logged, and the rows gathered so far
            // are still shown.
            for (File ff : dirs) {
                if (ff.isDirectory() && !ff.isHidden()) {
                    dir.add(new Option(ff.getName(), getString(R.string.folder),
                            ff.getAbsolutePath(), true, false));
                } else {
                    if (!ff.isHidden()) {

                        // The native check is given the absolute path as bytes. Its result picks
                        // which of the two Option constructors below marks the row as encrypted.
                        int isEncrypt = FileKeyCore.navExtIntIsFileEncrypt(ff.getAbsolutePath().getBytes());
                        switch (isEncrypt) {
                            case 0://已加密
                                fls.add(new Option(ff.getName(),
                                        StringUtils.calculateFileSize(ff.length()),
                                        ff.getAbsolutePath(), false, false, false, true,
                                        StringUtils.transfromFileTime(ff.lastModified())));

                                break;
                            default://未加密
                                fls.add(new Option(ff.getName(),
                                        StringUtils.calculateFileSize(ff.length()),
                                        ff.getAbsolutePath(), false, false, false, false,
                                        StringUtils.transfromFileTime(ff.lastModified())));

                                break;
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(dir);
        Collections.sort(fls, new CompratorFileByLastModified());
        // Folders always come before files, whatever the two sort orders are.
        dir.addAll(fls);
        // Only the folder name is compared with the external storage root's name. A folder with
        // that name gets no ".." row, and pressBack also stops there.
        if (!f.getName().equalsIgnoreCase(
                Environment.getExternalStorageDirectory().getName())) {
            if (f.getParentFile() != null) {
                dir.add(0, new Option("..", getString(R.string.parentDirectory),
                        f.getParent(), false, true));
            }
        }
        adapter = new DownloadAdapter(mContext,
                R.layout.item_flow_set_download_attachement, dir);
        lv_attachements.setAdapter(adapter);
        // For example, scrolled to row 12 at level 0, opening a folder stores {0:12}. Coming back,
        // pressBack refills at level 0 and selects 12.
        Integer selectIndex = levelIndexMap.get(level);
        if(selectIndex!=null){
            lv_attachements.setSelection(selectIndex);
        }else{
            lv_attachements.setSelection(0);
        }

    }


    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                pressBack();
                break;

            case R.id.iv_set:
                enterSet();
                break;

            case R.id.bt_choose_all:
                adapter.setAllChecked();
                break;

            case R.id.bt_cancel_all:
                adapter.setCancelAllChecked();
                break;

            case R.id.bt_delete_all:
                adapter.setAllChecked();
                // falls through to Delete: the same confirmation and deletion for every row
            case R.id.bt_delete:
                // Delete acts only if at least one row is checked; otherwise a toast asks the user
                // to choose files.
                boolean deleteFlag = false;
                List<Option> options = adapter.getAllFiles();
                for (Option option : options) {
                    if (option.isChecked()) {
                        deleteFlag = true;
                        break;
                    }
                }
                if (!deleteFlag) {
                    Toast.makeText(mContext, getString(R.string.msg_choose_file_delete), Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertUtils.showAlertDialog((FragmentActivity) mContext, getString(R.string.tv_flow_delete_flow_confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After confirmation, checked rows are deleted from disk and the
                                // others become a new adapter. showCheck keeps the new list in
                                // edit mode, which matches the edit bar that is still visible.
                                List<Option> options = adapter.getAllFiles();
                                List<Option> dr = new ArrayList<Option>();
                                for (Option option : options) {
                                    if (option.isChecked()) {
                                        FileUtils.deleteFile(new File(option.getPath()));
                                    } else {
                                        dr.add(option);
                                    }}
                                lv_attachements.setAdapter(adapter = new DownloadAdapter(mContext,
                                        R.layout.item_flow_set_download_attachement, dr));
                                adapter.showCheck();
                            }
                        });
                break;
            case R.id.bt_edit:
                // Toggles edit mode: the button text, the edit bar and the adapter's checkboxes
                // are switched together.
                if (ll_edit_view.getVisibility() == View.VISIBLE) {
                    bt_edit.setText(getString(R.string.edit));
                    ll_edit_view.setVisibility(View.GONE);
                    adapter.hideCheck();
                } else {
                    bt_edit.setText(getString(R.string.done));
                    ll_edit_view.setVisibility(View.VISIBLE);
                    adapter.showCheck();
                }
                break;

        }
    }

    public void enterSet() {

        Intent intent = new Intent(mContext, SystemSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fragment_slide_right_enter,
                R.anim.fragment_slide_left_exit);

    }

    /**
     * The first press shows a toast and opens a 2000 ms window, and a second press inside that
     * window finishes. The timer cancels itself so its thread ends.
     */
    @Override
    public void onBackPressed() {

        if (!isExit) {
            isExit = true;
            Toast.makeText(this, getString(R.string.moreexit),
                    Toast.LENGTH_SHORT).show();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    isExit = false;
                    timer.cancel();
                }
            }, 2000);
        } else {
            finish();
        }
    }

    /**
     * Back is handled in priority order: first leave edit mode, then go up one folder unless at
     * the root-named folder or a parentless one, then use the same double-press exit as
     * onBackPressed.
     */
    public void pressBack() {
        if (null != adapter && adapter.getEditStatu()) {

            bt_edit.setText(getString(R.string.edit));
            ll_edit_view.setVisibility(View.GONE);
            adapter.hideCheck();

        } else if (!currentDir.getName().equals(
                Environment.getExternalStorageDirectory().getName())
                && currentDir.getParentFile() != null) {
            currentDir = currentDir.getParentFile();
            // Level goes down before fill, so fill reads the scroll row saved for the parent's
            // depth.
            level--;
            fill(currentDir);
        } else if (!isExit) {
            isExit = true;
            Toast.makeText(this, getString(R.string.moreexit),
                    Toast.LENGTH_SHORT).show();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    timer.cancel();
                }
            }, 2000);
        } else {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // In edit mode a tap toggles the row's checkbox and the matching Option's checked flag
        // together. An unchecked box is checked only when visible, so rows with a hidden box can't
        // be selected.
        if (null != adapter && adapter.getEditStatu()) {

            View v = adapter.getView(position, view, parent);
            CheckBox cb_checed = v.findViewById(R.id.cb_checed);

            if (cb_checed.isChecked()) {

                cb_checed.setChecked(false);
                adapter.getAllFiles().get(position).setChecked(false);
            } else if (cb_checed.getVisibility() == View.VISIBLE) {

                cb_checed.setChecked(true);
                adapter.getAllFiles().get(position).setChecked(true);
            }

        } else {
            Option o = adapter.getItem(position);

            if (o.isFolder() || o.isParent()) {
                // The ".." row built in fill carries the parentDirectory string as its data, which
                // is how it is told apart from real folders here.
                if (o.getData().equalsIgnoreCase(
                        mContext.getString(R.string.parentDirectory))) {
                    pressBack();
                } else {
                	// Saves the current scroll row, then clears any stale entry for the new depth,
                	// so the opened folder starts at row 0.
                	levelIndexMap.put(level, lv_attachements.getFirstVisiblePosition());
                	level++;
                	levelIndexMap.delete(level);
                    currentDir = new File(o.getPath());
                    fill(currentDir);
                }

            } else {
                // Rows marked encrypted always go through openFile, whatever their extension.
                if (o.isEncrypt()) {
                    openFile(new File(o.getPath()));
                } else {
                    String extension = o.getName();
                    File f = new File(o.getPath());

                    // The extension is the text after the last dot: "a.b.PDF" gives "PDF", matched
                    // ignoring case. Names without a dot show an error toast.
                    if (!"".equalsIgnoreCase(extension) && extension.contains(".")) {
                        extension = extension.substring(extension.lastIndexOf(".") + 1,
                                extension.length());
                        if (extension.equalsIgnoreCase("iva")
                                || extension.equalsIgnoreCase("ivp")
                                || extension.equalsIgnoreCase("pdf")
                                || extension.equalsIgnoreCase("jpg")
                                || extension.equalsIgnoreCase("jpeg")
                                || extension.equalsIgnoreCase("png")
                                || extension.equalsIgnoreCase("gif")
                                || extension.equalsIgnoreCase("bmp")
                                || extension.equalsIgnoreCase("doc")
                                || extension.equalsIgnoreCase("docx")
                                || extension.equalsIgnoreCase("xls")
                                || extension.equalsIgnoreCase("xlsx")
                                || extension.equalsIgnoreCase("ppt")
                                || extension.equalsIgnoreCase("pptx")
                                || extension.equalsIgnoreCase("tif")
                                || extension.equalsIgnoreCase("tiff")
                                || extension.equalsIgnoreCase("dwg")) {
                            openFile(f);
                            return;
                        }
                        // A zip is unpacked into a folder named after the file's prefix under the
                        // user's zip folder. Here a missing login name falls back to "temp", not
                        // the empty string used in onCreate. Any earlier copy is deleted first,
                        // with a 200 ms pause, and unpacking runs on the UI thread before
                        // ZipFileActivity opens.
                        if (extension.equalsIgnoreCase("zip")) {

                            String zipPathName = FileUtils.getFilePrefix(o.getName());
                            String user_Name = sp.getString(
                                    "loginname", "temp");
                            String unZipPath = FileUtils.getZipFileFodule(user_Name)
                                    + "/" + zipPathName;
                            File f2 = new File(unZipPath);
                            if (f2.exists()) {
                                FileUtils.deleteFile(f2);
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            f2.mkdirs();
                            FileUtils.unZipFile(o.getPath(), unZipPath);
                            Intent intent = new Intent(mContext, ZipFileActivity.class);

                            intent.putExtra("unZipFile", new File(unZipPath));
                            // 跳转刚刚解压出来的目录
                            enterActivityWithoutFinish(intent);
                            return;
                        }
                        // Other extensions are passed to FileUtils.openFile together with the
                        // parsed extension.
                        FileUtils.openFile(mContext, f, extension);
                    } else {
                        Toast.makeText(mContext, getString(R.string.msg_flow_download_open_file_error),
                                Toast.LENGTH_SHORT).show();
                    }

                }
            }

        }
    }

    /**
     * 打开文件
     */
    private void openFile(File f) {
        // Every file opened this way goes through CheckUserAuthActivity as an ACTION_VIEW intent
        // with a file URI.
        Uri uri = Uri.fromFile(f);
        Intent intent = new Intent(this, CheckUserAuthActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long press does something only outside edit mode and only on file rows. For folders,
        // ".." and edit mode it returns false.
        if (!adapter.getEditStatu()) {
            final Option o = adapter.getItem(position);
            if (o.isFolder() || o.isParent()) {
            } else {

                // The encryption state is read again from disk here, not taken from the row's
                // flag, so the dialog offered matches the file's current state.
                int isEncrypt = FileKeyCore.navExtIntIsFileEncrypt(o.getPath().getBytes());

                if (isEncrypt == 0) {
                    // 已经加密的文件提示解密
                    AlertUtils.showAlertDialog((FragmentActivity) mContext, getString(R.string.sure_decrypt),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    new FileDecryptTask() {
                                    }.execute(o.getPath());

                                }
                            });
                } else {
                    AlertUtils.showAlertDialog((FragmentActivity) mContext,
                            getString(R.string.sure_encrypt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new FileEncryptTask() {
                                    }.execute(o.getPath());

                                }
                            });
                }
                // A dialog was offered: the long click is consumed, so no item click opens the file.
                return true;
            }
        }

        return false;
    }

    @Override
    public void onRefreshStarted(View view) {
        // The edit button reading "done" means edit mode is on. The refresh then ends at once, so
        // the list isn't rebuilt under the user's checkboxes.
        if(bt_edit.getText().toString().equalsIgnoreCase(getString(R.string.done))){
            mPullToRefreshLayout.setRefreshComplete();
        }else{
            // Outside edit mode the task waits one second off the UI thread, then resets the
            // current level's saved row to 0 and refills.
            new AsyncTask<Void, Void, Void> () {
                @Override
                protected Void doInBackground(Void... params) {
                    try{
                        Thread.sleep(1000);
                    }catch(InterruptedException e){
                        e.printStackTrace();
                    }
                    return null;
                }
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    mPullToRefreshLayout.setRefreshComplete();
                    levelIndexMap.put(level, 0);
                    fill(currentDir);
                }
            }.execute();

        }
    }

    /**
     * Decrypts one file in place in the background behind a progress dialog. On success it clears
     * only that row's encrypted flag and keeps the scroll position.
     */
    private class FileDecryptTask extends AsyncTask<String, Void, Boolean> {
        private DialogFragment overlayProgress;
        private String decryptFilePath;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            overlayProgress = AlertUtils.showDialog((FragmentActivity) mContext, getString(R.string.tv_auth_decrypting),
                    this, true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Nothing is touched once the activity is finishing, not even the progress dialog.
            if (!isFinishing()) {
                if (overlayProgress != null)
                    overlayProgress.dismiss();
                if (result){
                    Toast.makeText(mContext,
                            getString(R.string.msg_flow_detail_finish_flow_success),
                            Toast.LENGTH_SHORT).show();
                    int selectIndex = lv_attachements.getFirstVisiblePosition();
                    List<Option> options = adapter.getAllFiles();
                    for (int i = 0; i< options.size();i++) {
                        Option o = options.get(i);
                        // Rows are matched by path ignoring case, and only the first match is
                        // updated.
                        if(o.getPath().equalsIgnoreCase(decryptFilePath)){
                            o.setEncrypt(false);
                            break;
                        }
                    }
                    adapter.setData(options);
                    lv_attachements.setSelection(selectIndex);
                }
                else
                    Toast.makeText(mContext,
                            getString(R.string.msg_flow_detail_finish_flow_error),
                            Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(String... args) {
            File f = new File(args[0]);
            // The path is kept in a field because onPostExecute receives only the result.
            decryptFilePath = args[0];
            if (!f.exists()) {
                return false;
            } else {
                // The same path is passed as source and target, so the file is rewritten in place.
                // A native result of 0 counts as success.
                if (FileKeyCore.navExtIntDecryptFile(args[0].getBytes(), args[0].getBytes()) == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Mirrors FileDecryptTask, but calls the native encrypt function and sets the row's encrypted
     * flag to true on success.
     */
    private class FileEncryptTask extends AsyncTask<String, Void, Boolean> {
        private DialogFragment overlayProgress;
        private String encryptFilePath;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            overlayProgress = AlertUtils.showDialog((FragmentActivity) mContext, getString(R.string.tv_auth_encrypting),
                    this, true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!isFinishing()) {
                if (overlayProgress != null)
                    overlayProgress.dismiss();
                if (result){
                    Toast.makeText(mContext,
                            getString(R.string.msg_flow_detail_finish_flow_success),
                            Toast.LENGTH_SHORT).show();
                    int selectIndex = lv_attachements.getFirstVisiblePosition();
                    List<Option> options = adapter.getAllFiles();
                    for (int i = 0; i< options.size();i++) {
                        Option o = options.get(i);
                        if(o.getPath().equalsIgnoreCase(encryptFilePath)){
                            o.setEncrypt(true);
                            break;
                        }
                    }
                    adapter.setData(options);
                    lv_attachements.setSelection(selectIndex);
                }
                else
                    Toast.makeText(mContext,
                            getString(R.string.msg_flow_detail_finish_flow_error),
                            Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(String... args) {
            File f = new File(args[0]);
            // The path is kept for onPostExecute to find the row to flag.
            encryptFilePath = args[0];
            if (!f.exists()) {
                return false;
            } else {
                // Source and target are the same path, and only a native result of 0 is reported
                // as success.
                if (FileKeyCore.navExtIntEncryptFile(args[0].getBytes(), args[0].getBytes()) == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }
}
