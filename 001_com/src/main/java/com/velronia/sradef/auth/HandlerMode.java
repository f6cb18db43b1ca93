package com.velronia.sradef.auth;

public enum HandlerMode {
	DEFAULT
}
