/*
 * Shows the protection settings of a twf file as a read-only form. It splits the comma-separated
 * MobileApplication.TwfFileInfo string and maps each field, by position, onto checkboxes, radio
 * buttons and text views. All of these controls are made non-clickable, so they only report
 * values. Fields with unparsable numbers show as empty or unchecked. A string with three or fewer
 * fields, or any exception outside the inner try blocks, shows the noTwfFileinfo message and
 * closes the screen.
 */
package com.dorlavia.office.key.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorlavia.office.key.R;
import com.dorlavia.office.key.application.MobileApplication;
import com.dorlavia.office.key.base.BaseActivity;
import com.dorlavia.office.key.utils.T;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述：twf文件信息
 */
public class TwfFileInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = TwfFileInfoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_twf_fileinfo);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.fileinfo));
        TextView iv_back = (TextView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        TextView tv_send_unit = (TextView) findViewById(R.id.tv_send_unit);
        TextView tv_receive_unit = (TextView) findViewById(R.id.tv_receive_unit);

        // Each checkbox and radio button is set non-clickable, so only the parsed fields decide
        // their state.
        CheckBox cb_pwd_check = (CheckBox) findViewById(R.id.cb_pwd_check);
        cb_pwd_check.setClickable(false);
        CheckBox cb_bind_mac = (CheckBox) findViewById(R.id.cb_bind_mac);
        cb_bind_mac.setClickable(false);
        CheckBox cb_bind_lock = (CheckBox) findViewById(R.id.cb_bind_lock);
        cb_bind_lock.setClickable(false);
        CheckBox cb_use_count = (CheckBox) findViewById(R.id.cb_use_count);
        cb_use_count.setClickable(false);
        TextView tv_use_count  = (TextView) findViewById(R.id.tv_use_count);
        CheckBox cb_use_time2 = (CheckBox) findViewById(R.id.cb_use_time2);
        cb_use_time2.setClickable(false);
        TextView tv_use_time2  = (TextView) findViewById(R.id.tv_use_time2);
        CheckBox cb_use_expiry_date = (CheckBox) findViewById(R.id.cb_use_expiry_date);
        cb_use_expiry_date.setClickable(false);
        TextView tv_use_expiry_date  = (TextView) findViewById(R.id.tv_use_expiry_date);
        CheckBox cb_auto_delete = (CheckBox) findViewById(R.id.cb_auto_delete);
        cb_auto_delete.setClickable(false);

        CheckBox cb_permit_print = (CheckBox) findViewById(R.id.cb_permit_print);
        cb_permit_print.setClickable(false);
        CheckBox cb_permit_copy = (CheckBox) findViewById(R.id.cb_permit_copy);
        cb_permit_copy.setClickable(false);



        RadioGroup group = (RadioGroup) findViewById(R.id.radio_net_validate);
        RadioButton is_local_validate = (RadioButton) findViewById(R.id.is_local_validate);
        is_local_validate.setClickable(false);
        RadioButton is_net_validate = (RadioButton) findViewById(R.id.is_net_validate);
        is_net_validate.setClickable(false);

        try {
            //XXX,XXX,0,1,1,5,0,1499527921,0,0,0,0
            String[] tmp = MobileApplication.TwfFileInfo.split(",");
            // Only "more than three fields" is checked. An index past the end later on throws
            // either into an inner catch (fields 5 to 7, left blank) or into the outer catch
            // (fields 4 and 8 to 11), which closes the screen.
            if(tmp.length >3){
                //发送人
                tv_send_unit.setText(tmp[0]);
                // Field 2 then sets the protection boxes like bit flags: 1 checks the user box, 2
                // the device box and 4 the lock box. So 3 checks user and device, 5 checks user
                // and lock, 6 checks device and lock, and 7 checks all three; 0 or any other text
                // leaves all three unchecked.
                tv_receive_unit.setText(tmp[1]);
                /*
                 * 加密方式：
                 * 　　   0:无加密
                 * 　　   1:指定用户加密
                 * 　　   2:指定设备加密
                 * 　　   3:指定用户和设备加密
                 * 　　   4:加密狗加密
                 * 　　   5:用户+加密狗加密
                 * 　　   6:设备+加密狗加密
                 * 　　   7:用户+设备+加密狗加密
                 */
                if(tmp[2].equalsIgnoreCase("0")){
                    //无加密
                }else if(tmp[2].equalsIgnoreCase("1")){
                    //指定用户加密
                    cb_pwd_check.setChecked(true);
                }else if(tmp[2].equalsIgnoreCase("2")){
                    //指定设备加密
                    cb_bind_mac.setChecked(true);
                }else if(tmp[2].equalsIgnoreCase("3")){
                    //指定用户和设备加密
                    cb_pwd_check.setChecked(true);
                    cb_bind_mac.setChecked(true);
                }else if(tmp[2].equalsIgnoreCase("4")){
                    //加密狗加密
                    cb_bind_lock.setChecked(true);
                }else if(tmp[2].equalsIgnoreCase("5")){
                    //用户+加密狗加密
                    cb_pwd_check.setChecked(true);
                    cb_bind_lock.setChecked(true);
                }else if(tmp[2].equalsIgnoreCase("6")){
                    //设备+加密狗加密
                    cb_bind_mac.setChecked(true);
                    cb_bind_lock.setChecked(true);
                }else if(tmp[2].equalsIgnoreCase("7")){
                    //用户+设备+加密狗加密
                    cb_pwd_check.setChecked(true);
                    cb_bind_mac.setChecked(true);
                    cb_bind_lock.setChecked(true);
                }
                //tmp[5] //使用次数
                int useCount = -1;
                try {
                    useCount = Integer.parseInt(tmp[5]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(useCount == -1){
                    cb_use_count.setChecked(false);
                    tv_use_count.setText("");
                }else{
                    cb_use_count.setChecked(true);
                    tv_use_count.setText(String.valueOf(useCount));
                }

                //tmp[6] //使用时间
                try {
                    Long.parseLong(tmp[6]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Time mode "0" or "2" hides the use time; every other mode shows it.
                if("0".equalsIgnoreCase(tmp[4])||"2".equalsIgnoreCase(tmp[4])){//不限时间或者过期时间
                    cb_use_time2.setChecked(false);
                    tv_use_time2.setText("");
                }else{
                    try {
                        //取成小时,并保留1位小数
                        float uTimes = Float.parseFloat(tmp[6]) / 3600.0f;
                        // Seconds become hours rounded to one decimal: 5400 gives 1.5, and 4000
                        // gives 1.111…, which rounds through 11 to 1.1.
                        float uHour = Math.round(10.0f * uTimes) / 10.0f;
                        cb_use_time2.setChecked(true);
                        tv_use_time2.setText(String.valueOf(uHour));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //tmp[7] //过期时间
                long expirationdate = -1;
                try {
                    expirationdate = Long.parseLong(tmp[7]);
                    // Converts seconds to the milliseconds that Date expects; if parsing fails,
                    // the value stays -1 and the date text stays empty.
                    expirationdate = expirationdate * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String s_expirationdate = "";
                if(expirationdate != -1){
                    // Formats only the day, in the device's default time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    s_expirationdate = sdf.format(new Date(expirationdate));
                }
                // Time mode "2" or "3" shows the expiry date. Together with the check above, "1"
                // shows only the use time, "2" only the date, "3" both and "0" neither.
                if("2".equalsIgnoreCase(tmp[4])||"3".equalsIgnoreCase(tmp[4])){
                    //tmp[7] //过期时间
                    cb_use_expiry_date.setChecked(true);
                    tv_use_expiry_date.setText(s_expirationdate);
                }else{
                    cb_use_expiry_date.setChecked(false);
                    tv_use_expiry_date.setText("");
                }

                // tmp[8] 离线认证还是联机认证：1联机认证，0离线认证
                if("1".equalsIgnoreCase(tmp[8])){
                    // Field 8 equal to "1" selects the online-check button; any other value
                    // selects local checking.
                    is_local_validate.setChecked(false);
                    is_net_validate.setChecked(true);
                }else{
                    is_local_validate.setChecked(true);
                    is_net_validate.setChecked(false);
                }

                    //tmp[9] //打印权限
                    if("1".equalsIgnoreCase(tmp[9])){
                        // Fields 9, 10 and 11 each check their box only when the field is "1"; any
                        // other value unchecks it.
                        cb_permit_print.setChecked(true);
                    }else{
                        cb_permit_print.setChecked(false);
                    }

                    //tmp[10] //复制权限
                    if("1".equalsIgnoreCase(tmp[10])){
                        cb_permit_copy.setChecked(true);
                    }else{
                        cb_permit_copy.setChecked(false);
                    }

                    //tmp[11] //自动销毁
                    if("1".equalsIgnoreCase(tmp[11])){
                        cb_auto_delete.setChecked(true);
                    }else{
                        cb_auto_delete.setChecked(false);
                    }

            }else{
                //加密文件有误
                T.showLong(mContext, getString(R.string.noTwfFileinfo));
                // Closes right after the message, so the form is never left showing values from an
                // unusable string.
                this.finish();
            }

        } catch (Exception e) {
            // Any failure outside the inner try blocks, including a short array or a null info
            // string, ends here with the same message and the screen closing.
            e.printStackTrace();
            T.showLong(mContext, getString(R.string.noTwfFileinfo));
            this.finish();
        }

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back goes through onBackPressed, the standard back handling.
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
