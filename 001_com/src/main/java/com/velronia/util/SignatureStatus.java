package com.velronia.util;

/** What JarSignatureDetector found in a jar file. */
public enum SignatureStatus {
	MISSING, SINGLE, MULTIPLE, ERROR, SECURITY_DENIED
}
