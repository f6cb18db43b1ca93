/*
 * Maps entity names to integer code points and back, through one shared table built on first use.
 * getInstance creates the table and loads each element of the static entries array through
 * register, so findEntity, codePointOf and nameOf all read the same Hashtable. codePointOf takes a
 * whole reference, skips its first character, then reads either a numeric form starting with '#'
 * or a name to look up. nameOf goes the other way by scanning the stored entities. codePointOf
 * returns 0 for anything it cannot resolve.
 */
package com.velronia.dom;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import unnamed.StringDecoder;

/**
 * The constructor is private, so getInstance is the only way to obtain a table.
 */
public final class HtmlEntities {

    /**
     * Keyed by entity name, with Entity objects as values.
     */
    private Map entitiesByName;

    /**
     * Null until the first getInstance call, then returned by every later call.
     */
    private static HtmlEntities instance;

    private HtmlEntities() {
	// A Hashtable rejects null keys and values, so an entity with a null name would make put throw
	// NullPointerException.
	entitiesByName = new Hashtable();
    }

    /**
     * The first call creates the instance and registers the entries. Later calls return that same
     * object without reading entries again.
     */
    public static HtmlEntities getInstance() {
	if (instance == null) {
	    instance = new HtmlEntities();
	    // Entries are registered in array order, and put replaces on a repeated name, so the last
	    // entry with a given name is the one kept.
	    for (int i = 0; i < entries.length; i++)
		instance.register(entries[i]);
	}

	return instance;
    }

