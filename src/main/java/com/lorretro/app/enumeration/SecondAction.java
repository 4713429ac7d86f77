/*
 * Lists the second-level modes; getSecondAction maps an index back, so 2 gives MAP.
 */
package com.lorretro.app.enumeration;

public enum SecondAction {
	NONE,
	LIST,
	MAP;

	public static SecondAction getSecondAction(int ordinal) { 
		return values()[ordinal]; 
	}

	public static int size() { 
		return values().length; 
	} 
}
