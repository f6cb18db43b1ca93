/*
 * Stand-in for the obfuscated file-pattern filter class w.u.z.w.u.C of an outside library
 * that is not to be had: the same wildcard filter as lib.io.filter.file.pattern.PatternFileFilter.
 */
package w.u.z.w.u;

import lib.io.filter.file.pattern.PatternFileFilter;

public class C extends PatternFileFilter {

	public C(String wildcard) {
		super(wildcard);
	}
}
