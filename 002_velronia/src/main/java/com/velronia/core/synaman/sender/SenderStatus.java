package com.velronia.core.synaman.sender;

/** The outcome of a send, kept in SenderResult. */
public enum SenderStatus {
	SUCCESS, RETRY, REJECTED, ERROR
}
