/*
 * Edits named lists that live inside a site's header or footer text, keeping a parsed copy of
 * every list in the HTTP session between requests. checkAccess is the entry point: it records the
 * site alias in the shared content field, then either loads the lists from the template meta data
 * into the session or, once they are loaded, dispatches a request command to one of the edit
 * methods. Each edit mutates the session's SraHeader and Item objects, calls persistLists to
 * rebuild the marked sections of every list and write them back, and forwards to the list view.
 * Every file read and write goes through SiteManager with the content alias, so checkAccess must
 * set it before any helper runs.
 */
package com.velronia.sradef.actions;

import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;
import com.velronia.regex.RegexMatch;
import com.velronia.regex.RegexUtils;
import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.metadata.Item;
import com.velronia.sradef.metadata.SraHeader;
import com.velronia.sradef.util.SiteManager;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpSession;
import unnamed.StringDecoder;

/**
 * Edit operations on the lists defined in a site's template. The lists are
 * kept in the session; changes are written back into the site's header or
 * footer.
 */
public class ListEditServlet extends BaseHandler {

	public static final String ACTION_KEY = "";
	public static final String DEFAULT_TEXT = "";
	/**
	 * Name of the request parameter that carries the list name for the expose, move, replace and
	 * delete operations.
	 */
	public static final String ATTR_KEY = "";
	/**
	 * Site alias set at the start of checkAccess; every SiteManager read and write in this class
	 * is keyed by it.
	 */
	String content = "";

	/**
	 * Reads only the last element, so the result follows list order rather than the largest index:
	 * items indexed 1, 5, 3 give 4. A null or empty list gives 1.
	 */
	private int nextIndex(List<Item> items) {
		if (items == null)
			return 1;
		if (items.size() == 0)
			return 1;
		return items.get(items.size() - 1).getIndex() + 1;
	}

	/**
	 * Used to Edit an Item. Reads list name and item index from the request. Locates edit record
	 * from the list. Adds previous values to request (index, name and value) to enable editing
	 */
	private void exposeItem() {
		String listName = request.getParameter(ATTR_KEY);
		String indx = request.getParameter("");

		// Integer.parseInt throws NumberFormatException when the index parameter is missing or not
		// numeric; nothing here catches it.
		Item item = findItem(Integer.parseInt(indx), listName);
		// When no item matches, only a log entry is written and no attributes are set; checkAccess
		// still writes the list view afterwards.
		if (item == null) {
			PerfLog.logAt(30000, this, StringDecoder.decode(""));
			return;
		}

		// Set attributes
		request.setAttribute(StringDecoder.decode(""), "" + item.getIndex());
		// Concatenating with "" turns a null name or value into the text "null" instead of
		// failing.
		request.setAttribute(StringDecoder.decode(""), "" + item.getName());
		request.setAttribute(StringDecoder.decode(""), "" + item.getValue());
	}

	@Override
	public boolean checkAccess() {
		// Stored before anything else because every later helper reads content.
		content = SiteManager.getInstance().getSiteAlias(request);
		// An active site short-circuits all editing: the user gets a message forward and nothing
		// is loaded or changed.
		if (SiteManager.getInstance().isSiteActive(request)) {
			forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return true;
		}

		String goBack = request.getParameter(StringDecoder.decode(""));
		// Commands are honoured only after the lists have been loaded into the session; a command
		// arriving without them falls through to a fresh load.
		if (hasSessionList() && goBack != null) {
			if (goBack.equals(StringDecoder.decode(""))) {
				writeListOutput();
			} else if (goBack.equals(StringDecoder.decode(""))) {
				// The item's previous values are put on the request first so the view rendered
				// next can prefill the edit form.
				exposeItem();
				writeListOutput();
			} else if (goBack.equals(StringDecoder.decode(""))) {
				deleteItem();
			} else if (goBack.equals(StringDecoder.decode(""))) {
				addItem();
			} else if (goBack.equals(StringDecoder.decode(""))) {
				updateItem();
			} else if (goBack.equals(StringDecoder.decode(""))) {
				replaceItem();
			} else if (goBack.equals(StringDecoder.decode(""))) {
				moveItem();
			} else if (goBack.equals(StringDecoder.decode(""))) {
				forwardToList();
			}

		} else {
			// First visit, or no command: parse the lists from the template and show them, or
			// report failure when none could be loaded.
			if (!loadFromConfig()) {
				forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			} else {
				forwardToList();
			}
		}

		// Returns true on every path, including failures, which are reported through forwards
		// instead.
		return true;
	}

