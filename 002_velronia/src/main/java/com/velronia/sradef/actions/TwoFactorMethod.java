package com.velronia.sradef.actions;

/**
 * The ways a second login factor is delivered; APPROVE, REJECT and HOLD are the decisions a folder
 * request keeps in the same entry (wefmanager cache folders read them as ActionType/AccountState).
 */
public enum TwoFactorMethod {
	PRIMARY,SECONDARY,EMAIL,SMS,APPROVE,REJECT,HOLD;
}
