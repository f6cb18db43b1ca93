/*
 * Lists a recycle-bin key as a storage entry. Its location is a fixed prefix followed by the name,
 * and its kind is always RECYCLE_KEY.
 */
package com.velronia.wefmanager.recyclebin;

import com.velronia.wefmanager.listing.StorageEntry;

import unnamed.StringDecoder;

public class RecycleBinKey extends StorageEntry
{
	public RecycleBinKey(String name, long size)
	{
		super(name, size);
	}
	@Override
	public String getLocation()
	{
		return new StringBuilder(StringDecoder.decode("")).append(name).toString();
	}
	@Override
	public ItemKind getDetails()
	{
		return ItemKind.RECYCLE_KEY;
	}	
}
