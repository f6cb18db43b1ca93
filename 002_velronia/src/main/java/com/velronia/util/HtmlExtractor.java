package com.velronia.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.velronia.http.KeyValue;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

import unnamed.Strings;

public class HtmlExtractor {
	protected String html;

	/**
	 * Collects the comment nodes found directly under the selected elements of the HTML body.
	 */
	public List<String> getComments() {
		List<String> list = new ArrayList<String>();
		Document doc = Jsoup.parse(Strings.decode("") + html);
		Elements els = doc.body().select(Strings.decode(""));
		for (Iterator<Element> ite = els.iterator(); ite.hasNext();) {
			Element el = ite.next();
			List<Node> nodes = el.childNodes();
			for (Iterator<Node> ite2 = nodes.iterator(); ite2.hasNext();) {
				Node node = ite2.next();
				if (node instanceof Comment) {
					list.add(node.toString());
				}
			}
		}
		return list;
	}

	/**
	 * Examines the list of {@link KeyValue}'s and the comments and if any comments match the identifier fields in the
	 * {@link KeyValue} then put the value against the object for later retrieval.
	 * 
	 * @param listKeyValue List of {@link KeyValue}'s that will hold the comment values
	 */
	public void applyComments(List<KeyValue> listKeyValue) {
		List<String> comments = getComments();
		for (Iterator<String> ite = comments.iterator(); ite.hasNext();) {
			String s = ite.next();
			String a[] = FileUtils2.splitLines(s);
			for (int x = 0; x < a.length; x++) {
				String line = a[x];
				for (Iterator<KeyValue> ite2 = listKeyValue.iterator(); ite2.hasNext();) {
					KeyValue kv = ite2.next();
					if (line.toLowerCase().startsWith(kv.getKey()) == true) {
						String value = line.substring(kv.getKey().length()).trim();
						kv.setValue(value);
					}
				}
			}
		}
	}

	/**
	 * Selects attributes listed within the tags returning the list of it's values
	 */
	public List<String> selectAttributes(String tag, String attrib) {
		List<String> list = new ArrayList<String>();
		Document doc = Jsoup.parse(html);
		Elements els = doc.select(tag + Strings.decode("") + attrib + Strings.decode(""));

		for (int countElements = 0; countElements < els.size(); countElements++) {
			Element el = els.get(countElements);
			String val = el.attr(attrib);
			if ((val != null) && (val.length() > 0)) {
				list.add(val);
			}
		}
		return list;
	}

	public List<String> selectDefaultAttributes() {
		return selectAttributes(Strings.decode(""), Strings.decode(""));
	}

	public List<String> selectDefaultValues() {
		return selectAttributes(Strings.decode(""), Strings.decode(""));
	}

	public List<String> selectTextContaining(String tag, String attribute, String containsValue) {
		List<String> list = new ArrayList<String>();
		Document doc = Jsoup.parse(html);
		Elements els = doc.select(tag + Strings.decode("") + attribute + Strings.decode(""));

		for (int countElements = 0; countElements < els.size(); countElements++) {
			Element el = els.get(countElements);
			String val = el.attr(attribute);
			if ((val != null) && (val.length() > 0)) {
				List<Node> nodes = el.childNodes();
				for (Iterator<Node> ite2 = nodes.iterator(); ite2.hasNext();) {
					Node node = ite2.next();
					if (node instanceof TextNode) {
						TextNode text = (TextNode) node;
						String data = text.text();
						if (val.toLowerCase()
								.contains(containsValue.toLowerCase())) {
							list.add(data);
						}
					}
				}
			}
		}
		return list;
	}

	public HtmlExtractor(String html) {
		this.html = html;
	}
}
