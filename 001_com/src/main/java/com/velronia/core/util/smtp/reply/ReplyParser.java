package com.velronia.core.util.smtp.reply;

/**
 * Parses one line of an SMTP server reply: the three digit code, then '-' on a line
 * that more lines follow, or a space (or nothing) on the last line, then the text.
 */
public class ReplyParser {
	private boolean valid;
	private int code;
	private ReplyType type;
	private String text = "";

	public ReplyParser(String line) {
		if (line == null || line.length() < 3) {
			return;
		}
		for (int i = 0; i < 3; i++) {
			if (!Character.isDigit(line.charAt(i))) {
				return;
			}
		}
		if (line.length() > 3 && line.charAt(3) != '-' && line.charAt(3) != ' ') {
			return;
		}
		code = Integer.parseInt(line.substring(0, 3));
		type = line.length() > 3 && line.charAt(3) == '-' ? ReplyType.SKIP : ReplyType.LAST;
		if (line.length() > 4) {
			text = line.substring(4);
		}
		valid = true;
	}

	public boolean isValid() {
		return valid;
	}

	public int getCode() {
		return code;
	}

	public ReplyType getType() {
		return type;
	}

	public String getText() {
		return text;
	}
}
