package com.velronia.audit;

/**
 * The kind of entry FileLogger writes.
 */
public enum LogLevel {
	ERROR, WARN, INFO, READ
}
