/*
 * A DatabaseRecord offered as a ListItem, whose header and formatted line are both built from
 * getName(). Each output picks one of two layouts depending on whether a ServerSettings entry is
 * unset. When that entry is set, ServerConfig's config directory is put in front of the name.
 */
package com.velronia.sradef.records;

import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.api.ListItem;
import unnamed.StringDecoder;

import java.sql.Connection;

public class Header2 extends DatabaseRecord implements ListItem {

	public Header2(){
		super();			
	}

	public Header2(Connection connection) {
		super(connection);
	}

	@Override
	public String getHeader() {
		return getPrefix();
	}

	public String getPrefix(){
		if (ServerSettings.getInstance().isUnset(StringDecoder.decode(""))){
			return new StringBuilder(String.valueOf(getName()))
				.append(StringDecoder.decode("")).toString();
		}else {
			return new StringBuilder(String.valueOf(ServerConfig.getInstance().getConfigDir()))
				.append(StringDecoder.decode("")).append(getName()).toString();
		}
	}

	@Override
	public long now() {
		return System.currentTimeMillis();
	}

	/**
	 * separator and removable are placed between the decoded fragments in both layouts; the
	 * 512-character buffer is only an initial capacity.
	 */
	@Override
	public String format(String separator, String removable) {
		StringBuffer s = new StringBuffer(512);
		if (ServerSettings.getInstance().isUnset(StringDecoder.decode(""))){
	
			s.append(StringDecoder.decode("")).append(getName())
				.append(StringDecoder.decode("")).append(removable)
				.append(StringDecoder.decode("")).append(separator).append(StringDecoder.decode(""));
		}else {
			s.append(StringDecoder.decode("")).append(ServerConfig.getInstance().getConfigDir())
				.append(StringDecoder.decode("")).append(getName())
				.append("").append(removable).append(StringDecoder.decode(""))
				.append(separator).append(StringDecoder.decode(""));
		}
		return s.toString();
	}
	
}
