/*
 * Static province name and code pair with defaults, shared process-wide.
 */
package com.belsaren.Variable;

public class GVariable {
	public static String province = "北京";//省份
	public static String code = "1";//所选地省编号
}
