/*
 * Reads named options held by the base rule and turns them into an RSA public key, token lists and
 * regular expressions used to judge targets and domains. Option text is fetched through getOption
 * and split with a shared delimiter pattern, and list matching is handed to matchesAny.
 * initDefaults fills the required set and the default map. validate checks configured values and
 * throws IllegalStateException on the first mismatch. toRegex compiles one configured domain that
 * may hold a single '*'.
 */
package app.rules;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.filter.Filter;
import org.apache.commons.codec.binary.Base64;
import unnamed.StringDecoder;

public class PatternRule extends BaseRule implements Filter {
    /**
     * toRegex requires the whole domain to match this pattern before it handles any wildcard.
     */
    private static final Pattern VALID_WILDCARD = Pattern.compile(StringDecoder.decode(""));

    private static final String WILDCARD_TOKEN = "";
    /**
     * parseRules and buildAllowList both pass this to splitOption, so both lists are split the
     * same way.
     */
    private static Pattern delimiterPattern = Pattern.compile(StringDecoder.decode(""));
    /**
     * validate compares an option against this value with equals and fails on a match.
     */
    private static final String EMPTY_VALUE = "";

    public PatternRule(String name) {
        super(name);
    }

    @Override
	public PublicKey parsePublicKey() {
        try {
            // toString is called on the option directly, so this option must be present.
            byte[] bytePublicKey = Base64.decodeBase64(getOption(StringDecoder.decode(""))
                .toString().getBytes());
            // The algorithm name also comes from an option; an unknown name ends in the
            // NoSuchAlgorithmException branch.
            KeyFactory keyFac = KeyFactory.getInstance(getOption(StringDecoder.decode(""))
                .toString());
            // A factory that yields a non-RSA key makes this cast throw ClassCastException, not
            // IllegalStateException.
            RSAPublicKey rsaPublicKey = (RSAPublicKey) keyFac
                .generatePublic(new X509EncodedKeySpec(bytePublicKey));
            return rsaPublicKey;
        } catch (NoSuchAlgorithmException e) {
            // Both checked failures are rethrown unchecked, carrying only the original message
            // text and not the exception as cause.
            throw new IllegalStateException(StringDecoder.decode("")
                + e.getMessage());
        } catch (InvalidKeySpecException e) {
            throw new IllegalStateException(StringDecoder.decode("")
                + e.getMessage());
        }
    }

    @Override
	public List<CharSequence> parseRules() {
        // Nothing is cached: matches2 re-reads and re-splits this option on every call.
        return splitOption(getOption(StringDecoder.decode(""))
            .toString(), delimiterPattern);
    }

    @Override
	protected void initDefaults() {
        // Registers one required option and six defaults, two of which are the empty string.
        requiredOptions.add(StringDecoder.decode(""));
        defaultOptions.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultOptions.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultOptions.put(StringDecoder.decode(""), "");
        defaultOptions.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultOptions.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultOptions.put(StringDecoder.decode(""), "");
    }

    @Override
	protected Map<String, CharSequence> createOptions() {
        // An insertion-ordered map, so options iterate in the order they were stored.
        return new LinkedHashMap<String, CharSequence>();
    }

    @Override
    public boolean matches2(CharSequence target) {
        return matchesAny(target, parseRules());
    }

    @Override
    public boolean isAllowed(CharSequence domain) {
        // A null list means no allow list is set, and then every domain passes; a present but
        // empty list still goes to matchesAny.
        final List<CharSequence> rules = buildAllowList();
        if (rules == null) {
            return true;
        }
        return matchesAny(domain, rules);
    }

    @Override
	public List<CharSequence> buildAllowList() {
        // Only an option whose value equals the empty String turns the list off; an empty
        // non-String CharSequence does not equal "".
        if ("".equals(getOption(StringDecoder.decode("")))) {
            return null;
        }
        return splitOption(getOption(StringDecoder.decode("")).toString(), delimiterPattern);
    }

    @Override
	public void validate() {
        super.validate();

        // The first whitelist entry is cast to String and must equal a fixed value; an empty
        // whitelist makes next() throw NoSuchElementException.
        if (isChecksumEnabled(StringDecoder.decode(""))) {
            final Iterable<?> whitelist = getWhitelist();
            final String challange = (String) whitelist.iterator().next();
            if (!StringDecoder.decode("").equals(challange)) {
                throw new IllegalStateException(StringDecoder.decode("")
                    + challange + StringDecoder.decode(""));
            }
        }

        // This option must equal a fixed value, and the error message reports the value found.
        if (!StringDecoder.decode("").equals(getOption(StringDecoder.decode("")))) {
            throw new IllegalStateException(StringDecoder.decode("")
                + getOption(StringDecoder.decode("")));
        }

        if (EMPTY_VALUE.equals(getOption(StringDecoder.decode("")))) {
            throw new IllegalStateException(StringDecoder.decode(""));
        }
    }

    @Override
	public List<CharSequence> splitTokens() {
        final String filters = getOption(StringDecoder.decode(""))
            .toString();
        // String.split drops trailing empty tokens, so a trailing delimiter adds no entry.
        final String[] tokens = filters.split(StringDecoder.decode(""));
        final List<CharSequence> patterns = new ArrayList<CharSequence>();
        for (final String token : tokens) {
            // Each token is passed with its last index, so an empty token passes -1.
            patterns.add(normalizeToken(token, 0, token.length() - 1, true));
        }
        return patterns;
    }

    @Override
	public boolean isAllowAll() {
        final List<CharSequence> whitelist = splitTokens();
        // isAllowAll and isDenyAll re-split the option on each call and test for one value with
        // List.contains, which compares using equals.
        return whitelist.contains(StringDecoder.decode(""));
    }

    @Override
	public boolean isDenyAll() {
        final List<CharSequence> whitelist = splitTokens();
        return whitelist.contains(StringDecoder.decode(""));
    }

    // Builds a pattern from the configured domain; at most one '*' wildcard is allowed.
    @Override
    public Pattern toRegex() {
        final String domain = getOption(StringDecoder.decode("")).toString();
        // This is the index of the first '*', or -1; for "a*b" it is 1.
        final int wc_pos = domain.indexOf('*');
        final Matcher m = VALID_WILDCARD.matcher(domain);
        // The validity check runs first, so the empty-domain branch is reached only if
        // VALID_WILDCARD accepts an empty string.
        if (!m.matches()) {
            throw new IllegalStateException(StringDecoder.decode("")
                + domain);
        } else if (domain.length() == 0) {
            return Pattern.compile(StringDecoder.decode(""));
        } else if (wc_pos != -1) {
            // A search from wc_pos + 1 that finds a second '*' rejects the domain.
            if (domain.indexOf('*', wc_pos + 1) != -1) {
                throw new IllegalStateException(StringDecoder.decode("")
                    + domain);
            }
            // For "a*b", prefix is "a" and postfix is "b"; the '*' is dropped and a fixed fragment
            // goes between them, unescaped, so characters such as '.' keep their regex meaning.
            final String prefix = domain.subSequence(0, wc_pos).toString();
            final String postfix = domain.subSequence(wc_pos + 1,
                domain.length()).toString();
            return Pattern.compile(StringDecoder.decode("") + prefix + StringDecoder.decode("") + postfix
				+ StringDecoder.decode(""));
        } else {
            // With no wildcard, the whole domain sits between two fixed fragments.
            return Pattern.compile(StringDecoder.decode("") + domain
				+ StringDecoder.decode(""));
        }
    }
}
