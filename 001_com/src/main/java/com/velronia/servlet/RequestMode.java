package com.velronia.servlet;

/**
 * The method a mock request stands for.
 */
public enum RequestMode {
	GET, POST
}
