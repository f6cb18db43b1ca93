package com.velronia.sradef.console;

/**
 * A user of the users file. The user manager supplies how the password is
 * stored and which addresses the user may log in from.
 */
public abstract class UserRecord {

	public String name;

	public String password;

	public String allowedIp;

	public int level;

	public boolean encrypted;

	public long lastAccess;

	public abstract String getPassword();

	public abstract void setPassword(String password);

	public abstract boolean isIpAllowed(String clientIp);

	public abstract void resetLastAccess();
}
