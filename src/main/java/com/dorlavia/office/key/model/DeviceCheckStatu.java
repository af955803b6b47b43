/*
 * Serializable record of public string fields; the watermark fields start empty, the rest null.
 */
package com.dorlavia.office.key.model;

import java.io.Serializable;

public class DeviceCheckStatu implements Serializable {

	private static final long serialVersionUID = 1L;

	public String watermarkurl;
	public String watermarkfilemd5;
	public String iswatermark;
	public String success;
	public String authResult;
	public String authTime;
	public String localCheckTime;
	public String systemTime;
	public String nowKeyValue;
	public String openKeyValue;
	public String filelevelValue;
	public String corpMark;

	/**
	 * Only the three watermark fields start as empty strings, so they are never null after
	 * construction unless reassigned.
	 */
	public DeviceCheckStatu() {
		super();
		iswatermark = "";
		watermarkfilemd5 = "";
		watermarkurl = "";
	}

	@Override
	public String toString() {
		// Prints only the auth and key fields; the watermark and time fields are left out.
		return DeviceCheckStatu.class.getSimpleName() + ":["
				+ "authResult:" + authResult + " nowKeyValue:" + nowKeyValue
				+ " openKeyValue:" + openKeyValue + " filelevelValue:"
				+ filelevelValue + " corpMark:" + corpMark + " ]";
	}

}
