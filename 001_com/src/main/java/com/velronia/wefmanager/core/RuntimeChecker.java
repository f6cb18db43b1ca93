package com.velronia.wefmanager.core;

import com.velronia.core.log.Logger2;

public class RuntimeChecker {
	/**
	 * Probes for optional classes by instantiating them.
	 * @return 2 if the first class can be instantiated, 1 if only the second one can, 0 otherwise
	 */
	public int probeRuntime () {

		int cpuType;

		try {
			Class.forName(unnamed.L.m("")).newInstance();
			cpuType	= 2;
		} catch (Throwable t) {
			try {
				Class.forName(unnamed.L.m("")).newInstance();
				cpuType	= 1;
			} catch (Throwable t2) {
				Logger2.log(40000,this, unnamed.L.m("") + t2.getClass().getName() + unnamed.L.m("") + t2.getMessage());
				cpuType		= 0;
			}
		}

		return cpuType;
	}

	/**
	 * Checks whether a system property matches a pattern.
	 * @return false if the property is not set or does not match
	 */
	public boolean checkSystemProperty () {
		String str = System.getProperty(unnamed.L.m(""));
		if (str == null)
			return false;
		return str.matches(unnamed.L.m(""));
	}
}