    /**
     * Each element pairs a name with an int code point; codePointOf returns these numbers for
     * named references, and nameOf matches against them. The array is built during class
     * initialization, before any outside call can reach getInstance. Its entries reach
     * entitiesByName only through the loop in getInstance.
     */
    private static Entity[] entries = { new Entity(StringDecoder.decode(""), 160), new Entity(StringDecoder.decode(""), 161),
	    new Entity(StringDecoder.decode(""), 162), new Entity(StringDecoder.decode(""), 163),
	    new Entity(StringDecoder.decode(""), 164), new Entity(StringDecoder.decode(""), 165),
	    new Entity(StringDecoder.decode(""), 166), new Entity(StringDecoder.decode(""), 167),
	    new Entity(StringDecoder.decode(""), 168), new Entity(StringDecoder.decode(""), 169),
	    new Entity(StringDecoder.decode(""), 170), new Entity(StringDecoder.decode(""), 171),
	    new Entity(StringDecoder.decode(""), 172), new Entity(StringDecoder.decode(""), 173),
	    new Entity(StringDecoder.decode(""), 174), new Entity(StringDecoder.decode(""), 175),
	    new Entity(StringDecoder.decode(""), 176), new Entity(StringDecoder.decode(""), 177),
	    new Entity(StringDecoder.decode(""), 178), new Entity(StringDecoder.decode(""), 179),
	    new Entity(StringDecoder.decode(""), 180), new Entity(StringDecoder.decode(""), 181),
	    new Entity(StringDecoder.decode(""), 182), new Entity(StringDecoder.decode(""), 183),
	    new Entity(StringDecoder.decode(""), 184), new Entity(StringDecoder.decode(""), 185),
	    new Entity(StringDecoder.decode(""), 186), new Entity(StringDecoder.decode(""), 187),
	    new Entity(StringDecoder.decode(""), 188), new Entity(StringDecoder.decode(""), 189),
	    new Entity(StringDecoder.decode(""), 190), new Entity(StringDecoder.decode(""), 191),
	    new Entity(StringDecoder.decode(""), 192), new Entity(StringDecoder.decode(""), 193),
	    new Entity(StringDecoder.decode(""), 194), new Entity(StringDecoder.decode(""), 195),
	    new Entity(StringDecoder.decode(""), 196), new Entity(StringDecoder.decode(""), 197),
	    new Entity(StringDecoder.decode(""), 198), new Entity(StringDecoder.decode(""), 199),
	    new Entity(StringDecoder.decode(""), 200), new Entity(StringDecoder.decode(""), 201),
	    new Entity(StringDecoder.decode(""), 202), new Entity(StringDecoder.decode(""), 203),
	    new Entity(StringDecoder.decode(""), 204), new Entity(StringDecoder.decode(""), 205),
	    new Entity(StringDecoder.decode(""), 206), new Entity(StringDecoder.decode(""), 207),
	    new Entity(StringDecoder.decode(""), 208), new Entity(StringDecoder.decode(""), 209),
	    new Entity(StringDecoder.decode(""), 210), new Entity(StringDecoder.decode(""), 211),
	    new Entity(StringDecoder.decode(""), 212), new Entity(StringDecoder.decode(""), 213),
	    new Entity(StringDecoder.decode(""), 214), new Entity(StringDecoder.decode(""), 215),
	    new Entity(StringDecoder.decode(""), 216), new Entity(StringDecoder.decode(""), 217),
	    new Entity(StringDecoder.decode(""), 218), new Entity(StringDecoder.decode(""), 219),
	    new Entity(StringDecoder.decode(""), 220), new Entity(StringDecoder.decode(""), 221),
	    new Entity(StringDecoder.decode(""), 222), new Entity(StringDecoder.decode(""), 223),
	    new Entity(StringDecoder.decode(""), 224), new Entity(StringDecoder.decode(""), 225),
	    new Entity(StringDecoder.decode(""), 226), new Entity(StringDecoder.decode(""), 227),
	    new Entity(StringDecoder.decode(""), 228), new Entity(StringDecoder.decode(""), 229),
	    new Entity(StringDecoder.decode(""), 230), new Entity(StringDecoder.decode(""), 231),
	    new Entity(StringDecoder.decode(""), 232), new Entity(StringDecoder.decode(""), 233),
	    new Entity(StringDecoder.decode(""), 234), new Entity(StringDecoder.decode(""), 235),
	    new Entity(StringDecoder.decode(""), 236), new Entity(StringDecoder.decode(""), 237),
	    new Entity(StringDecoder.decode(""), 238), new Entity(StringDecoder.decode(""), 239),
	    new Entity(StringDecoder.decode(""), 240), new Entity(StringDecoder.decode(""), 241),
	    new Entity(StringDecoder.decode(""), 242), new Entity(StringDecoder.decode(""), 243),
	    new Entity(StringDecoder.decode(""), 244), new Entity(StringDecoder.decode(""), 245),
	    new Entity(StringDecoder.decode(""), 246), new Entity(StringDecoder.decode(""), 247),
	    new Entity(StringDecoder.decode(""), 248), new Entity(StringDecoder.decode(""), 249),
	    new Entity(StringDecoder.decode(""), 250), new Entity(StringDecoder.decode(""), 251),
	    new Entity(StringDecoder.decode(""), 252), new Entity(StringDecoder.decode(""), 253),
	    new Entity(StringDecoder.decode(""), 254), new Entity(StringDecoder.decode(""), 255),
	    new Entity(StringDecoder.decode(""), 402), new Entity(StringDecoder.decode(""), 913),
	    new Entity(StringDecoder.decode(""), 914), new Entity(StringDecoder.decode(""), 915),
	    new Entity(StringDecoder.decode(""), 916), new Entity(StringDecoder.decode(""), 917),
	    new Entity(StringDecoder.decode(""), 918), new Entity(StringDecoder.decode(""), 919),
	    new Entity(StringDecoder.decode(""), 920), new Entity(StringDecoder.decode(""), 921),
	    new Entity(StringDecoder.decode(""), 922), new Entity(StringDecoder.decode(""), 923),
	    new Entity(StringDecoder.decode(""), 924), new Entity(StringDecoder.decode(""), 925),
	    new Entity(StringDecoder.decode(""), 926), new Entity(StringDecoder.decode(""), 927),
	    new Entity(StringDecoder.decode(""), 928), new Entity(StringDecoder.decode(""), 929),
	    new Entity(StringDecoder.decode(""), 931), new Entity(StringDecoder.decode(""), 932),
	    new Entity(StringDecoder.decode(""), 933), new Entity(StringDecoder.decode(""), 934),
	    new Entity(StringDecoder.decode(""), 935), new Entity(StringDecoder.decode(""), 936),
	    new Entity(StringDecoder.decode(""), 937), new Entity(StringDecoder.decode(""), 945),
	    new Entity(StringDecoder.decode(""), 946), new Entity(StringDecoder.decode(""), 947),
	    new Entity(StringDecoder.decode(""), 948), new Entity(StringDecoder.decode(""), 949),
	    new Entity(StringDecoder.decode(""), 950), new Entity(StringDecoder.decode(""), 951),
	    new Entity(StringDecoder.decode(""), 952), new Entity(StringDecoder.decode(""), 953),
	    new Entity(StringDecoder.decode(""), 954), new Entity(StringDecoder.decode(""), 955),
	    new Entity(StringDecoder.decode(""), 956), new Entity(StringDecoder.decode(""), 957),
	    new Entity(StringDecoder.decode(""), 958), new Entity(StringDecoder.decode(""), 959),
	    new Entity(StringDecoder.decode(""), 960), new Entity(StringDecoder.decode(""), 961),
	    new Entity(StringDecoder.decode(""), 962), new Entity(StringDecoder.decode(""), 963),
	    new Entity(StringDecoder.decode(""), 964), new Entity(StringDecoder.decode(""), 965),
	    new Entity(StringDecoder.decode(""), 966), new Entity(StringDecoder.decode(""), 967),
	    new Entity(StringDecoder.decode(""), 968), new Entity(StringDecoder.decode(""), 969),
	    new Entity(StringDecoder.decode(""), 977), new Entity(StringDecoder.decode(""), 978),
	    new Entity(StringDecoder.decode(""), 982), new Entity(StringDecoder.decode(""), 8226),
	    new Entity(StringDecoder.decode(""), 8230), new Entity(StringDecoder.decode(""), 8242),
	    new Entity(StringDecoder.decode(""), 8243), new Entity(StringDecoder.decode(""), 8254),
	    new Entity(StringDecoder.decode(""), 8260), new Entity(StringDecoder.decode(""), 8472),
	    new Entity("", 8465), new Entity(StringDecoder.decode(""), 8476),
	    new Entity(StringDecoder.decode(""), 8482), new Entity(StringDecoder.decode(""), 8501),
	    new Entity(StringDecoder.decode(""), 8592), new Entity(StringDecoder.decode(""), 8593),
	    new Entity(StringDecoder.decode(""), 8594), new Entity(StringDecoder.decode(""), 8595),
	    new Entity(StringDecoder.decode(""), 8596), new Entity(StringDecoder.decode(""), 8629),
	    new Entity(StringDecoder.decode(""), 8656), new Entity(StringDecoder.decode(""), 8657),
	    new Entity(StringDecoder.decode(""), 8658), new Entity(StringDecoder.decode(""), 8659),
	    new Entity(StringDecoder.decode(""), 8660), new Entity(StringDecoder.decode(""), 8704),
	    new Entity(StringDecoder.decode(""), 8706), new Entity(StringDecoder.decode(""), 8707),
	    new Entity(StringDecoder.decode(""), 8709), new Entity(StringDecoder.decode(""), 8711),
	    new Entity(StringDecoder.decode(""), 8712), new Entity(StringDecoder.decode(""), 8713),
	    new Entity(StringDecoder.decode(""), 8715), new Entity(StringDecoder.decode(""), 8719),
	    new Entity(StringDecoder.decode(""), 8721), new Entity(StringDecoder.decode(""), 8722),
	    new Entity(StringDecoder.decode(""), 8727), new Entity(StringDecoder.decode(""), 8730),
	    new Entity(StringDecoder.decode(""), 8733), new Entity(StringDecoder.decode(""), 8734),
	    new Entity(StringDecoder.decode(""), 8736), new Entity(StringDecoder.decode(""), 8743),
	    new Entity(StringDecoder.decode(""), 8744), new Entity(StringDecoder.decode(""), 8745),
	    new Entity(StringDecoder.decode(""), 8746), new Entity(StringDecoder.decode(""), 8747),
	    new Entity(StringDecoder.decode(""), 8756), new Entity(StringDecoder.decode(""), 8764),
	    new Entity(StringDecoder.decode(""), 8773), new Entity(StringDecoder.decode(""), 8776),
	    new Entity(StringDecoder.decode(""), 8800), new Entity(StringDecoder.decode(""), 8801),
	    new Entity(StringDecoder.decode(""), 8804), new Entity(StringDecoder.decode(""), 8805),
	    new Entity(StringDecoder.decode(""), 8834), new Entity(StringDecoder.decode(""), 8835),
	    new Entity(StringDecoder.decode(""), 8836), new Entity(StringDecoder.decode(""), 8838),
	    new Entity(StringDecoder.decode(""), 8839), new Entity(StringDecoder.decode(""), 8853),
	    new Entity(StringDecoder.decode(""), 8855), new Entity(StringDecoder.decode(""), 8869),
	    new Entity(StringDecoder.decode(""), 8901), new Entity(StringDecoder.decode(""), 8968),
	    new Entity(StringDecoder.decode(""), 8969), new Entity(StringDecoder.decode(""), 8970),
	    new Entity(StringDecoder.decode(""), 8971), new Entity(StringDecoder.decode(""), 9001),
	    new Entity(StringDecoder.decode(""), 9002), new Entity(StringDecoder.decode(""), 9674),
	    new Entity(StringDecoder.decode(""), 9824), new Entity(StringDecoder.decode(""), 9827),
	    new Entity(StringDecoder.decode(""), 9829), new Entity(StringDecoder.decode(""), 9830),
	    new Entity(StringDecoder.decode(""), 34), new Entity(StringDecoder.decode(""), 38), new Entity("", 60),
	    new Entity(StringDecoder.decode(""), 62), new Entity(StringDecoder.decode(""), 338),
	    new Entity(StringDecoder.decode(""), 339), new Entity(StringDecoder.decode(""), 352),
	    new Entity(StringDecoder.decode(""), 353), new Entity(StringDecoder.decode(""), 376),
	    new Entity(StringDecoder.decode(""), 710), new Entity(StringDecoder.decode(""), 732),
	    new Entity(StringDecoder.decode(""), 8194), new Entity(StringDecoder.decode(""), 8195),
	    new Entity(StringDecoder.decode(""), 8201), new Entity(StringDecoder.decode(""), 8204),
	    new Entity(StringDecoder.decode(""), 8205), new Entity(StringDecoder.decode(""), 8206),
	    new Entity(StringDecoder.decode(""), 8207), new Entity(StringDecoder.decode(""), 8211),
	    new Entity(StringDecoder.decode(""), 8212), new Entity(StringDecoder.decode(""), 8216),
	    new Entity(StringDecoder.decode(""), 8217), new Entity(StringDecoder.decode(""), 8218),
	    new Entity(StringDecoder.decode(""), 8220), new Entity(StringDecoder.decode(""), 8221),
	    new Entity(StringDecoder.decode(""), 8222), new Entity(StringDecoder.decode(""), 8224),
	    new Entity(StringDecoder.decode(""), 8225), new Entity(StringDecoder.decode(""), 8240),
	    new Entity(StringDecoder.decode(""), 8249), new Entity(StringDecoder.decode(""), 8250),
	    new Entity(StringDecoder.decode(""), 8364) };

