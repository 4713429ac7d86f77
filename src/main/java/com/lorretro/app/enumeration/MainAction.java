/*
 * Lists the main screen actions; getMainAction maps an index back, so 2 gives PLACE.
 */
package com.lorretro.app.enumeration;

public enum MainAction {
	NONE,
	NEAR_BY,
	PLACE,
	ACTIVITY,
	SELLER,
	FRIEND;

	public static MainAction getMainAction(int ordinal) { 
		return values()[ordinal]; 
	}

	public static int size() { 
		return values().length; 
	} 
}
