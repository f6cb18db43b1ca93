package com.velronia.dom;

/**
 * Receives the messages that {@link SettingsBase} reports while it checks its settings.
 */
public interface MessageHandler {

	void handle(short level, String message);
}
