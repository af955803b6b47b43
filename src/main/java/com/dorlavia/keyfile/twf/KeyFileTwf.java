/*
 * Binds the native keytwf library when the class is first initialised and declares five native
 * methods that take file and user names as byte arrays. It also defines fourteen integer status
 * codes, 0 to 13, which showErrorMsg maps to message text.
 */
package com.dorlavia.keyfile.twf;

import com.dorlavia.office.key.application.MobileApplication;
import com.dorlavia.office.key.utils.T;

public class KeyFileTwf {
    /**
     * The codes are contiguous from 0 to 13, and showErrorMsg gives ten of them their own text.
     */
    public static final int TWF_OK = 0; // 文件密码正确
    public static final int TWF_ERROR_PWD = 1; // 文件密码错误
    public static final int TWF_ERROR_MAC = 2; // 文件MAC错误
    public static final int TWF_OUT_OF_OPENCOUNT = 3; // 超过次数
    public static final int TWF_OUT_OF_TIME = 4; // 超过使用时间
    public static final int TWF_INVALID_DEL_FILE = 5; //  文件损坏或者非法文件
    public static final int TWF_NO_ENTER_PWD = 6; // 未输入密码
    public static final int TWF_NOT_CORP_FILE = 7; // 非企业文件
    public static final int TWF_ERROR_LOCK = 8; // 加密锁错误
    public static final int TWF_OUT_OF_CONTROL = 9; // 超过权限控制
    public static final int TWF_OUT_OF_DATE = 10; // 超过截止日期
    public static final int TWF_CAN_NOT_NET = 11; // 网络验证失败
    public static final int TWF_CAN_NOT_CONVERT = 12; // 转换失败
    public static final int TWF_ERROR_OPEN = 13; // 打开文件错误

    static {
        // Loading in the static initialiser binds the native methods before any of them can be
        // called through this class.
        try {
            System.loadLibrary("keytwf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置机器和机器密码
     */
    public static native int setMacAndPasswd(byte[] mac_addr, byte[] str_pwd);

    /**
     * 打开Twf加密文件
     */
    public static native int OpenTwfFile(byte[] twf_file_name, byte[] opener_name);


    /**
     * 新版的Twfx文件打开方式
     */
    public static native String OpenTwfxFile(byte[] twfxFileName, byte[] openerName);
    /**
     * 打开Twf文件头
     *
     * @return 头信息
     */
    public static native String getTwfFileHeader(byte[] twf_file_name);

    /**
     * 定时器调用
     */
    public static native int timerAuthority();

    /**
     * 显示错误信息
     */
    public static void showErrorMsg(int ret) {
        // The shown message depends only on ret. Each listed code passes its own fixed text to
        // T.showLong with the application context.
        switch (ret) {
            case KeyFileTwf.TWF_ERROR_PWD:
                T.showLong(MobileApplication.mContext, "密码错误");
                break;
            case KeyFileTwf.TWF_ERROR_MAC:
                T.showLong(MobileApplication.mContext, "MAC地址不匹配");
                break;
            case KeyFileTwf.TWF_OUT_OF_OPENCOUNT:
                T.showLong(MobileApplication.mContext, "文件超过使用次数");
                break;
            case KeyFileTwf.TWF_OUT_OF_TIME:
                T.showLong(MobileApplication.mContext, "文件超过使用时长");
                break;
            case KeyFileTwf.TWF_ERROR_LOCK:
                T.showLong(MobileApplication.mContext, "不支持硬件锁");
                break;
            case KeyFileTwf.TWF_OUT_OF_CONTROL:
                T.showLong(MobileApplication.mContext, "权限不足");
                break;
            case KeyFileTwf.TWF_OUT_OF_DATE:
                T.showLong(MobileApplication.mContext, "文件超过截止日期");
                break;
            case KeyFileTwf.TWF_CAN_NOT_NET:
                T.showLong(MobileApplication.mContext, "网络验证失败");
                break;
            case KeyFileTwf.TWF_CAN_NOT_CONVERT:
                T.showLong(MobileApplication.mContext, "转换失败");
                break;
            case KeyFileTwf.TWF_ERROR_OPEN:
                T.showLong(MobileApplication.mContext, "打开文件错误");
                break;
            // Every other value lands here and shows the same text as TWF_ERROR_OPEN. That
            // includes TWF_OK, TWF_INVALID_DEL_FILE, TWF_NO_ENTER_PWD, TWF_NOT_CORP_FILE and any
            // number outside 0 to 13, so calling this with 0 still shows an error.
            default:
                T.showLong(MobileApplication.mContext, "打开文件错误");
                break;
        }
    }
}
