/*
 * Singleton that returns a fixed text for folders or for other items; buildText appends one more
 * fixed piece to that text, and buildText() gives the same result as buildText(false).
 */
package com.velronia.wefmanager.listing;

import unnamed.StringDecoder;

public class LabelBuilder {


	private static LabelBuilder instance = null;

	public String buildText(boolean isFolder) {

		StringBuilder sb = new StringBuilder();

		sb.append(getText(isFolder));


		sb.append(StringDecoder.decode(""));

		return sb.toString();

	}

	public String buildText() {

		StringBuilder sb = new StringBuilder();

		sb.append(getText(false));


		sb.append(StringDecoder.decode(""));

		return sb.toString();

	}



	public static LabelBuilder getInstance() {

		if (instance == null) {
			instance = new LabelBuilder();
		}

		return instance;
	}

	private LabelBuilder() {

	}

	public String getText(boolean isFolder) {

		if (isFolder) {
			return StringDecoder.decode("");
		}
		return StringDecoder.decode("");
	}



}
