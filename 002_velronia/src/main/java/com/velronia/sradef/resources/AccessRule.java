package com.velronia.sradef.resources;

/**
 * The rights a folder grants to a user (checked against its permission bits).
 */
public enum AccessRule {
	LIST,DOWNLOAD,UPLOAD,SHARE,NOTIFY,MANAGE,ACCESS_EDIT,ACCESS_DELETE;
}
