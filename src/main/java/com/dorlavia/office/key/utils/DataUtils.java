/*
 * HTTP helpers that talk to the server under Constrants.ROOT_URL, mostly its KeyFileInterface.ashx
 * handler, where an operatetype form field picks the operation. Most methods follow one pattern:
 * setHeader adds the User-Agent to a form-encoded POST, then a 200 response body is parsed as JSON
 * into a model object, a string or the UserInfo singleton; a 500 body is logged; and
 * Constrants.COOKIE_ERROR_CODE calls catchCookieFaild. retrieveSoftwareInfo and checkServerStatu
 * each build a short-lived client with timeouts and shut it down. Most other calls share the
 * client from IntegratedHttpClient.getHttpClient() and leave it open. loginSystem stores the
 * credentials that getLoginAuth later resends, and failures of every kind end in a default return
 * value rather than an exception.
 */
package com.dorlavia.office.key.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dorlavia.office.key.application.MobileApplication;
import com.dorlavia.office.key.model.DeviceCheckStatu;
import com.dorlavia.office.key.model.SpVerify;
import com.dorlavia.office.key.model.UserInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DataUtils {
	
	/**
	 * Log tag for every message here except the 500-body dumps, which use
	 * MobileApplication.APP_NAME.
	 */
	private static final String TAG = DataUtils.class.getSimpleName();
	/**
	 * 服务器授权交互接口
	 */
	public static SpVerify retrieveSoftwareInfo(){
		// In milliseconds: 3000 is how long to wait for a connection from the connection manager,
		// and 5000 is used for both the connect and socket-read timeouts below.
		int timeout = 3000;  
		int timeout_connection = 5000;  
		// 设置http参数  
		HttpParams httpParams = new BasicHttpParams();  
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);  
		// Protocol-level default charset only; the form body below is still encoded explicitly as
		// UTF-8.
		HttpProtocolParams.setContentCharset(httpParams, HTTP.ISO_8859_1);  
		// With a request body, the client sends Expect: 100-continue and waits for the server's
		// interim reply before sending the form.
		HttpProtocolParams.setUseExpectContinue(httpParams, true);  
		ConnManagerParams.setTimeout(httpParams, timeout);  
		HttpConnectionParams.setConnectionTimeout(httpParams,timeout_connection);  
		HttpConnectionParams.setSoTimeout(httpParams, timeout_connection); 
		// A fresh client per call, released by the shutdown in the finally block, so nothing from
		// this request (such as cookies) carries over to the shared client.
		HttpClient httpClient = new DefaultHttpClient(httpParams); 
		InputStream is = null;
		SpVerify sv = null;
		try {
			HttpPost httpPost = new HttpPost(String.format("%s/handler/KeyFileInterface.ashx", Constrants.ROOT_URL));
			Log.d(TAG, "request url:"+String.format("%s/handler/KeyFileInterface.ashx", Constrants.ROOT_URL));
			setHeader(httpPost);
			
			List<NameValuePair> parms = new ArrayList<NameValuePair>();
			// getdomainparam asks the server for its domain list and client settings; no device or
			// user data is sent.
			parms.add(new BasicNameValuePair("operatetype", "getdomainparam"));
			httpPost.setEntity(new UrlEncodedFormEntity(parms, HTTP.UTF_8));
			HttpResponse rsp = httpClient.execute(httpPost);
			if(HttpStatus.SC_OK == rsp.getStatusLine().getStatusCode()){
				String result = EntityUtils.toString(rsp.getEntity());
				Log.d(TAG,"result:"+result);
				// An empty or blank body returns null; the finally block still runs and shuts the
				// client down.
				if(result == null || "".equalsIgnoreCase(result.trim())){
					return sv;
				}
				// sv is created before parsing, so a body that is not valid JSON throws, is caught
				// below, and the method returns an empty SpVerify instead of null.
				sv = new SpVerify();
				JSONObject jo = new JSONObject(result);
				sv.strcheck = jo.optString("strcheck");
				String strdomain = jo.optString("strdomain");
				// optString gives "" for a missing key, so a missing strdomain skips parsing and
				// leaves the list empty.
				if(strdomain!=null && !"".equalsIgnoreCase(strdomain.trim())){
					String[] strs = strdomain.split(";");
					for(String item:strs){
						// An entry with no '(' makes indexOf return -1, so substring throws;
						// parsing stops, and the SpVerify filled so far is returned with the
						// remaining fields unset.
						String part1 = item.substring(0, item.indexOf("("));
						// Drops the last character of the entry, which this format expects to be
						// ')'.
						String part2 = item.substring(item.indexOf("(")+1, item.length()-1);
						String[] ips = new String[]{part1,part2};
						sv.strdomain.add(ips);
					}
				}
				// The unsplit string is kept as well, alongside the parsed pairs.
				sv.strDomainSource = jo.optString("strdomain");
				sv.username = jo.optString("username");
				sv.showdownloadclient = jo.optString("showdownloadclient");
				sv.showdownloadandroidflow = jo.optString("showdownloadandroidflow");
				// The androidflowversion field is filled from the androidkeyfileversion key here,
				// while checkServerStatu reads the androidflowversion key.
				sv.androidflowversion = jo.optString("androidkeyfileversion");
				// androidisauthor, trial and autocheck are filled only by this method, not by
				// checkServerStatu.
				sv.androidisauthor = jo.optString("androidisauthor");
				sv.trial = jo.optString("trial");
				sv.autocheck = jo.optString("autocheck");
			}else if(HttpStatus.SC_INTERNAL_SERVER_ERROR == rsp.getStatusLine().getStatusCode()){
				is = rsp.getEntity().getContent();
				// The stream is kept in is so the finally block closes it after the error body is
				// logged.
				Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is));
			}else if(Constrants.COOKIE_ERROR_CODE == rsp.getStatusLine().getStatusCode()){
				//cookie过期
				catchCookieFaild();
			}
		} catch (Exception e) {
			// Network, timeout and JSON errors are only printed; the caller gets null or the
			// partly filled sv.
			e.printStackTrace();
		}finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Shutting down closes this one-off client's connections; it is never reused.
			httpClient.getConnectionManager().shutdown();
		}
		return sv;
	}
	
	/**
	 * 服务器检测
	 * @param serverPath
	 */
	public static SpVerify checkServerStatu(String serverPath){
		// Same timeout and protocol setup as retrieveSoftwareInfo, with its own client that is
		// shut down in the finally block.
		int timeout = 3000;  
		int timeout_connection = 5000;  
		// 设置http参数  
		HttpParams httpParams = new BasicHttpParams();  
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);  
		HttpProtocolParams.setContentCharset(httpParams, HTTP.ISO_8859_1);  
		HttpProtocolParams.setUseExpectContinue(httpParams, true);  
		ConnManagerParams.setTimeout(httpParams, timeout);  
		HttpConnectionParams.setConnectionTimeout(httpParams,timeout_connection);  
		HttpConnectionParams.setSoTimeout(httpParams, timeout_connection); 
		HttpClient httpClient = new DefaultHttpClient(httpParams); 
		InputStream is = null;
		SpVerify sv = null;
		try {
			// Posts to the full URL the caller gives, with no form body, so no operatetype is
			// sent; the server at that path decides the reply.
			HttpPost httpPost = new HttpPost(serverPath);
			Log.d(TAG, "request url:"+serverPath);
			setHeader(httpPost);
			
			HttpResponse rsp = httpClient.execute(httpPost);
			if(HttpStatus.SC_OK == rsp.getStatusLine().getStatusCode()){
				String result = EntityUtils.toString(rsp.getEntity());
				Log.d(TAG,"result:"+result);
				if(result == null || "".equalsIgnoreCase(result.trim())){
					return sv;
				}
				sv = new SpVerify();
				JSONObject jo = new JSONObject(result);
				sv.strcheck = jo.optString("strcheck");
				String strdomain = jo.optString("strdomain");
				if(strdomain!=null && !"".equalsIgnoreCase(strdomain.trim())){
					String[] strs = strdomain.split(";");
					for(String item:strs){
						String part1 = item.substring(0, item.indexOf("("));
						String part2 = item.substring(item.indexOf("(")+1, item.length()-1);
						String[] ips = new String[]{part1,part2};
						sv.strdomain.add(ips);
					}
				}
				sv.strDomainSource = jo.optString("strdomain");
				sv.username = jo.optString("username");
				sv.showdownloadclient = jo.optString("showdownloadclient");
				sv.showdownloadandroidflow = jo.optString("showdownloadandroidflow");
				// Only these fields are read here; androidisauthor, trial and autocheck keep the
				// SpVerify defaults.
				sv.androidflowversion = jo.optString("androidflowversion");
			}else if(HttpStatus.SC_INTERNAL_SERVER_ERROR == rsp.getStatusLine().getStatusCode()){
				is = rsp.getEntity().getContent();
				Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is));
			}else if(Constrants.COOKIE_ERROR_CODE == rsp.getStatusLine().getStatusCode()){
				//cookie过期
				catchCookieFaild();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			httpClient.getConnectionManager().shutdown();
		}
		return sv;
	}
	
	/**
	 * 登录系统
	 * @param username
	 * @param password
	 * @param domainCheck
	 * @param domainName
	 */
	public static Void loginSystem(String username, String password, String domainCheck, String domainName){
		InputStream is = null;
		// The shared client is not shut down, so any session state it holds remains for later
		// calls that use the same client.
		HttpClient httpClient = IntegratedHttpClient.getHttpClient();
		try {
			HttpPost httpPost = new HttpPost(String.format("%s/handler/Login.ashx", Constrants.ROOT_URL));
			Log.d(TAG, "request url:"+String.format("%s/handler/Login.ashx", Constrants.ROOT_URL));
			// Logs the user and domain values but not the password.
			Log.d(TAG,"username:"+username+"...domainCheck:"+domainCheck+"...domainName:"+domainName);
			setHeader(httpPost);
			
			List<NameValuePair> parms = new ArrayList<NameValuePair>();
			parms.add(new BasicNameValuePair("loginname", username));
			parms.add(new BasicNameValuePair("loginpwd", password));
			parms.add(new BasicNameValuePair("domaincheck", domainCheck));
			parms.add(new BasicNameValuePair("domainname", domainName));
			// Sends CH or EN, as chosen by httpLanguage from the device locale.
			parms.add(new BasicNameValuePair("intekeylanguage", httpLanguage(MobileApplication.mContext)));
			httpPost.setEntity(new UrlEncodedFormEntity(parms, HTTP.UTF_8));
			HttpResponse rsp = httpClient.execute(httpPost);
			if(HttpStatus.SC_OK == rsp.getStatusLine().getStatusCode()){
				String result = EntityUtils.toString(rsp.getEntity());
				Log.d(TAG,"result:"+result);
				if(result == null || "".equalsIgnoreCase(result.trim())){
					return null;
				}
				JSONObject jo = new JSONObject(result);
				// Every field is copied into the UserInfo singleton whatever success says, so
				// callers read the outcome from UserInfo's success value; the method itself always
				// returns null.
				UserInfo.getInstance().setSuccess(jo.optString("success"));
				UserInfo.getInstance().setFlowAllowEDSUFFIX(jo.optString("FlowAllowEDSUFFIX"));
				UserInfo.getInstance().setUserName(jo.optString("UserName"));
				UserInfo.getInstance().setUserPower(jo.optString("UserPower"));
				UserInfo.getInstance().setNeedDeptKey(jo.optString("NeedDeptKey"));
				UserInfo.getInstance().setNeedFileLevel(jo.optString("NeedFileLevel"));
				UserInfo.getInstance().setTotalFreeSpace(jo.optString("TotalFreeSpace"));
				UserInfo.getInstance().setPasswordTip(jo.optString("PasswordTip"));
				// PasswordTipError is copied only when PasswordTip is "-40"; otherwise UserInfo
				// keeps whatever value it had before.
				if("-40".equalsIgnoreCase(jo.optString("PasswordTip"))){
					UserInfo.getInstance().setPasswordTipError(jo.optString("PasswordTipError"));
				}
				// Domain values and credentials are stored from the arguments, not the response,
				// so getLoginAuth can replay the same login later.
				UserInfo.getInstance().setDomainName(domainName);
				UserInfo.getInstance().setDomainCheck(domainCheck);
				UserInfo.getInstance().setApiKey(jo.optString("ApiKey"));
				UserInfo.getInstance().setFlowPushNotification(jo.optString("FlowPushNotification"));
				UserInfo.getInstance().setTrial(jo.optString("Trial"));
				UserInfo.getInstance().setLoginUserName(username);
				UserInfo.getInstance().setLoginPassword(password);
			}else if(HttpStatus.SC_INTERNAL_SERVER_ERROR == rsp.getStatusLine().getStatusCode()){
				is = rsp.getEntity().getContent();
				Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is));
			}else if(Constrants.COOKIE_ERROR_CODE == rsp.getStatusLine().getStatusCode()){
				//cookie过期
				catchCookieFaild();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Void result: every path returns null, and the outcome is left in UserInfo.
		return null;
	}
	
	/**
	 * 获得设备授权码
	 */
	public static DeviceCheckStatu searchDeviceCheckStatu(){
		InputStream is = null;
		// Uses the shared client, so the device lookup runs in the same session as the login.
		HttpClient httpClient = IntegratedHttpClient.getHttpClient();
		DeviceCheckStatu dc = null;
		try {
			HttpPost httpPost = new HttpPost(String.format("%s/handler/KeyFileInterface.ashx", Constrants.ROOT_URL));
			Log.d(TAG, "request url:"+String.format("%s/handler/KeyFileInterface.ashx", Constrants.ROOT_URL));
			setHeader(httpPost);
			
			List<NameValuePair> parms = new ArrayList<NameValuePair>();
			// getdeviceinfo looks up this device's authorization record by
			// MobileApplication.deviceId.
			parms.add(new BasicNameValuePair("operatetype", "getdeviceinfo"));
			parms.add(new BasicNameValuePair("deviceid", MobileApplication.deviceId));
			httpPost.setEntity(new UrlEncodedFormEntity(parms, HTTP.UTF_8));
			HttpResponse rsp = httpClient.execute(httpPost);
			if(HttpStatus.SC_OK == rsp.getStatusLine().getStatusCode()){
				String result = EntityUtils.toString(rsp.getEntity());
				Log.d(TAG,"result:"+result);
				if(result == null || "".equalsIgnoreCase(result.trim())){
					return dc;
				}
				// dc is created before parsing, so malformed JSON yields an empty
				// DeviceCheckStatu, while a non-200 status, a blank body or a failure before this
				// point yields null.
				dc = new DeviceCheckStatu();
				JSONObject jo = new JSONObject(result);
				dc.success = jo.optString("success");
				dc.authResult = jo.optString("authResult");
				dc.nowKeyValue = jo.optString("nowKeyValue");
				dc.openKeyValue = jo.optString("openKeyValue");
				dc.filelevelValue = jo.optString("filelevelValue");
				dc.corpMark = jo.optString("corpMark");
				dc.systemTime = jo.optString("systemTime");
				dc.authTime = jo.optString("authTime");
				dc.iswatermark = jo.optString("iswatermark");
				dc.watermarkfilemd5 = jo.optString("watermarkfilemd5");
				dc.watermarkurl = jo.optString("watermarkurl");
			}else if(HttpStatus.SC_INTERNAL_SERVER_ERROR == rsp.getStatusLine().getStatusCode()){
				is = rsp.getEntity().getContent();
				Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is));
			}else if(Constrants.COOKIE_ERROR_CODE == rsp.getStatusLine().getStatusCode()){
				//cookie过期
				catchCookieFaild();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// null, an empty object or a filled object, depending on how far the steps above got.
		return dc;
	}
	
	/**
	 * 申请授权码
	 * @param applyReason
	 */
	public static String applyDeviceAuth(String applyReason){
		InputStream is = null;
		HttpClient httpClient = IntegratedHttpClient.getHttpClient();
		// "" is returned for a non-200 status, a blank body or any exception, and also when the
		// JSON has no success key, so callers cannot tell these cases apart.
		String success = "";
		try {
			HttpPost httpPost = new HttpPost(String.format("%s/handler/KeyFileInterface.ashx", Constrants.ROOT_URL));
			Log.d(TAG, "request url:"+String.format("%s/handler/KeyFileInterface.ashx", Constrants.ROOT_URL));
			setHeader(httpPost);
			
			List<NameValuePair> parms = new ArrayList<NameValuePair>();
			parms.add(new BasicNameValuePair("operatetype", "adddeviceinfo"));
			// This request sends devicetype "Android", while the md5 lookup and changeuser
			// requests send "AndroidKeyFile".
			parms.add(new BasicNameValuePair("devicetype","Android"));
			parms.add(new BasicNameValuePair("deviceid", MobileApplication.deviceId));
			parms.add(new BasicNameValuePair("applyreason", applyReason));
			httpPost.setEntity(new UrlEncodedFormEntity(parms, HTTP.UTF_8));
			HttpResponse rsp = httpClient.execute(httpPost);
			if(HttpStatus.SC_OK == rsp.getStatusLine().getStatusCode()){
				String result = EntityUtils.toString(rsp.getEntity());
				Log.d(TAG,"result:"+result);
				if(result == null || "".equalsIgnoreCase(result.trim())){
					return "";
				}
				JSONObject jo = new JSONObject(result);
				success = jo.optString("success");
			}else if(HttpStatus.SC_INTERNAL_SERVER_ERROR == rsp.getStatusLine().getStatusCode()){
				is = rsp.getEntity().getContent();
				Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is));
			}else if(Constrants.COOKIE_ERROR_CODE == rsp.getStatusLine().getStatusCode()){
				//cookie过期
				catchCookieFaild();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}
	
	/**
	 * 查询服务器是否存在转换后的文件
	 * @param filemd5value
	 */
	public static String searchMd5FileFromServer(String filemd5value){
		InputStream is = null;
		HttpClient httpClient = IntegratedHttpClient.getHttpClient();
		String success = "";
		try {
			HttpPost httpPost = new HttpPost(String.format("%s/handler/KeyFileInterface.ashx", Constrants.ROOT_URL));
			Log.d(TAG, "request url:"+String.format("%s/handler/KeyFileInterface.ashx", Constrants.ROOT_URL));
			setHeader(httpPost);
			
			List<NameValuePair> parms = new ArrayList<NameValuePair>();
			// isexistconvertfile asks whether the server already holds a converted file for this
			// MD5 value; the answer is the success string.
			parms.add(new BasicNameValuePair("operatetype", "isexistconvertfile"));
			parms.add(new BasicNameValuePair("devicetype","AndroidKeyFile"));
			parms.add(new BasicNameValuePair("deviceid", MobileApplication.deviceId));
			parms.add(new BasicNameValuePair("filemd5value", filemd5value));
			httpPost.setEntity(new UrlEncodedFormEntity(parms, HTTP.UTF_8));
			HttpResponse rsp = httpClient.execute(httpPost);
			if(HttpStatus.SC_OK == rsp.getStatusLine().getStatusCode()){
				String result = EntityUtils.toString(rsp.getEntity());
				Log.d(TAG,"result:"+result);
				if(result == null || "".equalsIgnoreCase(result.trim())){
					return "";
				}
				JSONObject jo = new JSONObject(result);
				success = jo.optString("success");
			}else if(HttpStatus.SC_INTERNAL_SERVER_ERROR == rsp.getStatusLine().getStatusCode()){
				is = rsp.getEntity().getContent();
				Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is));
			}else if(Constrants.COOKIE_ERROR_CODE == rsp.getStatusLine().getStatusCode()){
				//cookie过期
				catchCookieFaild();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}
	
	/**
	 * 登录验证
	 * @param httpClient
	 */
	public static boolean getLoginAuth(HttpClient httpClient) {
		// The initial true is always overwritten; the result is true only for a 200 response whose
		// JSON success field is "1".
		boolean flag = true;
		// 封装数据
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		// Credentials and domain values come from UserInfo as stored by loginSystem, so this
		// replays that login; if loginSystem never ran, these are whatever UserInfo holds.
		parms.add(new BasicNameValuePair("loginname", UserInfo.getInstance().getLoginUserName()));
		parms.add(new BasicNameValuePair("loginpwd", UserInfo.getInstance().getLoginPassword()));
		parms.add(new BasicNameValuePair("domaincheck", UserInfo.getInstance().getDomainCheck()));
		parms.add(new BasicNameValuePair("domainname", UserInfo.getInstance().getDomainName()));
		parms.add(new BasicNameValuePair("intekeylanguage", httpLanguage(MobileApplication.mContext)));
		
		String path = String.format("%s/handler/Login.ashx", Constrants.ROOT_URL);
		
		try {
			HttpPost httpPostLogin = new HttpPost(path);
			// The same header that setHeader adds, set directly here.
			httpPostLogin.addHeader("User-Agent", "AndroidKeyFile");  
			httpPostLogin.setEntity(new UrlEncodedFormEntity(parms, HTTP.UTF_8));
			// Runs on the client passed in, so any session the login creates stays with that
			// client.
			HttpResponse response = httpClient.execute(httpPostLogin);
			
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String msg = EntityUtils.toString(response.getEntity());
				Log.e(TAG, "result:" + msg);
				// A blank or non-JSON body throws here, and the catch turns that into false.
				JSONObject obj = new JSONObject(msg);

				String success = obj.optString("success");
				if ("1".equalsIgnoreCase(success)) {
					Log.i(TAG,"login auth success");
					flag = true;
				}else{
					flag = false;
				}
			} else {
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 文件转换后的PDF下载
	 * @param f
	 * @param filemd5value
	 */
	public static boolean downloadCovertPdfFromServer(File f,String filemd5value){
		// Uses its own client with default parameters: none of the timeouts used above, and no
		// User-Agent header from setHeader.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(String.format("%s/handler/DownLoad.ashx", Constrants.ROOT_URL));
			Log.d(TAG, "request url:"+String.format("%s/handler/DownLoad.ashx", Constrants.ROOT_URL));
			List<NameValuePair> parms = new ArrayList<NameValuePair>();
			parms.add(new BasicNameValuePair("operatetype", "downloadpdffile"));
			parms.add(new BasicNameValuePair("filemd5value", filemd5value));
			parms.add(new BasicNameValuePair("deviceid", MobileApplication.deviceId));
			httpPost.setEntity(new UrlEncodedFormEntity(parms, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// getContentLength is -1 when the server sends no length (for example a
					// chunked reply), so only responses that declare a positive length are saved;
					// otherwise the method returns false and f is left untouched.
					int len = (int) response.getEntity().getContentLength();
					Log.d(TAG,"totalLength:"+len);
					if(len > 0){
						InputStream is = response.getEntity().getContent();
						// 存放路径
						FileOutputStream fos = new FileOutputStream(f);
						byte[] b = new byte[1024];
						int readLength = -1;
						while ((readLength = is.read(b)) != -1) {
							fos.write(b, 0, readLength);
						}
						is.close();
						fos.close();
						return true;
					}
				}
		} catch (Exception e) {
			// An exception partway through returns false, possibly leaving f partly written.
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 文件上传
	 */
	public static boolean uploadOfficeToServer(File file,String filemd5value,File dpfile){
		String url = String.format("%s/handler/KeyFileInterface.ashx", Constrants.ROOT_URL);
		Log.d(TAG,"upload file url:"+url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("operatetype", "fileconvertpdf");
		params.put("filemd5value", filemd5value);
		params.put("deviceid", MobileApplication.deviceId);
		// A random UUID as the multipart boundary makes it unlikely that the boundary appears
		// inside the uploaded file's bytes.
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";
		try {
			Log.d(TAG,"begin upload file");
			URL uri = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
			conn.setDoOutput(true); // 允许输出流设置为true
			conn.setDoInput(true);// 允许输入流设置为true
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST");// 请求方式为post
			// Connection: close is sent only on API levels above HONEYCOMB_MR2 (13), that is 14
			// and up.
			if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				conn.setRequestProperty("Connection", "close");
			}
			conn.setRequestProperty("User-Agent", "Android");  
			conn.setRequestProperty("Charsert", "UTF-8");  
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + "; boundary=" + BOUNDARY);
			// Chunk length 0 selects the default chunk size, so the body is streamed without a
			// Content-Length and the file is never buffered whole in memory.
			conn.setChunkedStreamingMode(0);
			conn.connect();

			StringBuilder sb = new StringBuilder();
			// 如果需要上传文本参数
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
				sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);
			}
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// getBytes uses the platform default charset, which is UTF-8 on Android, matching the
			// declared charset.
			out.write(sb.toString().getBytes());
			// The closing delimiter "\r\n--BOUNDARY--\r\n" is written after the file bytes to end
			// the multipart body.
			byte[] end_data = (LINEND + PREFIX
					+ BOUNDARY + PREFIX + LINEND).getBytes();
			// 如果需要上传文件
			sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINEND);
			// The file is sent in a part named FileData under its local file name.
			sb.append("Content-Disposition: form-data;name=\"FileData\";" +
					"filename=\"" + file.getName() + "\"" + LINEND);
			sb.append("Content-Type:application/octet-stream" + LINEND
					+ LINEND);
			out.write(sb.toString().getBytes());
			DataInputStream is = new DataInputStream(
					new FileInputStream(file));
			int bytes = 0;
			byte bufferOut[] = new byte[8192];
			while ((bytes = is.read(bufferOut)) != -1) {
				out.write(bufferOut, 0, bytes);
			}
			out.write(end_data);
			is.close();
			out.flush();
			out.close();
			
			conn.getOutputStream().close();
			// Reading the response code finishes the request and blocks until the server answers.
			int resultCode = conn.getResponseCode();
			// On 200 the whole response body is written to dpfile and true is returned; any other
			// status returns false without touching dpfile.
			if(resultCode == HttpStatus.SC_OK) {  
				Log.d(TAG,"upload success, begin download....");
				InputStream in = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(dpfile);
				byte[] buffer = new byte[1024];
				int len=0;
				while ((len=in.read(buffer)) !=-1) {
					fos.write(buffer, 0, len);
				}
				in.close();
				fos.close();
				return true;
			}else{  
				return false;
			} 
		} catch (Exception e) {
			// Any I/O failure, including a missing source file, returns false; dpfile may then be
			// partly written.
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 申请修改用户
	 */
	public static String applyDeviceUser(){
		InputStream is = null;
		HttpClient httpClient = IntegratedHttpClient.getHttpClient();
		String success = "";
		try {
			HttpPost httpPost = new HttpPost(String.format("%s/handler/KeyFileInterface.ashx", Constrants.ROOT_URL));
			Log.d(TAG, "request url:"+String.format("%s/handler/KeyFileInterface.ashx", Constrants.ROOT_URL));
			setHeader(httpPost);
			
			List<NameValuePair> parms = new ArrayList<NameValuePair>();
			// changeuser sends this device's id; the server's success string is returned, or "" on
			// any failure, as in applyDeviceAuth.
			parms.add(new BasicNameValuePair("operatetype", "changeuser"));
			parms.add(new BasicNameValuePair("devicetype","AndroidKeyFile"));
			parms.add(new BasicNameValuePair("deviceid", MobileApplication.deviceId));
			httpPost.setEntity(new UrlEncodedFormEntity(parms, HTTP.UTF_8));
			HttpResponse rsp = httpClient.execute(httpPost);
			if(HttpStatus.SC_OK == rsp.getStatusLine().getStatusCode()){
				String result = EntityUtils.toString(rsp.getEntity());
				Log.d(TAG,"apply device user result:"+result);
				if(result == null || "".equalsIgnoreCase(result.trim())){
					return "";
				}
				JSONObject jo = new JSONObject(result);
				success = jo.optString("success");
			}else if(HttpStatus.SC_INTERNAL_SERVER_ERROR == rsp.getStatusLine().getStatusCode()){
				is = rsp.getEntity().getContent();
				Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is));
			}else if(Constrants.COOKIE_ERROR_CODE == rsp.getStatusLine().getStatusCode()){
				//cookie过期
				catchCookieFaild();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}
	
	/**
	 * 设置POST请求header参数
	 * @param httpPost
	 */
	public static void setHeader(HttpPost httpPost){
		// The only header added is this User-Agent; uploadOfficeToServer sends "Android" instead,
		// and downloadCovertPdfFromServer sends none.
		httpPost.addHeader("User-Agent", "AndroidKeyFile");  
	}
	
	/**
	 * cookie验证失败:cookie过期
	 */
	public static void catchCookieFaild(){
		// Only logs; no re-login happens, so the calling method goes on to return its default
		// value.
		Log.d(TAG,"cookie is timeout");
	}
	
	/**
	 * 获取当前所选语言
	 * @param context
	 */
	public static String httpLanguage(Context context){
		// Maps the locale language code to the server's two options: "zh" gives "CH", and anything
		// else, such as "en" or "fr", gives "EN".
		String language = context.getResources ().getConfiguration ().locale.
				getLanguage ();
		if(language.endsWith ("zh")){
			language = "CH";
		}else{
			language = "EN";
		}
		return language;
	}
	
}
