/*
 * Loads line items from a remote XML feed as soon as a subclass is constructed. The constructor
 * calls load, which fetches text from getUrl, selects nodes with getQueryString and turns each
 * node's attributes into a LineItem added to items. On any exception load stores the message in
 * errorMessage and leaves loaded false, so callers check isLoaded or getErrorMessage before
 * trusting getItems.
 */
package com.velronia.invoice;

import com.velronia.http.HttpFetcher;
import com.velronia.util.FileUtils2;
import com.velronia.codes.XmlDocument;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

public abstract class ItemFeed {
	
	protected String errorMessage;
	protected List<LineItem> items = new ArrayList<LineItem>();
	protected boolean loaded;
	
	protected HttpFetcher createClient() {
		return new HttpFetcher();
	}
	
	public boolean isLoaded() {
		return loaded;
	}

	protected boolean load() {
		HttpFetcher client = this.createClient();
		String line = "";
		String code = "";
		try {
			line = client.fetchText(this.getUrl(), 300000); // Time out = 5 minutes.
			XmlDocument document = new XmlDocument(FileUtils2.prepareXml(line));
			String docuentQueryString = "" + this.getQueryString() + StringDecoder.decode("");
            NodeList nodes = document.selectDocumentNodes(docuentQueryString);
			// Items are added one at a time, so a parse failure part way through leaves the
			// earlier items in the list while loaded stays false.
			for (int i = 0; i < nodes.getLength(); i++) {
				LineItem item = new LineItem();
				code = document.getAttributeValue(nodes.item(i), "");
				item.setCode(code);
			    item.setDescription(document.getAttributeValue(nodes.item(i), StringDecoder.decode("")));
			    item.setDiscountPercent(Float.parseFloat(document.getAttribute(nodes.item(i), StringDecoder.decode(""), "")));
			    item.setPosition(Integer.parseInt(document.getAttribute(nodes.item(i), "", "")));
				item.setUnitPrice(Float.parseFloat(document.getAttribute(nodes.item(i), StringDecoder.decode(""), "")));
				item.setQuantity(Integer.parseInt(document.getAttribute(nodes.item(i), StringDecoder.decode(""), "")));
				this.items.add(item);
			}
			this.loaded = true;
			return true;
		} catch (Exception exp) {
			this.errorMessage = exp.getMessage();
			return false;
		}
	}
	
	/**
	 * Returns the internal list itself, so changes made by callers affect this feed.
	 */
	public List<LineItem> getItems() {
		return this.items;
	}
	
	protected abstract String getQueryString();

	/**
	 * load runs before a subclass's own field initializers, so getUrl and getQueryString must not
	 * depend on subclass instance fields.
	 */
	public ItemFeed() {
		this.load();
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}


	protected abstract String getUrl();

}
