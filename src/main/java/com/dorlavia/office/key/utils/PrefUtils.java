/*
 * Reads and writes app settings and cached server answers in the default SharedPreferences: server
 * address parts, URL scheme, login form state, domain-verification data, push binding ids and
 * device-authorisation results, each under fixed string keys. Every writer opens an Editor and
 * calls commit(), so the data is stored before the method returns. Readers fall back to empty
 * strings, Constrants values or fixed booleans when a key is absent. saveDeviceAuthStatu always
 * ends in dealwithWaterMark, which also pushes watermark settings into Options, WaterMarkTextUtil
 * and static Constrants fields. The watermark text comes from the "UserName" key written by
 * saveLoginStatu, so it is only filled in once login state has been saved.
 */
package com.dorlavia.office.key.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlavia.office.key.model.DeviceCheckStatu;
import com.dorlavia.office.key.model.SpVerify;
import com.dorlavia.textwatermark.WaterMarkTextUtil;
import com.dorlavia.watermark.Options;

import java.util.Map;
import java.util.Map.Entry;

public class PrefUtils {

    /**
     * Stores the three server address parts under separate keys; retriveIpPortConfig reads the
     * same keys back.
     */
    public static void saveIpPortConfig(Context mContex, String ip, String port, String virDir) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContex);
        Editor editor = sp.edit();

        editor.putString("IP", ip);
        editor.putString("PORT", port);
        editor.putString("VIR_DIR", virDir);
        editor.commit();
    }

    /**
     * Returns {ip, port, virtual dir} at indexes 0 to 2; each slot holds the stored value or, when
     * the key is absent, the matching Constrants value.
     */
    public static String[] retriveIpPortConfig(Context mContex) {
        String ipConfigs[] = new String[3];
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContex);
        ipConfigs[0] = sp.getString("IP", Constrants.ip);
        ipConfigs[1] = sp.getString("PORT", Constrants.port);
        ipConfigs[2] = sp.getString("VIR_DIR", Constrants.VIR_DIR);
        return ipConfigs;

    }

    /**
     * Gives "http" when no scheme was saved; setHttpOrHttps stores whatever string it receives
     * without checking it.
     */
    public static String getHttpOrHttps(Context mContex) {
        return PreferenceManager.getDefaultSharedPreferences(mContex)
                .getString("http", "http");
    }

    public static void setHttpOrHttps(Context mContex, String http) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContex);
        Editor editor = sp.edit();
        editor.putString("http", http);
        editor.commit();
    }

    public static void dealwithWaterMark(Context mContex, DeviceCheckStatu deviceCheckStatu) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContex);
        // Only an iswatermark of "1" (any case) enables the watermark; any other value, including
        // null, takes this disable branch, because the literal is the receiver of
        // equalsIgnoreCase.
        if (!"1".equalsIgnoreCase(deviceCheckStatu.iswatermark)) {
            Options.setImgUrl("");
            WaterMarkTextUtil.setWaterMarkText("");
            Editor edit = sp.edit();
            // Blanking the stored MD5 means the next enable sees a mismatch and clears the image
            // caches, unless the server MD5 is also empty.
            edit.putString("watermarkfilemd5", "");
            edit.commit();
        } else {
            String imgUrl = Constrants.ROOT_URL + "/"
                    + deviceCheckStatu.watermarkurl;
            Options.setImgUrl(imgUrl);
            // The watermark text is the display name that saveLoginStatu stored as "UserName", or
            // empty if none was saved.
            WaterMarkTextUtil.setWaterMarkText(sp.getString("UserName", ""));

            // With no stored MD5 yet, Constrants.WATERMARKFILEMD5 is the value compared against
            // the server's.
            String wmMd5 = sp.getString("watermarkfilemd5",
                    Constrants.WATERMARKFILEMD5);
            // A changed MD5 means the server's watermark image changed, so the memory and disc
            // caches are cleared and the old picture is not reused for the same URL. Saving the
            // new MD5 makes this happen once per change. A null server MD5 never matches, so this
            // branch then runs on every call.
            if (!wmMd5.equalsIgnoreCase(deviceCheckStatu.watermarkfilemd5)) {
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiscCache();

                Editor edit = sp.edit();
                edit.putString("watermarkfilemd5", deviceCheckStatu.watermarkfilemd5);
                edit.commit();
                // These static fields are only refreshed on a mismatch; while the MD5 stays the
                // same they keep whatever they held before.
                Constrants.ISWATERMARK = deviceCheckStatu.iswatermark;
                Constrants.WATERMARKFILEMD5 = deviceCheckStatu.watermarkfilemd5;
                Constrants.WATERMARKURL = deviceCheckStatu.watermarkurl;
                Options.setImgUrl(Constrants.ROOT_URL + "/"
                        + deviceCheckStatu.watermarkurl);
            }
        }
    }

    /**
     * Writes every entry as a string in one commit; an empty map commits no changes, a null map
     * throws NullPointerException.
     */
    public static void saveConfig(Context mContex, Map<String, String> keyValues) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContex);
        Editor editor = sp.edit();
        for (Entry<String, String> entry : keyValues.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();

    }

    //登陆页的几个控件
    public static void saveLoginStatu(Context mContex, String username, String password,
                                      String domainCheck, String domainName, boolean autoLogin, boolean rememberpwd, String displayUsername) {
        // Persists the login form; displayUsername goes to "UserName", the key dealwithWaterMark
        // reads for the watermark text.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContex);
        Editor editor = sp.edit();

        editor.putString("loginname", username);
        editor.putString("loginpwd", password);
        editor.putBoolean("autologin", autoLogin);
        editor.putBoolean("rememberpwd", rememberpwd);
        editor.putString("domaincheck", domainCheck);
        editor.putString("domainname", domainName);
        editor.putString("UserName", displayUsername);
        editor.commit();

    }

    /**
     * Returns {loginname, loginpwd, domainname, domaincheck}, with domainname before domaincheck,
     * the reverse of saveLoginStatu's parameter order; the autologin and rememberpwd booleans are
     * not returned.
     */
    public static String[] getLoginStatu(Context mContex) {
        String[] status = new String[4];
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContex);
        status[0] = sp.getString("loginname", "");
        status[1] = sp.getString("loginpwd", "");
        status[2] = sp.getString("domainname", "");
        status[3] = sp.getString("domaincheck", "");
        return status;
    }

    //域名验证
    public static void saveSplashSpVerify(Context mContex, SpVerify spVerify) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContex);
        Editor editor = sp.edit();

        // The domain list is stored as the raw strDomainSource text and only split into pairs by
        // loadSplashSpVerify.
        editor.putString("strcheck", spVerify.strcheck);
        editor.putString("strdomain", spVerify.strDomainSource);
        editor.putString("showdownloadclient", spVerify.showdownloadclient);
        editor.putString("showdownloadandroidflow", spVerify.showdownloadandroidflow);
        editor.putString("androidflowversion", spVerify.androidflowversion);
        editor.putString("androidisauthor", spVerify.androidisauthor);
        editor.putString("autocheck", spVerify.autocheck);
        editor.commit();

    }

    public static SpVerify loadSplashSpVerify(Context mContex) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContex);
        SpVerify spVerify = new SpVerify();
        spVerify.strcheck = sp.getString("strcheck", "");
        String domains = sp.getString("strdomain", "");
        if (domains != null && !"".equalsIgnoreCase(domains.trim())) {
            String[] s1 = domains.split(";");
            for (String str : s1) {
                // The name runs up to the first '(' and the ip from after it to just before the
                // last character, so each item must end in ')'; an item without '(' gives indexOf
                // -1 and substring throws StringIndexOutOfBoundsException.
                String dm = str.substring(0, str.indexOf("("));
                String ip = str.substring(str.indexOf("(") + 1,
                        str.length() - 1);
                String[] dms = new String[]{dm, ip};
                spVerify.strdomain.add(dms);
            }
        }
        spVerify.username = sp.getString("username", "");
        spVerify.showdownloadclient = sp.getString("showdownloadclient", "");
        spVerify.showdownloadandroidflow = sp.getString("showdownloadandroidflow", "");
        spVerify.androidflowversion = sp.getString("androidflowversion", "");
        spVerify.androidisauthor = sp.getString("androidisauthor", "");
        spVerify.autocheck = sp.getString("autocheck", "");
        return spVerify;
    }


    /**
     * Reads a string meta-data value from this app's manifest application entry; gives null for a
     * null context or key, no meta-data bundle, an absent key or a value that is not a string.
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (NameNotFoundException e) {

        }
        return apiKey;
    }


    //保存baiduPush绑定Id
    public static void saveUseridAndChannelId(Context context, String userId, String channelId) {
        // Stores the push binding ids; getUseridAndChannelId returns them as {userId, channelId},
        // empty strings when unset.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putString("userId", userId);
        editor.putString("channelId", channelId);
        editor.commit();

    }

    public static String[] getUseridAndChannelId(Context context) {
        String[] s = new String[2];
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        s[0] = sp.getString("userId", "");
        s[1] = sp.getString("channelId", "");
        return s;
    }

    public static void saveBaiduBindStatu(Context context, boolean flag) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putBoolean("usePush", flag);
        editor.commit();
    }

    public static boolean getBaiduBindStatu(Context context) {

        // Push use defaults to true, so it counts as on until saveBaiduBindStatu(false) is called.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("usePush", true);
    }

    //保存域名状态
    public static void saveDomainStatu(Context mContex, boolean domainStatu, int  domainSaveIndex ) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContex);
        Editor editor = sp.edit();
        // Stores the chosen domain's index next to the status flag; no method in this class reads
        // them back.
        editor.putInt("domainindex", domainSaveIndex);
        editor.putBoolean("domainstatu", domainStatu);
        editor.commit();
    }


    //保存设备认证状态
    public static void saveDeviceAuthStatu(Context mContex, DeviceCheckStatu deviceCheckStatu) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContex);
        Editor editor = sp.edit();
        int authTime = 0;
        // authTime is normalised through int parsing: "3600" stays "3600", while "", null or any
        // non-numeric text logs a stack trace and is stored as "0".
        try {
            authTime = Integer.parseInt(deviceCheckStatu.authTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        editor.putString("authResult", deviceCheckStatu.authResult);
        editor.putString("nowKeyValue", deviceCheckStatu.nowKeyValue);
        editor.putString("openKeyValue", deviceCheckStatu.openKeyValue);
        editor.putString("filelevelValue", deviceCheckStatu.filelevelValue);
        editor.putString("corpMark", deviceCheckStatu.corpMark);
        editor.putString("systemTime", deviceCheckStatu.systemTime);
        editor.putString("authTime", String.valueOf(authTime));
        // localCheckTime starts equal to the server's systemTime after every save.
        editor.putString("localCheckTime", deviceCheckStatu.systemTime);
        editor.commit();
        // Each device check therefore also refreshes the watermark settings, caches and stored
        // MD5, with its own commits.
        dealwithWaterMark(mContex, deviceCheckStatu);
    }

    /**
     * Absent keys load as empty strings; authTime comes back as text, "0" when saveDeviceAuthStatu
     * could not parse it.
     */
    public static DeviceCheckStatu loadDeviceAuthStatu(Context mContex) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContex);
        DeviceCheckStatu deviceCheckStatu = new DeviceCheckStatu();
        deviceCheckStatu.authResult = sp.getString("authResult", "");
        deviceCheckStatu.nowKeyValue = sp.getString("nowKeyValue", "");
        deviceCheckStatu.openKeyValue = sp.getString("openKeyValue", "");
        deviceCheckStatu.filelevelValue = sp.getString("filelevelValue", "");
        deviceCheckStatu.corpMark = sp.getString("corpMark", "");
        deviceCheckStatu.systemTime = sp.getString("systemTime", "");
        deviceCheckStatu.authTime = sp.getString("authTime", "");
        deviceCheckStatu.localCheckTime = sp.getString("localCheckTime", "");
        return deviceCheckStatu;
    }

    public static void clearDeviceAuthStatu(Context mContex) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContex);
        Editor editor = sp.edit();
        // The eight auth keys are set to empty strings rather than removed, so loadDeviceAuthStatu
        // then returns all empty fields; watermark state and its stored MD5 are left as they were.
        editor.putString("authResult", "");
        editor.putString("nowKeyValue", "");
        editor.putString("openKeyValue", "");
        editor.putString("filelevelValue", "");
        editor.putString("corpMark", "");
        editor.putString("systemTime", "");
        editor.putString("authTime", "");
        editor.putString("localCheckTime", "");
        editor.commit();
    }


    //保存用户登陆状态
    public static void saveLoginMark(Context mContex, boolean isAuthUser) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContex);
        Editor editor = sp.edit();
        editor.putBoolean("isAuthUser", isAuthUser);
        editor.commit();

    }

    public static boolean getLoginMark(Context mContex) {
        // Defaults to false, so until saveLoginMark(true) runs the user does not count as
        // authorised.
        return PreferenceManager.getDefaultSharedPreferences(mContex).getBoolean("isAuthUser", false);
    }

}
