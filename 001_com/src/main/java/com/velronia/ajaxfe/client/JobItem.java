/*
 * Serializable holder for a named job entry and its integer state, which starts at STATE_NEW and
 * takes values from the STATE_ constants through setState and getState.
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

public class JobItem implements Serializable
{
	private String name;
	private int state = STATE_NEW;
	
	public static final int STATE_NEW = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_WAITING = 3;
	public static final int STATE_FINISHED = 4;
	/**
	 * STATE_COMPLETE has the same value as STATE_FINISHED, so either name matches the same stored
	 * state.
	 */
	public static final int STATE_COMPLETE = 4;
	
	public void setName(String name) { this.name = name; }
	public void setState(int state) { this.state = state; }
	public String getName() { return name; }
	public int getState() { return state; }
}
