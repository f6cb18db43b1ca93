package com.velronia.sradef.cache;

public enum PasswordMode {
	DEFAULT, PLAIN, SECRET
}
