package com.velronia.util;

/** Where {@link AudioPlayer} pans the sound. */
public enum PanSetting {
	LEFT, CENTER, RIGHT
}
