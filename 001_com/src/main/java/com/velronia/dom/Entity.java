package com.velronia.dom;

/**
 * A named character entity and the code point it stands for.
 */
public class Entity {

	private final String name;
	private final int codePoint;

	public Entity(String name, int codePoint) {
		this.name = name;
		this.codePoint = codePoint;
	}

	public String getName() {
		return name;
	}

	public int getCodePoint() {
		return codePoint;
	}
}