	/**
	 * Rebuilds every session list and writes the changed header and footer back
	 */
	private void persistLists() {

		// The two flags make sure only a file whose text actually changed gets written.
		boolean modHeader = false, modFooter = false;
		String header = SiteManager.getInstance().readHeader(content);
		String footer = SiteManager.getInstance().readFooter(content);
		// Assumes the session already holds the lists stored by loadFromConfig.
		List<SraHeader> sessionList = (ArrayList<SraHeader>) request.getSession().getAttribute(StringDecoder.decode(""));
		SraHeader header2;
		String key = "", value = "", newContent = "";
		// Every list is rebuilt and replaced, not just the one that was edited.
		for (int i = sessionList.size() - 1; i >= 0; i--) {
			header2 = sessionList.get(i);
			key = header2.getCode();
			// Key and value both start from the list code; escapeKey and escapeValue then turn it
			// into the opening and closing markers.
			value = header2.getCode();
			key = escapeKey(key);
			value = escapeValue(value);

			// A null result, from a separator that could not be split, skips the list; an empty
			// result from a list without items is still applied.
			newContent = buildReplacement(header2);
			if (newContent != null) {
				// The header is searched first, so a list found there is never replaced in the
				// footer.
				if (header.indexOf(key) != -1) {
					modHeader = true;
					// replaceAll reads its second argument as a replacement string, so $ or \ in
					// the rebuilt text are treated as group references or escapes.
					header = header.replaceAll(StringDecoder.decode("") + key + StringDecoder.decode("") + value + StringDecoder.decode("") + value, newContent);
				} else if (footer.indexOf(key) != -1) {
					modFooter = true;
					footer = footer.replaceAll(StringDecoder.decode("") + key + StringDecoder.decode("") + value + StringDecoder.decode("") + value, newContent);
				}
			}
		}

		// Write modified contents back
		if (modHeader) {
			SiteManager.getInstance().writeHeader(header, content);
		}
		if (modFooter) {
			SiteManager.getInstance().writeFooter(footer, content);
		}
	}

	/**
	 * Returns the substring between start and ending strings. Used while
	 * populating list items
	 */
	private String extractBetween(String startKey, String endKey) {

		String header = SiteManager.getInstance().readHeader(content);
		// Falls back to the footer only when the start marker is absent from the header.
		if (header.indexOf(startKey) == -1) { // If not found in header, look in footer
			header = SiteManager.getInstance().readFooter(content);
		}

		if (header.indexOf(startKey) == -1) {
			PerfLog.logAt(30000, this, StringDecoder.decode("") + content + StringDecoder.decode("") + startKey);
			return null;
		}

		// The end marker is searched from the start position and pointer2 is moved past it, so
		// both markers are kept: in "xxAByyCDzz" with markers "AB" and "CD", pointer1 is 2, the
		// end is found at 6, pointer2 becomes 8 and the result is "AByyCD".
		int pointer1 = header.indexOf(startKey);
		int pointer2 = header.indexOf(endKey, pointer1);
		if (pointer2 != -1) {
			pointer2 += endKey.length();
		}

		// pointer1 was already checked above, so in practice only a missing end marker reaches
		// this branch.
		if (pointer1 == -1 || pointer2 == -1) {
			PerfLog.logAt(30000, this, StringDecoder.decode("") + content + StringDecoder.decode("") + startKey + StringDecoder.decode("") + endKey);
			return null;
		}

		return header.substring(pointer1, pointer2);
	}

	/**
	 * Reads the lists from the template, fills in their text and items and
	 * stores them in the current session.
	 */
	private boolean loadFromConfig() {

		// Only checks that the meta data can be read; readListFromConfig reads it again to parse
		// the list definitions.
		String content2 = SiteManager.getInstance().readTemplateMeta(content);
		if (content2 == null) {
			PerfLog.logAt(30000, this, StringDecoder.decode("") + content);
			return false;
		}

		List<SraHeader> sraDefaults = readListFromConfig();
		if (sraDefaults == null) {
			PerfLog.logAt(30000, this,
					StringDecoder.decode("") + content);
			return false;
		}

		// Cut each list's text out of the header or footer and parse its items
		SraHeader header;
		String str;
		// Walking backwards lets remove(i) drop a list without shifting the entries still to be
		// visited.
		for (int i = sraDefaults.size() - 1; i >= 0; i--) {
			header = sraDefaults.get(i);
			String listName = header.getCode();
			str = extractBetween(escapeKey(listName), escapeValue(listName));
			if (str != null) {
				// The label keeps the whole marked section, markers included; parseItems and
				// renderTemplate both work from it.
				header.setLabel(str);
				header.setItems(parseItems(header));
			} else {
				sraDefaults.remove(i);
				PerfLog.logAt(30000, this, StringDecoder.decode("") + content + StringDecoder.decode("") + listName);
			}
		}

		// Fails when every list was dropped because its markers were not found.
		if (sraDefaults.size() == 0) {
			PerfLog.logAt(30000, this, StringDecoder.decode(""));
			return false;
		}

		// The lists are stored only on success, and this attribute is what hasSessionList checks
		// on later requests.
		HttpSession session = request.getSession(true);
		session.setAttribute(StringDecoder.decode(""), sraDefaults);

		return true;
	}

