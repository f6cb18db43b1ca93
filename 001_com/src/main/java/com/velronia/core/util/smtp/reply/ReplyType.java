package com.velronia.core.util.smtp.reply;

/**
 * The kind of an SMTP reply line: SKIP for a line that more lines follow, LAST for the final line.
 */
public enum ReplyType {
	SKIP, LAST
}
