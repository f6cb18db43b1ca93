package com.velronia.sradef.cli;

/**
 * A role of the users file: its name and its access level.
 */
public class RoleRecord {

	public String name;

	public int level;

	public String getDepth() {
		return name;
	}

	@Override
	public String toString() {
		return name + unnamed.A.j("") + level;
	}
}
