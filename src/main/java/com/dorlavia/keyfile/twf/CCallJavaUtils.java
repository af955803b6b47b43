/*
 * Sends SOAP requests that read and update per-file authority data on a web service, and turns the
 * replies into plain return values. Each of the three service methods builds an envelope with
 * HTML-escaped values, posts it through postUrl, and hands the reply to parseXMLString, which
 * extracts the text of the result element; that text is then read as a JSON object. postUrl and
 * parseXMLString throw on failure, and the service methods catch any Exception and return a fixed
 * sentinel instead.
 */
package com.dorlavia.keyfile.twf;

import android.text.TextUtils;
import android.util.Xml;

import com.dorlavia.office.key.application.MobileApplication;
import com.dorlavia.office.key.utils.T;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CCallJavaUtils {

    /**
     * Passes the text to T.showLong together with the context held in MobileApplication.mContext.
     */
    public static void showMsg(String msg) {
        T.showLong(MobileApplication.mContext, msg);
    }

    /**
     * Returns the bytes of five comma-joined fields in the fixed order nFileIfExit, strCurSvrDate,
     * iOpenCount, iOpenTime, iExpirationDate. A key missing from the JSON becomes an empty string
     * through optString, so a reply holding only nFileIfExit as 1 yields "1,,,,". A failed
     * request, an empty reply or non-JSON text yields "-1,-1,-1,-1,-1" instead.
     */
    public static byte[] GetTWFFileAuthorityInfo(String URL, String strFileGUID) {

        byte[] bytes = null;
        String SOAP_ACTION = "http://127.0.0.1/GetTWFFileAuthorityInfo";

        try {
            System.out.println("URL is " + URL);
            System.out.println("strFileGUID is " + strFileGUID);

            String[] tmpurl = URL.split("/");
            String HOST = "127.0.0.1";
            if (tmpurl.length > 2) {
                HOST = tmpurl[2];
            }

            System.out.println("NAMESPACE is " + HOST);

            // The value is HTML-escaped so that characters such as < or & cannot break the
            // envelope's XML.
            String str = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body>"
                    + "<GetTWFFileAuthorityInfo xmlns=\"http://127.0.0.1/\">"
                    + "<strFileGUID>" + TextUtils.htmlEncode(strFileGUID) + "</strFileGUID>"
                    + "</GetTWFFileAuthorityInfo>" + "</soap:Body>"
                    + "</soap:Envelope>";

            String resp = postUrl(URL, HOST, SOAP_ACTION, str);
            String json = parseXMLString(resp);
            System.out.println(json);

            // new JSONObject throws on the empty string that parseXMLString returns when no result
            // element was found, so that case also ends in the catch below.
            JSONObject jo = new JSONObject(json);
            String nFileIfExit = jo.optString("nFileIfExit");
            String strCurSvrDate = jo.optString("strCurSvrDate");
            String iOpenCount = jo.optString("iOpenCount");
            String iOpenTime = jo.optString("iOpenTime");
            String iExpirationDate = jo.optString("iExpirationDate");

            String str_ret = nFileIfExit + "," + strCurSvrDate + ","
                    + iOpenCount + "," + iOpenTime + "," + iExpirationDate;

            bytes = str_ret.getBytes();

        } catch (Exception e) {
            e.printStackTrace();
            String str = "-1,-1,-1,-1,-1";
            bytes = str.getBytes();
        }

        return bytes;
    }

    /**
     * Expects params with at least six comma-separated fields. Index 0 is the GUID, index 1 is
     * skipped, and indexes 2 to 5 fill iOpenCount, iOpenTime, iExpirationDate and strCurSvrDate.
     * Returns the service's success value as an int. It returns -99 if there are too few fields, a
     * missing success key (optString gives "" and parseInt rejects it) or a non-integer value.
     * String.split drops trailing empty fields, so "g,x,1,2,3," yields five elements and also
     * returns -99.
     */
    public static int SetTWFFileAuthorityInfo(String URL, String params) {

        String SOAP_ACTION = "http://127.0.0.1/SetTWFFileAuthorityInfo";

        int ret = 0;
        try {
            System.out.println("URL is " + URL);
            System.out.println("params is " + params);

            String[] arr_params = params.split(",");
            String[] tmpurl = URL.split("/");
            String HOST = "127.0.0.1";
            if (tmpurl.length > 2) {
                HOST = tmpurl[2];
            }

            System.out.println("NAMESPACE is " + HOST);
            System.out.println("arr_params.length is " + arr_params.length);

            String str = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body>"
                    + "<SetTWFFileAuthorityInfo xmlns=\"http://127.0.0.1/\">"
                    + "<strFileGUID>"
                    + TextUtils.htmlEncode(arr_params[0])
                    + "</strFileGUID>"
                    + "<iOpenCount>"
                    + TextUtils.htmlEncode(arr_params[2])
                    + "</iOpenCount>"
                    + "<iOpenTime>"
                    + TextUtils.htmlEncode(arr_params[3])
                    + "</iOpenTime>"
                    + "<iExpirationDate>"
                    + TextUtils.htmlEncode(arr_params[4])
                    + "</iExpirationDate>"
                    + "<strCurSvrDate>"
                    + TextUtils.htmlEncode(arr_params[5])
                    + "</strCurSvrDate>"
                    + "</SetTWFFileAuthorityInfo>"
                    + "</soap:Body>" + "</soap:Envelope>";

            String resp = postUrl(URL, HOST, SOAP_ACTION, str);
            String ret_str = parseXMLString(resp);
            System.out.println(ret_str);

            JSONObject jo = new JSONObject(ret_str);
            String res = jo.optString("success");

            ret = Integer.parseInt(res);
        } catch (Exception e) {
            e.printStackTrace();
            ret = -99;
        }
        return ret;
    }

    /**
     * Follows the same flow as SetTWFFileAuthorityInfo, but with ten positional fields: indexes 0
     * to 9 map in order onto iSendCorpMark through strCurSvrDate, and none is skipped. A comma
     * inside any value shifts every later field by one position.
     */
    public static int SetFullTWFFileAuthorityInfo(String URL, String params) {
        String SOAP_ACTION = "http://127.0.0.1/SetFullTWFFileAuthorityInfo";

        int ret = 0;
        try {
            System.out.println("URL is " + URL);
            System.out.println("params is " + params);

            String[] arr_params = params.split(",");
            String[] tmpurl = URL.split("/");
            String HOST = "127.0.0.1";
            if (tmpurl.length > 2) {
                HOST = tmpurl[2];
            }

            System.out.println("NAMESPACE is " + HOST);
            System.out.println("arr_params.length is " + arr_params.length);

            String str = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body>"
                    + "<SetFullTWFFileAuthorityInfo xmlns=\"http://127.0.0.1/\">"
                    + "<iSendCorpMark>"
                    + TextUtils.htmlEncode(arr_params[0])
                    + "</iSendCorpMark>"
                    + "<strSendCorpName>"
                    + TextUtils.htmlEncode(arr_params[1])
                    + "</strSendCorpName>"
                    + "<iRevCorpMark>"
                    + TextUtils.htmlEncode(arr_params[2])
                    + "</iRevCorpMark>"
                    + "<strRevCorpName>"
                    + TextUtils.htmlEncode(arr_params[3])
                    + "</strRevCorpName>"
                    + "<strFileGUID>"
                    + TextUtils.htmlEncode(arr_params[4])
                    + "</strFileGUID>"
                    + "<strFileName>"
                    + TextUtils.htmlEncode(arr_params[5])
                    + "</strFileName>"
                    + "<iOpenCount>"
                    + TextUtils.htmlEncode(arr_params[6])
                    + "</iOpenCount>"
                    + "<iOpenTime>"
                    + TextUtils.htmlEncode(arr_params[7])
                    + "</iOpenTime>"
                    + "<iExpirationDate>"
                    + TextUtils.htmlEncode(arr_params[8])
                    + "</iExpirationDate>"
                    + "<strCurSvrDate>"
                    + TextUtils.htmlEncode(arr_params[9])
                    + "</strCurSvrDate>"
                    + "</SetFullTWFFileAuthorityInfo>"
                    + "</soap:Body>" + "</soap:Envelope>";

            String resp = postUrl(URL, HOST, SOAP_ACTION, str);
            String ret_str = parseXMLString(resp);
            System.out.println(ret_str);

            JSONObject jo = new JSONObject(ret_str);
            String res = jo.optString("success");

            ret = Integer.parseInt(res);
        } catch (Exception e) {
            e.printStackTrace();
            ret = -99;
        }
        return ret;
    }

    /**
     * Posts xml to url and returns the whole response body decoded as UTF-8. Connect and read each
     * time out after 10000 ms. Every failure is printed and rethrown, including the IOException
     * that HttpURLConnection raises from getInputStream on an error status, so the callers' catch
     * blocks choose the sentinel.
     */
    public static String postUrl(String url, String HOST, String SOAP_ACTION,
                                 String xml) throws Exception {
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        String resp = null;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Host", HOST);
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conn.setRequestProperty("SOAPAction", SOAP_ACTION);
            os = conn.getOutputStream();
            // getBytes uses the platform default charset, which on Android is UTF-8 and so matches
            // the declared Content-Type.
            byte[] xmlbyte = xml.getBytes();
            os.write(xmlbyte);

            is = conn.getInputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies the body in 1024-byte chunks until read returns -1. Decoding only once at the
            // end keeps multi-byte UTF-8 characters that straddle a chunk boundary intact.
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            resp = bos.toString("utf-8");

            return resp;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Errors during cleanup are only printed, so they never replace the response already
            // being returned or the exception already being thrown.
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the reply with a pull parser and returns the text of any of the three result elements,
     * matched case-insensitively. If several appear the last one wins, and if none appears the
     * result is the empty string. Null or empty input throws NullPointerException at once.
     */
    public static String parseXMLString(String XMLString) throws Exception {
        if (TextUtils.isEmpty(XMLString)) {
            throw new NullPointerException();
        }
        String ret_str = "";

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(XMLString));
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
            String nodeName = parser.getName();
            switch (type) {
                case XmlPullParser.START_TAG:
                    if ("GetTWFFileAuthorityInfoResult"
                            .equalsIgnoreCase(nodeName)) {
                        // nextText accepts only a text-only element and throws otherwise. It
                        // leaves the parser on the matching end tag, so the next() call below
                        // continues after the element.
                        ret_str = parser.nextText();
                    } else if ("SetTWFFileAuthorityInfoResult"
                            .equalsIgnoreCase(nodeName)) {
                        ret_str = parser.nextText();
                    } else if ("SetFullTWFFileAuthorityInfoResult"
                            .equalsIgnoreCase(nodeName)) {
                        ret_str = parser.nextText();
                    }
                    break;
            }

            type = parser.next();
        }

        return ret_str;
    }
}
