package com.velronia.sradef.resource;

/**
 * Kind of access to a folder or resource: what a user holds and what a request asks for.
 */
public enum AccessRight {
	LIST, READ, WRITE, CREATE, DELETE, MANAGE, AUDIT
}
