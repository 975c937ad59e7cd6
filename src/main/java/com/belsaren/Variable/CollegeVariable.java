/*
 * Plain record of college strings plus two Boolean flags, which start out null.
 */
package com.belsaren.Variable;

public class CollegeVariable {
	public String id;
	public String provinceId;
	public String name;
	public String code;
	public String type;
	public Boolean is211,is985;
}
