package com.velronia.util;

import static org.junit.Assert.assertEquals;

import java.util.Base64;

import org.junit.Test;

/**
 * The manual registration page (actions2 RegistrationPage) reads the pasted registration string with
 * parseLicense and checks the registration code against company, serial and host in that order.
 */
public class LicenseCodecTest {

	@Test
	public void parseFillsTheFieldsInTheOrderTheRegistrationPageReadsThem() throws Exception {
		String xml = "<license><serialNum>S-1</serialNum><company>Acme</company><userCount>5</userCount>"
				+ "<appId>2</appId><hostName>host1</hostName></license>";
		String code = Base64.getEncoder().encodeToString(xml.getBytes("UTF-8"));
		StringBuffer company = new StringBuffer();
		StringBuffer serial = new StringBuffer();
		StringBuffer host = new StringBuffer();
		StringBuffer userCount = new StringBuffer();
		StringBuffer appId = new StringBuffer();

		assertEquals(1, new LicenseCodec().parseLicense(code, company, serial, host, userCount, appId));
		assertEquals("Acme|S-1|host1|5|2", company + "|" + serial + "|" + host + "|" + userCount + "|" + appId);
	}
}
