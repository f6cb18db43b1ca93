/*
 * Runs an OpenSSL executable with a single version argument and maps the first regex match in its
 * stdout to a small integer. CertificateStore.runCertbot compares that integer against 3 to choose
 * its command layout. Negative results mark failures: -1 for a missing path, -2 for a nonzero exit
 * code, and -3 when no usable match is found.
 */
package com.velronia.letsencrypt;

import com.velronia.util.ProcessRunner;

import com.velronia.perflog.PerfLog;
import com.velronia.regex.RegexUtils;
import com.velronia.util.PlatformInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class OpenSSLVersionChecker {
	
	private static final String LOG_TAG = "OpenSSLVersionChecker";
	
	/**
	 * @param openSslPath
	 * @return -1 if path is wrong, -2 if check failed, -3 if parsing of expected string failed.
	 */
	public int checkVersion(String openSslPath) {
		// -1 is returned only on Solaris; on other platforms a path that is not an existing file
		// still goes on to be run.
		if (!new File(openSslPath).exists()) {
			if (PlatformInfo.isSolaris()) {
				PerfLog.logAt(10000, LOG_TAG, openSslPath + unnamed.A.j(""));
				return -1;
			}
		}
		ProcessRunner process = new ProcessRunner();
		
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		ByteArrayOutputStream stderr = new ByteArrayOutputStream();
		
		String cmd[] = new String[]{openSslPath, unnamed.A.j("") };
		// Output is read only after a fixed 2000 ms pause, so every call takes at least two
		// seconds.
		int errorCode = process.runCommandWithEnv(cmd, stdout, stderr, null, null, 0);		
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}				
		
		String stdoutText = new String(stdout.toByteArray());
		String stderrText = new String(stderr.toByteArray());
		PerfLog.logAt(10000, LOG_TAG, unnamed.A.j("") + stdoutText + unnamed.A.j(""));
		PerfLog.logAt(10000, LOG_TAG, unnamed.A.j("") + stderrText + unnamed.A.j(""));

		if (errorCode != 0) {
			PerfLog.logAt(10000, LOG_TAG, unnamed.A.j("") + openSslPath + unnamed.A.j("") + errorCode);
			return -2;
		}
		
		// Only stdout is searched; stderr is logged but never parsed.
		String matched = RegexUtils.findFirstMatch(stdoutText, unnamed.A.j(""));
		if (matched == null || matched.length() == 0) {
			PerfLog.logAt(10000, LOG_TAG, unnamed.A.j("") + stdoutText + unnamed.A.j("") + stderrText + unnamed.A.j(""));
			return -3;
		}
		
		// The prefix test is case-insensitive, but the version text after it keeps its original
		// case. The two startsWith tests run in order and give 1 or 3; any other version after the
		// prefix gives 1000, which runCertbot treats as 3 or newer.
		if (matched.toLowerCase().startsWith(unnamed.A.j(""))) {
			String vStr = matched.substring(unnamed.A.j("").length());
			if (vStr.startsWith(unnamed.A.j(""))) {
				return 1;
			}
			if (vStr.startsWith(unnamed.A.j(""))) {
				return 3;
			}
			return 1000;
		}
		
		// A match that lacks the prefix is treated the same as no match.
		return -3;
	}

}
