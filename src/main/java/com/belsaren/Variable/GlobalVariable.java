/*
 * Static longitude and latitude doubles, starting at zero, shared process-wide.
 */
package com.belsaren.Variable;

public class GlobalVariable {
	public static double longitude = 0.0;
	public static double latitude = 0.0;
}
