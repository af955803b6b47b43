/*
 * Static helpers for strings, dates and device checks. They default and URL-encode strings, read a
 * stream into UTF-8 text, build time stamps, find special characters, measure GBK byte length and
 * format file sizes. They also check stored offline authorization and setup key values against a
 * DeviceCheckStatu. The methods share no state except the df formatter, and checkCorMarkKeyCount
 * also writes Constrants.isTrialVersion. Several methods print a caught exception and return a
 * neutral value such as null, an empty string, 0 or false.
 */
package com.dorlavia.office.key.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorlavia.office.key.model.DeviceCheckStatu;
import com.dorlavia.office.key.model.SetupInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class StringUtils {

	private static final String TAG = StringUtils.class.getSimpleName();
	/**
	 * Formats with exactly two decimals and no forced leading digit, so 1.5 becomes "1.50" and 0.5
	 * would become ".50"; it is shared by all calculateFileSize calls.
	 */
	public static DecimalFormat df = new DecimalFormat(".00");

	public static String propString(String str, String dv) {
		// TextUtils.isEmpty treats both null and "" as empty, but a string of only spaces is
		// returned unchanged.
		return TextUtils.isEmpty(str) ? dv : str;
	}

	public static String encodeToUTF8(String str) {
		String encoded = null;
		try {
			// Uses form encoding, so a space becomes "+" rather than "%20"; null is returned only
			// if the UTF-8 charset is unavailable.
			encoded = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encoded;
	}

	public static String retrieveContent(InputStream in) {
		// The bytes are decoded once at the end, so a character split between two reads stays whole.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		final byte[] buff = new byte[1024];
		try {
			int len = 0;
			// Reads until read returns 0 or -1; the stream is left open for the caller to close.
			while ((len = in.read(buff)) > 0) {
				bos.write(buff, 0, len);
			}
		} catch (IOException e) {
			// On a read failure the bytes read so far are still decoded and returned.
			e.printStackTrace();
		}
		return new String(bos.toByteArray(), Charset.forName("UTF-8"));
	}
	
	public static String retrieveCurrentDateSecond(){
		
		Calendar c=Calendar.getInstance();
		
		// Fields are appended without zero-padding, so a month of 3 adds one character and a month
		// of 12 adds two.
		return new StringBuilder(String.valueOf(c.get(Calendar.YEAR)))
				.append(String.valueOf(c.get(Calendar.MONTH)+1))
				.append(String.valueOf(c.get(Calendar.DAY_OF_MONTH)))
				.append(String.valueOf(c.get(Calendar.HOUR_OF_DAY)))
				.append(String.valueOf(c.get(Calendar.MINUTE)))
				.append(String.valueOf(c.get(Calendar.SECOND))).toString();
	}
	
	/**
	 * is contain special char
	 * 
	 * @param str
	 * @return
	 */
	public static boolean filterSpecialChar(String str) {
		// creating regex pattern
		String pattern_string = ".*?[`~!@#$%^&*()+=|{}':;',//[//].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]+.*?";

		// Returns true when the string contains at least one character from the pattern's class; a
		// null str throws NullPointerException.
		return str.matches(pattern_string);
	}
	
	public static String searchSpecialChar(String str){
		
		// Six candidate characters: <, >, backslash, %, single quote and double quote, checked in
		// this order.
		String regEx = "<>\\%'\"";
		if(str==null||"".equals(str.trim())){
			return "";
		}
	    for(int i = 0; i < regEx.length(); i++){
	        if(str.contains(String.valueOf(regEx.charAt(i)))){
	            
	            System.out.println("invalid char:"+regEx.charAt(i));
	            // Returns the first candidate in regEx order that occurs anywhere in str, not the
	            // earliest one by position in str.
	            return String.valueOf(regEx.charAt(i));
	        }
	    }
	    return "";
	}

	public static String genalCurrentYearMonth() {

		String yearMonth = "";
		String year, month;
		Calendar c = Calendar.getInstance();

		year = String.valueOf(c.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so one is added and single-digit months get a leading
		// zero: index 2 gives "03".
		month = (c.get(Calendar.MONTH) + 1) > 9 ? String.valueOf(c.get(Calendar.MONTH) + 1)
				: "0" + String.valueOf(c.get(Calendar.MONTH) + 1);

		yearMonth = new StringBuilder(String.valueOf(year)).append(month)
				.toString();

		return yearMonth;

	}
	
	

	public static int calculateStringLength(String chineseString) {
		
		int length = 0;
		try {
			// GBK encodes ASCII as one byte and Chinese characters as two, and ISO8859_1 maps each
			// byte to one char, so the result is the GBK byte count: "a中" gives 3.
			length = new String(chineseString.getBytes("GBK"), "ISO8859_1")
					.length();

		}catch ( Exception e){
			// Any failure, including a null argument, leaves the length at 0.
			e.printStackTrace();
		}
	
		return length;
	}
	
	public static String calculateFileSize(long fileSize){
		
		// Example: 1024 gives "1024 B", 1536 gives 1536/1024 = 1.5 formatted as "1.50 KB", and
		// 3145728 gives "3.00 MB".
		if(fileSize<=1024){
			return new StringBuilder(String.valueOf(fileSize)).append(" B").toString();
		}else if(fileSize>1024&&fileSize<=1024*1024){
			
			return new StringBuilder(String.valueOf(df.format(fileSize/1024.00))).append(" KB").toString();
			
		}else if(fileSize>1024*1024&&fileSize<1024*1024*1024){
			
			
			return new StringBuilder(String.valueOf(df.format(fileSize/1024.00/1024.00))).append(" MB").toString();
		
		}else{
			
			// Reached for any size of 1024^3 bytes or more; negative sizes fall into the first
			// branch instead.
			return new StringBuilder(String.valueOf(df.format(fileSize/1024.00/1024.00/1024.00))).append(" GB").toString();

		}
		
	}
	
	
	@SuppressLint("SimpleDateFormat") 
	public static String calculateEffectTime(String serverTime,String effectMinute){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date  da = null;
		String strTime = "";
		try {
			da = format.parse(serverTime);
			
			// Adds effectMinute as minutes in milliseconds: a time of 10:00:00 with "30" becomes
			// 10:30:00 on the same day.
			Long   targetDate=  da.getTime()+Long.parseLong(effectMinute)*60*1000;
			
			
			strTime = format.format(new Date(targetDate));
		} catch (ParseException e) {
			// A serverTime that does not match the pattern yields "", while a non-numeric
			// effectMinute throws NumberFormatException from the method.
			e.printStackTrace();
		}

		 
		return strTime;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static boolean checkOfflineTime(Context mContext){
		
		DeviceCheckStatu deviceCheckStatu=PrefUtils.loadDeviceAuthStatu(mContext);
		
		String serverTime=deviceCheckStatu.systemTime;
		String authTime=deviceCheckStatu.authTime;
		String localCheckTime=deviceCheckStatu.localCheckTime;
		long offlineTime=0;
		long deviceCurrentTime=0;
		try{

			// authTime is read as the allowed offline span in minutes: "60" becomes 3,600,000 ms,
			// and a non-numeric value returns false.
			offlineTime=Long.parseLong(deviceCheckStatu.authTime)*60*1000;
			deviceCurrentTime= System.currentTimeMillis()+10*60*1000;

		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Both stored times are parsed as GMT+8 wall-clock text.
		format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		long  da = 0,lt=0;
		
		if(("").equalsIgnoreCase(serverTime)&&("").equalsIgnoreCase(authTime)){
			
			return false;
			
		}
		
		try {
			da = format.parse(serverTime).getTime();
			lt=format.parse(localCheckTime).getTime();
			// Takes the later of the adjusted device clock and the stored local check time, so the
			// elapsed time is measured from no earlier than that check.
			if(deviceCurrentTime<lt){
				deviceCurrentTime=lt;
			}
			Log.d(TAG, "auth distanceTime:"+(deviceCurrentTime-da)/1000/60);
			
			// True only when the elapsed time since serverTime is positive and shorter than the
			// allowance: with authTime "60", 30 minutes passes and 70 minutes fails.
			if(deviceCurrentTime-da>0&&(deviceCurrentTime-da<offlineTime)){
				return true;
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	
	public static boolean checkCorMarkKeyCount(SetupInfo setupInfo,DeviceCheckStatu deviceCheckStatu){
		
		String localCorMark=String.valueOf(setupInfo.ncor_mark);
		
		if(("0").equalsIgnoreCase(localCorMark)){
			// ncor_mark equal to 0 marks the app as a trial version, as a global side effect of
			// this check.
			Constrants.isTrialVersion=true;
		}else{
			Constrants.isTrialVersion=false;
		}
		
		String localNowKeyValue= String.valueOf(setupInfo.ncur_key_id);
		String localFileLevel=String.valueOf(setupInfo.nfile_level);
		StringBuffer localOpenKeyValue=new StringBuffer();
		int localOpenKey[]=setupInfo.nacc_key_id;
		if(localOpenKey!=null){
			int count=0;
			// Joins the accessible key ids with commas and no trailing comma, so {3,5,7} becomes
			// "3,5,7"; a null array leaves it "".
			for(int i:localOpenKey){
				localOpenKeyValue.append(i);
				if(count!=localOpenKey.length-1){
					localOpenKeyValue.append(",");
				}
				count++;
			}
		
		}
		
		Log.d(TAG, "local setup info: localCorMark"+localCorMark +
				" localNowKeyValue:"+ localNowKeyValue +
				" localOpenKeyValue:"+ localOpenKeyValue.toString()+
				" localFileLevel:"+ localFileLevel);
		
		Log.d(TAG, "server setup info: "+ deviceCheckStatu.toString());
		
			
		// All four local values must match the server values, ignoring case, for the result to be
		// true.
		return deviceCheckStatu.corpMark.equalsIgnoreCase(localCorMark)&&
				deviceCheckStatu.nowKeyValue.equalsIgnoreCase(localNowKeyValue)&&
				deviceCheckStatu.filelevelValue.equalsIgnoreCase(localFileLevel)&&
				deviceCheckStatu.openKeyValue.equalsIgnoreCase(localOpenKeyValue.toString());
		
	}
	
	
	public static String transfromFileTime(long fileTime){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		
		
		// Treats fileTime as epoch milliseconds and formats it in the device's default time zone.
		return format.format(new Date(fileTime));
	}
	
	
	public static boolean hasInvalidString(String str){
		// True only for non-blank text containing a single quote, "<" or ">"; null or blank gives
		// false.
		return str!=null&&!"".equalsIgnoreCase(str.trim())&&(
				str.contains("'")||str.contains("<")||str.contains(">"));
	}
	


}
