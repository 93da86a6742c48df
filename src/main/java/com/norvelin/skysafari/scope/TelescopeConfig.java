/*
 * Nine public boolean flags, each false until set elsewhere; the class holds no logic.
 */
package com.norvelin.skysafari.scope;

public class TelescopeConfig
{
	public boolean telHasSwitchesB;
	public boolean telIsGemB;
	public boolean telIsEqAlignB;
	public boolean telHasPecB;
	public boolean telCanDoWedgeB;
	public boolean telCanDoStarSenseB;
	public boolean telHasRaLimitsB;
	public boolean telIsCevoB;
	public boolean telHasCustomRate9B;
}
