package com.velronia.dns.lookup;

import java.util.ArrayList;
import java.util.List;

/**
 * What SmtpVerifier learned from one mail server: its address, greeting and replies, and
 * whether it offers AUTH and STARTTLS (1 yes, 0 no).
 */
public class SessionState {

	public String address;
	public String mailDomain;
	public String greeting;
	public List<String> replies = new ArrayList<String>(10);
	public int authSupported;
	public int startTls;
}