    /**
     * Resolves a reference to a code point, never inspecting the first character. If the second
     * character is '#', the rest is read as a number: a lowercase 'x' at index 2 selects
     * hexadecimal from index 3, otherwise decimal from index 2. For example "&#x41" parses "41" in
     * base 16 to 65, and "&#65" parses "65" to 65. Any other input is looked up by the name after
     * the first character. Since 0 is the failure result, a caller cannot tell a failed lookup
     * from a reference to code point 0.
     */
    public int codePointOf(String name) {
	// Input of length 0 or 1 has nothing after the skipped character and returns 0; this check
	// also keeps charAt(1) in range.
	if (name.length() <= 1)
	    return 0;

	if (name.charAt(1) == '#') {
	    // Stays 0 when neither length check passes or parsing fails, so "&#" and malformed numbers
	    // return 0.
	    int callbackTokenCode = 0;
	    try {
		// Requiring length 4 ensures at least one character after "#x". An uppercase 'X' does not
		// match and falls to the decimal branch, where parsing fails and gives 0; "&#x" (length 3)
		// ends the same way. Input must not carry a trailing ';', since parseInt rejects it:
		// "&#65;" gives 0.
		if (name.length() >= 4 && name.charAt(2) == 'x')
		    callbackTokenCode = Integer.parseInt(name.substring(3), 16);
		else if (name.length() >= 3)
		    callbackTokenCode = Integer.parseInt(name.substring(2));
	    } catch (NumberFormatException e) {
	    }

	    // No range check is applied: parseInt accepts a sign, so "&#-5" gives -5, while digits
	    // beyond the int range throw NumberFormatException and give 0.
	    return callbackTokenCode;
	}

	// The key is everything after the first character, matched exactly and case-sensitively
	// against the registered names.
	Entity temp = findEntity(name.substring(1));
	if (temp != null)
	    return temp.getCodePoint();
	else
	    return 0;
    }

    /**
     * Stores the entity under its own name and returns the entity previously held under that name,
     * or null. getInstance ignores the returned value.
     */
    private Entity register(Entity entity) {
	return (Entity) entitiesByName.put(entity.getName(), entity);
    }

    /**
     * Reverse lookup by a linear scan over all stored entities, so each call costs time in
     * proportion to the table size. The short argument is widened to int for the comparison, so
     * only code points up to 32767 can be requested. Hashtable iteration order is unspecified, so
     * if two entities share a code point either name may be returned. Returns null when no entity
     * matches.
     */
    public String nameOf(short codePoint) {
	for (Iterator i = entitiesByName.values().iterator(); i.hasNext();) {
	    Entity temp = (Entity) i.next();
	    if (temp.getCodePoint() == codePoint)
		return temp.getName();
	}

	return null;
    }

    /**
     * Takes the bare name, without the first character that codePointOf strips, and returns null
     * for unknown names. A null name makes Hashtable.get throw NullPointerException.
     */
    public Entity findEntity(String name) {
	return (Entity) entitiesByName.get(name);
    }

}
