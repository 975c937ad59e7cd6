/*
 * String record of type, subject and score, each starting as "--" for display.
 */
package com.belsaren.Variable;

public class GradeVariable {
	public String type;
	public String subject;
	public String score;

	public GradeVariable(){
		type = "--";
		subject = "--";
		score = "--";
	}
}
