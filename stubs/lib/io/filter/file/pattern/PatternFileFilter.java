/*
 * Stand-in for the file-pattern filter of an outside library (lib.io.filter.file.pattern)
 * that is not to be had. Accepts the files whose names match a wildcard pattern
 * ('*' any run of characters, '?' one character); a null or empty pattern accepts all.
 */
package lib.io.filter.file.pattern;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class PatternFileFilter implements FileFilter {

	private final Pattern pattern;

	public PatternFileFilter(String wildcard) {
		if (wildcard == null || wildcard.length() == 0) {
			pattern = null;
			return;
		}
		StringBuilder regex = new StringBuilder();
		for (char c : wildcard.toCharArray()) {
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		pattern = Pattern.compile(regex.toString());
	}

	public boolean accept(File file) {
		return pattern == null || pattern.matcher(file.getName()).matches();
	}
}
