package com.belsaren.Variable;

/**
 * Shared static selections. Assessment writes them; they keep these defaults until it does.
 */
public class AssessmentVariable {
	public static String province = "北京";//省份
	public static String code = "1";//所选地省编号
	public static String date = "2012";//年份
	public static String course = "全部";//批次
	public static String type = "1";//类别
	public static String val = "0";//分数
}
