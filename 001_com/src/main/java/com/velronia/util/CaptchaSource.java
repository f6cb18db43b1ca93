/*
 * Declares a hint and a code that a captcha supplier exposes.
 */
package com.velronia.util;

public interface CaptchaSource {

	public String getHint ();
	public String getCode ();
}
