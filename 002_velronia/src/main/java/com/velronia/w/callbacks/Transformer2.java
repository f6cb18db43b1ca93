package com.velronia.w.callbacks;

/**
 * The transform() method takes a string value and converts it into another
 * string.
 */
public interface Transformer2 {

	String transform(String a);
}
