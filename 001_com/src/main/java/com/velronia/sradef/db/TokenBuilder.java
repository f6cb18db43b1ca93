/*
 * Builds key and token strings for a service record from the record's description and fixed text
 * parts. buildKey and buildToken each choose one of two formats by a Settings boolean: when it is
 * true the base URL from ServerSettings is left out, otherwise it is added. getName2 hands out a
 * token built afresh by buildToken on each call.
 */
package com.velronia.sradef.db;

import java.sql.Connection;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.support.ServiceRecord;

public class TokenBuilder extends DbRecord3 implements ServiceRecord{

	@Override
	public String buildKey(String baseUrl, String aServiceName) {
		StringBuffer buf = new StringBuffer(512);
		// In this branch baseUrl and aServiceName are joined with the description, but the
		// ServerSettings base URL is not.
		if( Settings.getInstance().getBoolean( unnamed.L.m(""))){
			buf.append(unnamed.L.m("")).append(getDescription()).append(unnamed.L.m(""))
			   .append(aServiceName).append(unnamed.L.m("")).append(baseUrl).append(unnamed.L.m(""));
		}else{
			buf.append(unnamed.L.m("")).append(ServerSettings.getInstance().getBaseUrl())
			.append(unnamed.L.m("")).append(getDescription()).append("")
			.append(aServiceName).append(unnamed.L.m("")).append(baseUrl).append(unnamed.L.m(""));
		}
		return buf.toString();
	}

	@Override
	public long getTimestamp() {
		// Each call returns the current clock time in milliseconds, not a stored value.
		return System.currentTimeMillis();
	}

	@Override
	public String getName2() {
		return buildToken();
	}
	
	public String buildToken(){
		if( Settings.getInstance().getBoolean( unnamed.L.m(""))){
			return getDescription() + unnamed.L.m("");
		}else{
			return ServerSettings.getInstance().getBaseUrl() + unnamed.L.m("") + getDescription();
		}
	}

	public TokenBuilder(){
		super();
	}
	
	public TokenBuilder(Connection connection){
		super(connection);
	}
	

}
