/*
 * Mutable box for one float, so a callee can return a value through an argument.
 */
package com.norvelin.skysafari;

public class MutableFloat {
	public float value;
}
