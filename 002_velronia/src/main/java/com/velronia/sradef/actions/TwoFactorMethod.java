package com.velronia.sradef.actions;

/**
 * The ways a second login factor is delivered.
 */
public enum TwoFactorMethod {
	PRIMARY,SECONDARY,EMAIL,SMS;
}
