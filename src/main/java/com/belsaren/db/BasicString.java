/*
 * Shared constants: the network-failure sentinel, its user message, and the server root URL.
 */
package com.belsaren.db;

public class BasicString {

	// 軟件的總錯誤標志
	public static String wrong_sign_string = "the network is wrong!";
	public static String wrong_msg_string = "温馨提示：无法连接服务器，请确认网络连接正常!";
	public static String baseUrl = "http://server.example:8012/test";
}
