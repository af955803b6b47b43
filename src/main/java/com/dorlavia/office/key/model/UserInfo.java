/*
 * Process-wide session record held in a lazily created static instance: getInstance creates it on
 * first use, setUserInfo installs a given object only while none exists, and clearLoginStatu swaps
 * in a fresh object that keeps just the typed login name. All fields are strings with getters and
 * setters; only PasswordTipError starts non-null, as an empty string. Because clearLoginStatu
 * replaces the instance, code that kept an earlier reference still sees the old values.
 */
package com.dorlavia.office.key.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until getInstance or setUserInfo runs; static, so it is not part of the serialized
	 * form.
	 */
	private static UserInfo instance = null;
	// 拦截最大key引领
	private String NeedFileLevel;
	// 拦截部门key引领
	private String NeedDeptKey;
	// 服务器上授权权限，选项
	private String UserPower;
	private String UserName;

	private String FlowAllowEDSUFFIX;

	private String success; // 标记用户名密码是否正确

	// 记录输入的用户和密码
	private String loginUserName;
	private String loginPassword;

	private String domainCheck;
	private String domainName; // 企业名
	private String apiKey;// 授权企业后，用于文件保护专用
	private String trial;// 7:试用绑定邮箱状态，9：安全期状态
	private String flowPushNotification; // 个人催办推送消息标记
	private String PasswordTip;
	private String PasswordTipError = "";

	private UserInfo() {
	}

	/**
	 * Creates the instance on first call; later calls return the same object until clearLoginStatu
	 * replaces it.
	 */
	public static UserInfo getInstance() {
		if (instance == null)
			instance = new UserInfo();
		return instance;
	}

	/**
	 * Ignored when an instance already exists; since clearLoginStatu always leaves one in place,
	 * it has no effect after a logout.
	 */
	public static void setUserInfo(UserInfo info) {
		if (instance == null)
			instance = info;
	}

	public String getTrial() {
		return trial;
	}

	public void setTrial(String trial) {
		this.trial = trial;
	}

	public String getFlowPushNotification() {
		return flowPushNotification;
	}

	public void setFlowPushNotification(
			String pflowPushNotification) {
		flowPushNotification = pflowPushNotification;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	/**
	 * 清空当前登陆最后状态，只将用户名保存
	 */
	public void clearLoginStatu() {
		// Reads the name from the current instance, not this object, so it works even when called
		// through a stale reference; e.g. with user "amy" logged in, it leaves a new instance with
		// loginUserName "amy" and every other field reset, PasswordTipError back to empty.
		String loginName = UserInfo.getInstance().getLoginUserName();
		instance = new UserInfo();
		instance.setLoginUserName(loginName);
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getDomainCheck() {
		return domainCheck;
	}

	public void setDomainCheck(String domainCheck) {
		this.domainCheck = domainCheck;
	}

	public String getLoginUserName() {
		return loginUserName;
	}

	public void setLoginUserName(String loginUserName) {
		this.loginUserName = loginUserName;
	}

	public String getLoginPassword() {
		return loginPassword;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getFlowAllowEDSUFFIX() {
		return FlowAllowEDSUFFIX;
	}

	public void setFlowAllowEDSUFFIX(String flowAllowEDSUFFIX) {
		FlowAllowEDSUFFIX = flowAllowEDSUFFIX;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserPower() {
		return UserPower;
	}

	public void setUserPower(String userPower) {
		UserPower = userPower;
	}

	public String getNeedDeptKey() {
		return NeedDeptKey;
	}

	public void setNeedDeptKey(String needDeptKey) {
		NeedDeptKey = needDeptKey;
	}

	public String getNeedFileLevel() {
		return NeedFileLevel;
	}

	public void setNeedFileLevel(String needFileLevel) {
		NeedFileLevel = needFileLevel;
	}

	public String getTotalFreeSpace() {
		return TotalFreeSpace;
	}

	public void setTotalFreeSpace(String totalFreeSpace) {
		TotalFreeSpace = totalFreeSpace;
	}

	public String getPasswordTip() {
		return PasswordTip;
	}

	public void setPasswordTip(String passwordTip) {
		PasswordTip = passwordTip;
	}

	public String getPasswordTipError() {
		return PasswordTipError;
	}

	public void setPasswordTipError(String passwordTipError) {
		PasswordTipError = passwordTipError;
	}

	private String TotalFreeSpace;

}
