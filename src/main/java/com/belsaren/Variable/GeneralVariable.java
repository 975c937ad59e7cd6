/*
 * Mutable string record; province and type start as "1", others null.
 */
package com.belsaren.Variable;

public class GeneralVariable {
	public String title;
	public String info;
	public String province = "1";
	public String date;
	public String type = "1";
	public String formwhere;
}
