package com.velronia.letsencrypt;

public class HostEntry {
	private String name;
	private String value;
	public String getName() {
		return name;
	}
	public HostEntry ( String name, String value){
		this.name = name;
		this.value = value;
	}
	public String getValue() {
		return value;
	}
}
