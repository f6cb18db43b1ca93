/*
 * Mutable holder for a server's name, address and port, with an enabled flag that starts false
 * until setEnabled changes it.
 */
package com.velronia.wefmanager.client;

public class ServerEntry {
	private String name;
	private String address;
	private int port;
	private boolean enabled;
	public void setName(String name) {
		this.name = name;
	}
	public void setEnabled( boolean enabled ){
		this.enabled =  enabled;
	}
	public ServerEntry(String name, String address, int port) {
		super();
		this.name = name;
		this.address = address;
		this.port = port;
		enabled = false;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddress() {
		return address;
	}
	public String getName() {
		return name;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public boolean isEnabled() {
		return enabled;
	}
}
