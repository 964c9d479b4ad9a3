/*
 * Holds the account endpoint URLs as static strings. The static initializer fills them once, based
 * on the configuration's debug flag: debug builds join paths onto the API base URL, other builds
 * onto the server URL. Each field holds an empty string until the class is initialized.
 */
package com.valtarix.moa.account.api;

import com.valtarix.moa.config.AppConfig;

/**
 * 账户相关URL
 */
public class ApiUrls {
	
	// 注册
	public static String registerUrl = "";
	
	// 发送验证码
	public static String sendCodeUrl = "";
	
	// 登录
	public static String loginUrl = "";
	
	// 更新登录信息
	public static String updateLoginUrl = "";
	
	// 获取im token
	public static String chatTokenUrl = "";
	
	// 找回密码
	public static String updatePasswordUrl = "";

	// 修改登陆密码
	public static String modPasswordUrl = "";
	
	// 修改绑定手机号
	public static String updateMobileUrl= "";
	
	// 修改个人资料
	public static String updateProfileUrl = "";
	
	// 添加公司
	public static String addCompanyUrl = "";
	
	// 自动化测试用户列表
	public static String autoTestUsersUrl = "";
	
	//服务协议
	public static String serviceProtocolUrl = "";
	
	// 隐私协议
	public static String privacyProtocolUrl = "";
	static{
		// The flag is read once, when the class loads, so changing it afterwards does not rebuild
		// these URLs.
		if(AppConfig.isDebug){
			registerUrl = AppConfig.apiBaseUrl + "/user/register";
			sendCodeUrl = AppConfig.apiBaseUrl + "/sms/sendCode";
			loginUrl = AppConfig.apiBaseUrl + "/user/login";
			// Entries ending in "userId=" leave the parameter value empty, so a user ID appended
			// to the string completes the query.
			updateLoginUrl = AppConfig.apiBaseUrl + "/user/updateLogin?userId=";
			chatTokenUrl = AppConfig.apiBaseUrl + "/chat/getToken";
			updatePasswordUrl = AppConfig.apiBaseUrl + "/user/updatePasswd";
			addCompanyUrl = AppConfig.apiBaseUrl + "/company/addCompany?userId=";
			modPasswordUrl = AppConfig.apiBaseUrl + "/user/modPasswd?userId=";
			updateMobileUrl = AppConfig.apiBaseUrl + "/user/updateMobile?userId=";
			updateProfileUrl = AppConfig.apiBaseUrl + "/user/updateProfile?userId=";
			autoTestUsersUrl = AppConfig.apiBaseUrl + "/autotest/test/getUsers";
			// The protocol pages use fixed hosts instead of the base URL, so they do not follow
			// apiBaseUrl.
			serviceProtocolUrl = "https://app.example/static/protocol/service.html";
			privacyProtocolUrl = "https://app.example/static/protocol/privacy.html";
		}else {
			registerUrl = AppConfig.serverUrl + "/user/register";
			sendCodeUrl = AppConfig.serverUrl + "/sms/sendCode";
			// Only the non-debug login URL adds needtoken=1; the debug login URL has no query
			// string.
			loginUrl = AppConfig.serverUrl + "/user/login?needtoken=1";
			updateLoginUrl = AppConfig.serverUrl + "/user/updateLogin?userId=";
			chatTokenUrl = AppConfig.serverUrl + "/chat/getToken";
			updatePasswordUrl = AppConfig.serverUrl + "/user/updatePasswd";
			addCompanyUrl = AppConfig.serverUrl + "/company/addCompany?userId=";
			modPasswordUrl = AppConfig.serverUrl + "/user/modPasswd?userId=";
			updateMobileUrl = AppConfig.serverUrl + "/user/updateMobile?userId=";
			updateProfileUrl = AppConfig.serverUrl + "/user/updateProfile?userId=";
			autoTestUsersUrl = AppConfig.serverUrl + "/autotest/test/getUsers";
			// Unlike the debug pages, these use plain http on a fixed host and port.
			serviceProtocolUrl = "http://203.0.113.10:8887/static/protocol/service.html";
			privacyProtocolUrl = "http://203.0.113.10:8887/static/protocol/privacy.html";
		}


	}
}
