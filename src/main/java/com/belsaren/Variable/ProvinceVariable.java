/*
 * Plain record of three string fields: id, province and code.
 */
package com.belsaren.Variable;

public class ProvinceVariable {
	public String id;
	public String province;
	public String code;
}
