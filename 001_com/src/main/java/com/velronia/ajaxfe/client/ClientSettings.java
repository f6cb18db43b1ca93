package com.velronia.ajaxfe.client;

import java.io.Serializable;

public class ClientSettings implements Serializable
{
	private int count;
	private boolean enabled;
	private String label;
	private IndexedValue[] entries;
	
	public int getCount()
	{
		return count;
	}
	/**
	 * Updates label of this entry
	 * @param label new label
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}
	
	/**
	 * updates the values of this entry
	 * @param entries to be updated
	 */
	public void setEntries(IndexedValue[] entries)
	{
		this.entries = entries;
	}
	
	public IndexedValue[] getEntries()
	{
		return entries;
	}
		
	public boolean isEnabled()
	{
		return enabled;
	}
	public void setCount(int count)
	{
		this.count = count;
	}
	public String getLabel()
	{
		return label;
	}
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