	/**
	 * Rebuilds sraList into string format for saving to file
	 */
	private String buildReplacement(SraHeader header) {

		List<Item> sraItems = header.getItems();
		// Returns empty text rather than null, so persistLists still replaces the section with it.
		if (sraItems == null) {
			return "";
		}

		// When the flag is off, items are written into the stored label by renderTemplate instead
		// of being built from the separator.
		if (!header.isFlag()) { // Use template
			return renderTemplate(header);
		}

		String separator = header.getSeparator();
		String interspacedText = header.getDescription();
		String tmp1 = "", tmp2 = "";
		if (!separator.equals("")) {
			try {
				// The separator is split around a marker into text before and after each item;
				// when the marker is absent indexOf gives -1, substring throws, and the method
				// logs and returns null.
				tmp1 = separator.substring(0, separator.indexOf(StringDecoder.decode("")));
				tmp2 = separator.substring(separator.indexOf(StringDecoder.decode("")) + 18);
			} catch (Exception e) {
				PerfLog.logAt(40000, this, StringDecoder.decode(""), e);
				return null;
			}
		}

		String key = header.getCode();
		key = escapeKey(key);
		String value = header.getCode();
		value = escapeValue(value);

		StringBuilder builder = new StringBuilder();
		builder.append(key);

		// Interspaced text goes between items only: three items get two separators, and the whole
		// run sits between the opening and closing markers.
		for (int i = 0; i < sraItems.size(); i++) {
			if (i > 0) {
				builder.append(interspacedText);
			}

			builder.append(tmp1);

			String suffix = "";
			// The suffix is the same for every item but is rebuilt on each pass.
			if (header.getSuffix() != null && !header.getSuffix().equals("")) {
				suffix = StringDecoder.decode("") + header.getSuffix() + "";
			}
			builder.append(StringDecoder.decode("") + sraItems.get(i).getValue() + "" + suffix + StringDecoder.decode("") + sraItems.get(i).getName() + StringDecoder.decode(""));

			builder.append(tmp2);

		}
		builder.append(value);
		return builder.toString();
	}

	/**
	 * Builds the opening marker of the named list
	 */
	private String escapeKey(String key) {
		// The list name is passed as the replacement argument of replaceAll, so $ and \ in it
		// carry replacement meaning.
		return "".replaceAll(StringDecoder.decode(""), key);
	}

