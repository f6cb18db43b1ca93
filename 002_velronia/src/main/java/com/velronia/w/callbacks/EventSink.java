package com.velronia.w.callbacks;

/**
 * Every implementation must provide an event handler that receives the type of
 * the event and the object concerned.
 */
public interface EventSink {

	public static final int TYPE_FILE = 1;
	public static final int TYPE_DIRECTORY = 2;
	public static final int TYPE_LINK = 3;
	public static final int TYPE_OTHER = 4;

	public void handle(int type, Object input);

}
