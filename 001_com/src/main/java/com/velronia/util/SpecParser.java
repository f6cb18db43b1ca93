package com.velronia.util;

/**
 * Parser for wildcard/filter specification strings used to build {@link PatternFilenameFilter} instances.
 *
 */
public class SpecParser {

	/**
	 * Parses a spec with a specific filter type.
	 */
	public PatternFilenameFilter parseSpec(String spec, int type) {
		spec = normalizeSlashes(spec);
		// Preprocess the spec depending on its type
		if (type == 1) {
			spec = joinLines(spec);
		} else if (type == 2) {
			spec = joinContinuations(spec);
		}
		
		PatternFilenameFilter fnf = new PatternFilenameFilter();
		fnf.setWildcardMode(true);
		fnf.setTypeFilter(type);
		if (type == 1 || type == 3) {
			fnf.setAcceptDirectories(true);
		}
		Tokenizer toks = new Tokenizer(spec, unnamed.L.m(""));


		int noOfIncludePatterns = 0;
		for (int i = 0; i < toks.countTokens(); i++) {
			String s = toks.tokenAt(i);
			s = s.trim();

			if (s.equalsIgnoreCase(unnamed.L.m(""))) {
				fnf.setSkipHidden(true);
			} else if (s.equalsIgnoreCase(unnamed.L.m(""))) {
				fnf.setCheckReadable(true);
			} else if (s.startsWith(unnamed.L.m(""))) {
				//..... Exclude token
				String outstr;
				outstr = fnf.toRegex(applyPrefix(s.substring(1), PrefixMode.LEADING));
				fnf.addExclude( outstr ); 
			} else {
				String instr;
				// Otherwise, this is an include token
				instr = fnf.toRegex(s);
				noOfIncludePatterns++;
				fnf.addInclude( instr );
			}
		}
		if ( noOfIncludePatterns == 0 ) {

			String outstr = fnf.toRegex(unnamed.L.m(""));

			fnf.addInclude( outstr );
		}
		return fnf;
	}

	/**
	 * Keeps only tokens ending with a marker, strips the marker, adds the trailing suffix and joins them.
	 */
	private String joinContinuations(String spec) {
		if (spec == null) return "";
		StringBuffer sb = new StringBuffer(spec.length());
		Tokenizer toks = new Tokenizer(spec, unnamed.L.m(""));
		for (int i = 0; i < toks.countTokens(); i++) {
			String s = toks.tokenAt(i);
			s = s.trim();
			if ( s.endsWith("") ) {
				if ( sb.length() > 0 ) {
					sb.append( unnamed.L.m("") );
				}
				String t = s.substring(0, s.length() - 1);
				t = applyPrefix(t, PrefixMode.TRAILING);
				sb.append( t );
			}
		}
		return sb.toString();
	}

	private String normalizeSlashes(String spec) {
		Tokenizer toks = new Tokenizer( spec, unnamed.L.m("") );
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < toks.countTokens(); i++) {
			String s = toks.tokenAt(i);
			s = s.trim();

			// Replace the trailing marker with a slash
			if ( s.endsWith( unnamed.L.m("") ) ) {
				sb.append( s.substring(0,s.length() - 1) ).append('/');
			} else {
				sb.append( s );
			}
			if ( i < toks.countTokens() - 1 ) {
				sb.append( unnamed.L.m("") );
			}
		}
		return sb.toString();
	}
	/**
	 * Public entry: parse with filter type 3.
	 */
	public PatternFilenameFilter parse(String spec) {
		return parseSpec(spec, 3);
	}

	/**
	 * Applies a prefix/suffix to a filter string depending on the mode.
	 */
	private String applyPrefix(String s, PrefixMode pm) {
		if (s == null) return null;
		if (pm == PrefixMode.LEADING || pm == PrefixMode.BOTH) {
			if (!s.startsWith( unnamed.L.m("") )
				&& !s.startsWith( unnamed.L.m("") )
				&& !s.startsWith( unnamed.L.m("") )
				&& !s.startsWith(unnamed.L.m("")
				)) {
				s = unnamed.L.m("") + s;
			}
		}
		if (pm == PrefixMode.TRAILING || pm == PrefixMode.BOTH) {
			if (!s.endsWith( unnamed.L.m("") ) )
				s = s + unnamed.L.m("");
		}
		return s;
	}

	/**
	 * Joins the tokens that do not end with a marker.
	 */
	private String joinLines(String spec) {
		if (spec == null) return "";
		StringBuffer sb = new StringBuffer(spec.length());
		Tokenizer toks = new Tokenizer(spec, unnamed.L.m(""));
		for (int i = 0; i < toks.countTokens(); i++) {
			String s = toks.tokenAt(i);
			s = s.trim();
			if ( s.endsWith("") ) {
				continue;
			}
			if ( sb.length() > 0 ) {
				sb.append( unnamed.L.m("") );
			}
			sb.append( s );
		}
		return sb.toString();
	}
}
