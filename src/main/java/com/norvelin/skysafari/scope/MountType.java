/*
 * Pairs an int mount code with a display name; the static ints 0 to 5 give the code values.
 */
package com.norvelin.skysafari.scope;

public class MountType
{
	public int type;
	public String name;

	public MountType(int t, String n)
	{
		type = t;
		name = n;
	}

	public static int EQUATORIAL_PUSH_MOUNT = (0);
	public static int EQUATORIAL_FORK_MOUNT = (1);
	public static int GERMAN_EQUATORIAL_MOUNT = (2);
	public static int ALTAZ_PUSH_ON_EQU_PLAT_MOUNT = (3);
	public static int ALTAZ_PUSH_MOUNT = (4);
	public static int ALTAZ_GOTO_MOUNT = (5);
}
