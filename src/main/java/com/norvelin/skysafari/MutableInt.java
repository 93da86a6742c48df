package com.norvelin.skysafari;

/**
 * Holder that lets a callee write back an int value.
 */
public class MutableInt {
	public int value;

	public MutableInt() {
	}

	public MutableInt(int value) {
		this.value = value;
	}
}
