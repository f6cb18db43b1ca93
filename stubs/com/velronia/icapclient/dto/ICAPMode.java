/*
 * Stand-in for the ICAP client library (com.velronia.icapclient) that the antivirus scanners
 * use to hand a file to an ICAP server. Written from its callers; speaks ICAP (RFC 3507).
 */
package com.velronia.icapclient.dto;

public enum ICAPMode {
	REQMOD
}
