package com.velronia.sradef.model;

public interface SessionKeys {
	
	public static final String
	   SESSION_USER_KEY      = "sv_OAuthUser" ;

}
