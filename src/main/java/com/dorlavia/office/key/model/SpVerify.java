/*
 * Serializable set of public fields returned by DataUtils.retrieveSoftwareInfo; CheckUpdateTask
 * reads androidflowversion to decide whether to offer an update.
 */
package com.dorlavia.office.key.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpVerify implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty list, so it is never null unless reassigned; each element is a String
	 * array.
	 */
	public List<String[]> strdomain = new ArrayList<String[]>();
	public String strDomainSource;// login_address参数的值
	public String trial; // 试用剩余天数
	public String showdownloadclient; // 是否显示下载client按钮
	public String showdownloadandroidflow; // 是否下载androidflow
	public String androidflowversion; // androidflow版本号
	public String username;
	public String autocheck; // "autocheck":0 ,去掉30天自动登录,然后进入4.0校验状态，这个时候autocheck为0。
	public String strcheck; // "strcheck":0/1 4.0校验错误标识，存在为非0，这个时候,
							// 0（正确），1（错误）（没有setup配置文件）
	public String androidisauthor; // 是否一开始在服务器上授权（0/1）
}
