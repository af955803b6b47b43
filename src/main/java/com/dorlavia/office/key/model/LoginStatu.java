package com.dorlavia.office.key.model;

public enum LoginStatu {
	/**
	 * ordinal() follows declaration order, so inserting a constant shifts every later value.
	 */
	LOGIN_FAILD,// 登陆失败
	NETWORK_SERVER_ERROR,//服务器连接失败
	TRAIL_VERSION,// 体验版本
	USERNAME_PASSWORD_ERROR,// 用户名和密码错误
	NOT_BE_GRANT_MODEL,//非授权端口
	HAS_NOT_AUTH,// 没有服务器终端授权
}
