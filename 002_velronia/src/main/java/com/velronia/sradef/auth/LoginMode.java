package com.velronia.sradef.auth;

public enum LoginMode {
	DEFAULT
}
