/*
 * Maps one string to another through a single transform call.
 */
package com.velronia.callbacks;

public interface StringTransformer {
	String transform(String source);
}
