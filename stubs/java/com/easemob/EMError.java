// Plain stand-in for the EaseMob chat SDK's EMError: the reason EMConnectionListener is given.
package com.easemob;

public class EMError {
	/** The same account signed in on another device. */
	public static final int CONNECTION_CONFLICT = -1014;
}
