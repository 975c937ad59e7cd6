/*
 * String record whose constructor sets every field to "0" except proId, which starts at "1".
 * GradeAdapter and MajorAdapter display these fields.
 */
package com.belsaren.Variable;

public class GradeCollegeVariable {
	public String hight;
	public String low;
	public String disml;
	public String aver; 
	public String major;
	public String majorId;
	public String province;
	public String proId;
	
	public GradeCollegeVariable(){
		hight = "0";
		low = "0";
		disml = "0";
		aver = "0";
		major = "0";
		majorId = "0";
		province = "0";
		proId = "1";
	}
}
