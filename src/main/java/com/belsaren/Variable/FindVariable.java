/*
 * Static string fields shared across screens. Each starts at a default, and any screen can
 * overwrite it; the value then lasts for the life of the process.
 */
package com.belsaren.Variable;

public class FindVariable {
	public static String province = "北京";//省份
	public static String code = "1";//所选地省编号
	public static String college = "不限";//大学
	public static String collegeCode = "0";//大学编号
	public static String date = "2013";//年份
	public static String course = "全部";//批次
	public static String type = "1";//科目
	public static String td211 = "0";//211
	public static String td985 = "0";//985
}
