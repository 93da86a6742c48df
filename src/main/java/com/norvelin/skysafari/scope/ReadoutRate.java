/*
 * Pairs an integer rate with a display name given to the constructor.
 */
package com.norvelin.skysafari.scope;

public class ReadoutRate
{
	public int    rate;
	public String name;

	public ReadoutRate(int r, String n)
	{
		rate = r;
		name = n;
	}
}
