package app.filter;

import java.security.PublicKey;
import java.util.List;
import java.util.regex.Pattern;

/** A rule that decides which names (domains) are let through. */
public interface Filter {

	PublicKey parsePublicKey();

	List<CharSequence> parseRules();

	boolean matches2(CharSequence target);

	boolean isAllowed(CharSequence domain);

	List<CharSequence> buildAllowList();

	void validate();

	List<CharSequence> splitTokens();

	boolean isAllowAll();

	boolean isDenyAll();

	Pattern toRegex();
}
