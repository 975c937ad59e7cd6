/*
 * Mutable record of string fields with no behavior; other code fills and reads it.
 */
package com.belsaren.Variable;

public class CollectVariable {
	public String collegeName;
	public String year;
	public String type;
	public String hightScore;
	public String averScore;
	public String proId;
	public String collegeCode;
	public String userId;
}
