package com.norvelin.skysafari;

/**
 * Rectangular x, y, z coordinates that a callee can read or write back.
 */
public class XYZ {
	public double x;
	public double y;
	public double z;

	public XYZ() {
	}

	public XYZ(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
