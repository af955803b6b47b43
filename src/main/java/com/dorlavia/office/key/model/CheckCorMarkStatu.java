package com.dorlavia.office.key.model;

/**
 * Outcome of the corporate mark check. Each constant's meaning is noted beside it.
 */
public enum CheckCorMarkStatu {
	SETUP_FILE_NOT_EXSIST,// 无setup文件
	CHECK_SUCCESS,// 校验成功
	LOGIN_AUTH_FOBIDDEN,// 用户账号被登陆终端限制
	SERVER_AUTH_ERROR,// 服务器授权错误
	LOGIN_AUTH_ERROR,// 客户端账号授权错误
	SERVER_CHECK_NOT_PASS,//服务器校验不通过
	SERVER_NO_RECORD,// 服务器无文件记录
	READ_SETUP_ERROR,//读取配置文件错误
	CHECK_CORMARK_ERROR,// 客户端企业标识错误（解密出来的不一致）
	CHECK_AUTH_TIME_ERROR,//本地时间被篡改
	OTHER// 其他
}
