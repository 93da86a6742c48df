/*
 * Mutable box for one double, so a callee can return a value through an argument.
 */
package com.norvelin.skysafari;

public class MutableDouble {
	public double value;
}