	/**
	 * Swaps an item with its neighbour before or after it
	 */
	private void moveItem() {
		String name = request.getParameter(ATTR_KEY);
		String index = request.getParameter("");
		int indxInt = Integer.parseInt(index);
		String action = request.getParameter(StringDecoder.decode(""));

		SraHeader header = findListByName(name);
		List<Item> items = header.getItems();
		// Lists with zero or one item return at once, before persisting or forwarding.
		if (items.size() == 0 || items.size() == 1) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getIndex() == indxInt) {
				// One action value swaps with the previous item, any other with the next one; the
				// caller must not move the first item up or the last one down, since i - 1 or i +
				// 1 would be out of range.
				if (action.equals(StringDecoder.decode(""))) {
					Item item1 = items.get(i - 1);
					items.set(i - 1, items.get(i));
					items.set(i, item1);
				} else {
					Item item2 = items.get(i + 1);
					items.set(i + 1, items.get(i));
					items.set(i, item2);
				}
				// Stops after the first item with that index, so only one swap happens.
				break;
			}
		}
		// The new order reaches the file because persistLists rebuilds every list from its items.
		persistLists();

		forwardToList();
	}

	/**
	 * Verifies that list has already been added
	 */
	private boolean hasSessionList() {
		// getSession(true) creates a session when none exists, so only the missing attribute can
		// make this false.
		HttpSession session = request.getSession(true);
		if (session.getAttribute(StringDecoder.decode("")) == null) {
			return false;
		}
		return true;
	}

	/**
	 * Finds item in specified list
	 */
	private Item findItem(int index, String listName) {
		SraHeader header = findListByName(listName);
		if (header == null) {
			PerfLog.logAt(30000, this, StringDecoder.decode("") + listName + StringDecoder.decode("") + content);
			return null;
		}
		List<Item> items = header.getItems();
		if (items == null) {
			PerfLog.logAt(30000, this, StringDecoder.decode("") + listName + StringDecoder.decode("") + content);
			return null;
		}
		Item item;
		// Matches the stored item index, not the position in the list.
		for (int i = 0; i < items.size(); i++) {
			item = items.get(i);
			if (item.getIndex() == index) {
				return items.get(i);
			}
		}
		return null;
	}

	/**
	 * Updates list and file. New item is added to possibly empty list.
	 */
	private void addItem() {
		String listName = request.getParameter(StringDecoder.decode(""));
		String name = request.getParameter(StringDecoder.decode(""));
		String value = request.getParameter(StringDecoder.decode(""));
		// Both name and value must be non-empty; the list is left untouched otherwise.
		if (name == null || value == null || name.isEmpty() || value.isEmpty()) {
			forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}
		SraHeader header = findListByName(listName);
		List<Item> items = header.getItems();
		if (items == null) {
			items = new ArrayList<Item>();
		}
		// The new item goes to the end, one past the last index: a last index of 4 gives 5.
		int index = nextIndex(items);
		items.add(new Item(name, value, index));
		persistLists();
		forwardToList();
	}

	/**
	 * Updates list and persist settings to file
	 */
	private void updateItem() {
		String listName = request.getParameter(StringDecoder.decode(""));
		String name = request.getParameter(StringDecoder.decode(""));
		String value = request.getParameter(StringDecoder.decode(""));
		String indx = request.getParameter("");
		// The index is parsed before the fields are validated, so a bad index throws even when the
		// name or value is empty.
		int indexInt = Integer.parseInt(indx);

		if (name == null || value == null || name.isEmpty() || value.isEmpty()) {
			forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}

		SraHeader header = findListByName(listName);
		List<Item> items = header.getItems();
		Item item;
		for (int i = 0; i < items.size(); i++) {
			item = items.get(i);
			// There is no break, so every item sharing that index receives the new name and value.
			if (item.getIndex() == indexInt) {
				items.get(i).setName(name);
				items.get(i).setValue(value);
			}
		}
		persistLists();
		forwardToList();
	}

	/**
	 * Writes the list view and forwards to it
	 */
	private void writeListOutput() {
		StringBuffer buffer = new StringBuffer();
		String siteName = SiteManager.getInstance().getSiteAlias(request);

		buffer.append(StringDecoder.decode(""));
		appendTreeNodes(siteName, buffer, 0, 3, true);

		request.setAttribute(StringDecoder.decode(""), buffer.toString());
		forwardOrRedirect(StringDecoder.decode(""));

	}

	/**
	 * Initiates forward action
	 */
	private void forwardToList() {
		// Sets a fixed request attribute before forwarding so the target page can tell how it was
		// reached.
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		forwardOrRedirect(StringDecoder.decode(""));
	}

	/**
	 * Performs search and replace operation to replace list.
	 */
	private void replaceItem() {
		boolean modHeader = false, modFooter = false;
		String header = SiteManager.getInstance().readHeader(content);
		String footer = SiteManager.getInstance().readFooter(content);

		String listName = request.getParameter(ATTR_KEY);
		SraHeader header2 = findListByName(listName);

		String startKey = escapeKey(listName);
		String endKey = escapeValue(listName);
		// The label is the section text captured at load time and none of the edit methods here
		// change it, so this writes back the section as it was when loaded.
		String newContents = header2.getLabel();

		// Write modified contents back
		if (header.indexOf(startKey) != -1) {
			modHeader = true;
			header = header.replaceAll(StringDecoder.decode("") + startKey + StringDecoder.decode("") + endKey + StringDecoder.decode("") + endKey, newContents);
		} else if (footer.indexOf(startKey) != -1) {
			modFooter = true;
			footer = footer.replaceAll(StringDecoder.decode("") + startKey + StringDecoder.decode("") + endKey + StringDecoder.decode("") + endKey, newContents);
		}
		if (modHeader) {
			SiteManager.getInstance().writeHeader(header, content);
		}
		if (modFooter) {
			SiteManager.getInstance().writeFooter(footer, content);
		}
		forwardToList();
	}

	/**
	 * Search for specified list, per name
	 */
	private SraHeader findListByName(String listName) {
		HttpSession session = request.getSession(true);
		List<SraHeader> sraDefaults = (ArrayList<SraHeader>) session.getAttribute(StringDecoder.decode(""));

		int i;
		// Compares the list code exactly and returns the first match, or null when no list has
		// that name.
		for (i = 0; i < sraDefaults.size(); i++) {
			if (sraDefaults.get(i).getCode().equals(listName)) {
				return sraDefaults.get(i);
			}
		}
		return null;
	}

	/**
	 * Parses the items found in a list's text
	 */
	private List<Item> parseItems(SraHeader header) {
		String regex = header.getType();
		List<RegexMatch> matches = new ArrayList<RegexMatch>();
		List<Item> sraItems = new ArrayList<Item>();
		// An empty type selects a built-in pattern; otherwise the type is used as the regex.
		if (regex.equals("")) {
			RegexUtils.findAll(header.getLabel(), StringDecoder.decode(""), matches);
		} else {
			RegexUtils.findAll(header.getLabel(), regex, matches);
		}
		RegexMatch match;
		String tmp;
		String value;

		// Populate sraItems
		for (int i = 0; i < matches.size(); i++) {
			match = matches.get(i);
			tmp = match.getText();
			// Matches without the marker are skipped, but the item index is still the match
			// position: with three matches where the second lacks the marker, the items get
			// indexes 0 and 2.
			if (tmp.indexOf(StringDecoder.decode("")) != -1) {
				value = tmp.substring(tmp.indexOf(StringDecoder.decode("")), tmp.indexOf(StringDecoder.decode("")) + 4);
				sraItems.add(new Item(i, value));
			}
		}

		return sraItems;
	}

	/**
	 * Builds the closing marker of the named list
	 */
	private String escapeValue(String value) {
		return "".replaceAll(StringDecoder.decode(""), value);
	}

	/**
	 * Deletes an item from the list and persist settings to file
	 */
	private void deleteItem() {
		List<Item> items;
		String indx = request.getParameter("");
		int indexInt = Integer.parseInt(indx);
		String listName = request.getParameter(ATTR_KEY);

		SraHeader header = findListByName(listName);
		items = header.getItems();
		// Without items nothing is persisted, but the list view is still shown.
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getIndex() == indexInt) {
					// Removes only the first item with that index.
					items.remove(i);
					break; // Out of for loop
				}
			}
			persistLists();
		}

		forwardToList();
	}

	/**
	 * Replaces each match in the list's text with the item at the same position
	 */
	private String renderTemplate(SraHeader header) {
		String label = header.getLabel();
		List<RegexMatch> matches = new ArrayList<RegexMatch>();
		RegexUtils.findAll(label, StringDecoder.decode(""), matches);
		RegexMatch match;
		String str2, sufx;
		StringBuilder b;
		// The i-th match is replaced by the i-th item, so the list must have at least as many
		// items as there are matches, or get(i) throws.
		for (int i = 0; i < matches.size(); i++) {
			match = matches.get(i);
			str2 = match.getText();

			sufx = "";
			if (header.getSuffix() != null && !header.getSuffix().equals("")) {
				sufx = StringDecoder.decode("") + header.getSuffix() + "";
			}

			b = new StringBuilder();

			b.append(StringDecoder.decode(""));
			b.append(header.getItems().get(i).getValue());
			b.append("");
			b.append(sufx);
			b.append(StringDecoder.decode(""));
			b.append(header.getItems().get(i).getName());
			b.append(StringDecoder.decode(""));

			// replaceFirst reads the matched text as a regex and the built text as a replacement,
			// replacing the earliest occurrence each pass.
			label = label.replaceFirst(str2, b.toString());
		}
		return label;
	}

	/**
	 * Reads the list definitions from the template meta data
	 */
	private List<SraHeader> readListFromConfig() {

		String fileContent = SiteManager.getInstance().readTemplateMeta(content);

		if (fileContent == null) {
			return null;
		}
		List<SraHeader> sraDefaults = new ArrayList<SraHeader>();
		// Splits on carriage return and line feed characters; only lines starting with the
		// expected prefix become definitions, and invalid ones are dropped.
		Tokenizer tokenizer = new Tokenizer(fileContent, "\r\n");
		SraHeader header;
		for (int j = 0; j < tokenizer.countTokens(); j++) {
			if (!tokenizer.tokenAt(j).startsWith(StringDecoder.decode(""))) {
				continue;
			}

			header = new SraHeader(tokenizer.tokenAt(j));
			if (header.isValid()) {
				sraDefaults.add(header);
			}
		}
		// Returns null instead of an empty list, which loadFromConfig treats as failure.
		if (sraDefaults.size() > 0) {
			return sraDefaults;
		}
		return null;
	}

}
