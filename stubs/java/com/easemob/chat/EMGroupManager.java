// Plain stand-in for the EaseMob chat SDK's EMGroupManager: this stand-in keeps no chat groups, so
// there are none to load.
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}
}
