/*
 * Checks whether the device has a connected network. initIPConfig rebuilds the server root URL
 * from the stored host, port, virtual directory and scheme, writing it into the shared Constrants
 * fields that other code reads.
 */
package com.dorlavia.office.key.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WebUtils {

    public static boolean checkIfNetworkIsAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo currNetworkInfo = cm.getActiveNetworkInfo();
    // A network that is still connecting, or no active network at all, counts as unavailable.
    if (currNetworkInfo != null && currNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
    return true;
    }
    return false;
    }
    
    
    
    
    public static void initIPConfig(Context mContext){
    	
    	// Expects at least three entries: host, port and virtual directory, in that order.
    	String[] ipconfigs = PrefUtils.retriveIpPortConfig(mContext);
		String ip = ipconfigs[0];
		String port = ipconfigs[1];
		Constrants.VIR_DIR=ipconfigs[2];
		String http=PrefUtils.getHttpOrHttps(mContext);
		Constrants.ROOT_URL= new StringBuilder(String.valueOf(http))
		                                 		.append("://")
		                                 		.append(ip)
		                                 		.append(":")
		                                 		.append(port)
		                                 		.append("/")
		                                 		.append(Constrants.VIR_DIR)
		                                 		.toString();
    }
}
