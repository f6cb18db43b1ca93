package app.rules;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/** A named rule with options; subclasses name the required options and the defaults. */
public abstract class BaseRule {

	protected final Set<String> requiredOptions = new LinkedHashSet<String>();
	protected final Map<String, CharSequence> defaultOptions;
	private final String name;

	protected BaseRule(String name) {
		this.name = name;
		this.defaultOptions = createOptions();
		initDefaults();
	}

	protected abstract void initDefaults();

	protected abstract Map<String, CharSequence> createOptions();

	/** The option's value; an option that was never given reads as the empty text. */
	public CharSequence getOption(String key) {
		CharSequence value = defaultOptions.get(key);
		return value == null ? "" : value;
	}

	/** Throws IllegalStateException when a required option is empty. */
	public void validate() {
		for (String key : requiredOptions) {
			if (getOption(key).length() == 0) {
				throw new IllegalStateException(name + ": " + key);
			}
		}
	}

	protected boolean isChecksumEnabled(String key) {
		return Boolean.parseBoolean(getOption(key).toString());
	}

	/** The tokens of the rule's filter list. */
	public abstract List<CharSequence> splitTokens();

	protected Iterable<?> getWhitelist() {
		return splitTokens();
	}

	/** The non-empty, trimmed pieces of the value between the delimiters. */
	protected List<CharSequence> splitOption(String value, Pattern delimiter) {
		List<CharSequence> list = new ArrayList<CharSequence>();
		for (String piece : delimiter.split(value)) {
			if (piece.trim().length() > 0) {
				list.add(piece.trim());
			}
		}
		return list;
	}

	/** The characters from start to end (both included), trimmed when asked. */
	protected CharSequence normalizeToken(String token, int start, int end, boolean trim) {
		String s = token.substring(start, end + 1);
		return trim ? s.trim() : s;
	}

	/** True when the target equals one of the rules, '*' in a rule standing for any characters; case is ignored. */
	protected boolean matchesAny(CharSequence target, List<CharSequence> rules) {
		for (CharSequence rule : rules) {
			StringBuilder regex = new StringBuilder();
			String[] parts = rule.toString().split("\\*", -1);
			for (int i = 0; i < parts.length; i++) {
				if (i > 0) {
					regex.append(".*");
				}
				regex.append(Pattern.quote(parts[i]));
			}
			if (Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).matcher(target).matches()) {
				return true;
			}
		}
		return false;
	}
}
