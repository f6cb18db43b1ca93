package com.velronia.sradef.console;

/**
 * A role of the users file: its name and its access level.
 */
public class RoleEntry {

	public String roleName;

	public int level;

	public String getRoleName() {
		return roleName;
	}

	public int getLevel() {
		return level;
	}
}
