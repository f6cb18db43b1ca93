/*
 * Keeps a list of update notices fetched from a remote endpoint and filters it against ids the
 * user has ignored. fetchUpdates builds a request URL from the product id, version, build, a hash
 * of the local host name and the channel. It loads the XML reply through AbstractSettings and
 * rebuilds items for accepted status values. getPendingItems starts a background check and filters
 * the current items against the ignore list stored in ServerSettings. saveIgnoredIds adds every
 * current item id to that list, and lastCheckTime limits fetches to one per ten days unless
 * forced.
 */
package com.velronia.sradef.util;

import com.velronia.codes.AbstractSettings;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.util.Tokenizer;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkAddresses;
import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.core.exceptions.ErrorCodeException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

public class UpdateChecker extends AbstractSettings {
	private static final String EMPTY = "";
	private List<UpdateItem> items;
	private int build;
	private String version;
	private int productId;
	private int channel;
	/**
	 * Zero means no check has completed yet, which lets the next fetch through regardless of time.
	 */
	private long lastCheckTime = 0; 
	
	/**
	 * Set while a fetch runs so that runCheck starts no second one; it is cleared when
	 * fetchUpdates returns.
	 */
	private boolean running = false;
	
	public int getProductId() {
		return this.productId;
	}
	
	// if the user has ignored specific updates
	//	skip them.
	public List<UpdateItem> getPendingItems(){
		// Starts a background fetch and continues at once, so the filtering below uses the items
		// held now; the fetch may replace them afterwards.
		runCheck(false);
		
		String idList = ServerSettings.getInstance().getString("", "");
		List<UpdateItem> result = new ArrayList<UpdateItem>(items.size());
		
		// With no stored ignore list, every current item is returned and the notes file is not
		// consulted.
		if ( idList == null || idList.trim().length() == 0) {
			result.addAll(items);
		}else {
			// parse the ids
			Tokenizer cl = new Tokenizer(idList, StringDecoder.decode(""));
			List<Integer> ignoreList = new ArrayList<Integer>(cl.countTokens());
			// Tokens that aren't integers are dropped silently, so one bad entry doesn't discard
			// the rest.
			for (int i = 0; i < cl.countTokens() ; i ++ ) {
				try {
					ignoreList.add(new Integer(cl.getToken(i))); 
				}catch (NumberFormatException nfe) {
					// skip this Integer
				}
			}
			
			for (int i = 0; i < this.items.size() ; i ++ ) {
				UpdateItem item = this.items.get(i);
				if (!ignoreList.contains(new Integer(item.getId()))) {
					result.add(this.items.get(i));
				}
			}
			
			// nothing left to show: if the notes file exists,
			// add its text to this list. 
			File lrn = new File(ServerConfig.getInstance().getHomeWithSeparator(), StringDecoder.decode(""));
			// The notes file is read only when every item was ignored. It becomes an item with id
			// -1, which saveIgnoredIds skips, and a read failure leaves the decoded default text.
			if (lrn.exists() && result.size() == 0) {
				String str = StringDecoder.decode("");
				try {
					str = FileUtils2.readFile(lrn);
				} catch (IOException e) {
					PerfLog.logAt(40000, this,  StringDecoder.decode("") + e.getMessage());
				} 
				UpdateItem item = new UpdateItem();
				item.setId(-1);
				item.setText(str);
				item.setCategory(UpdateCategory.NORMAL);
				result.add(item);
			}
		}
		
		return result;
	}
	
	/**
	 * Takes the ids of all current items, not only the pending ones, and appends them to any
	 * stored list instead of replacing it; ids below zero are skipped.
	 */
	public void saveIgnoredIds() {
		String listStr = ServerSettings.getInstance().getString("", "");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.items.size() ; i ++ ) {
			UpdateItem item = this.items.get(i);
			if (item.getId() < 0) continue; // skip negative ids
			if (sb.length() > 0) {
				sb.append(StringDecoder.decode(""));
			}
			sb.append(this.items.get(i).getId());
		}
		if ( listStr != null && listStr.trim().length() != 0) {
			listStr += (StringDecoder.decode("") + sb.toString());
		}else {
			listStr = sb.toString();
		}
		try {
			// When no existing setting was updated, the setting is added instead, then everything
			// is saved; a failure is only logged.
			if (! ServerSettings.getInstance().updateExisting("", listStr)) {
				ServerSettings.getInstance().addSetting("", listStr, (short) 1);	
			}
			ServerSettings.getInstance().save();
		}catch (CheckedWrapperException cwe) {
			PerfLog.logAt(40000, this,  cwe.getMessage(), cwe);
		}
	}
	
	private UpdateChecker() {
		items = new ArrayList<UpdateItem>();
		channel = 0;
	}
	 
	private void runCheck(boolean forceSynchronous) {
		
		// Any call made while a fetch is running returns without doing anything, including a
		// forced one.
		if (running) return;
		
		if (forceSynchronous) {
			running = true;
			fetchUpdates(true);
			running = false;
			return;
		}
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				running = true;	
				fetchUpdates(false); // run in background 
				running = false;
			}
		};
		
		new Thread(r).start();
	}
	
	public String getVersion() {
		return version;
	}
	
	public void resetLastCheck() {
		this.lastCheckTime = 0; 
	}
	
	private void fetchUpdates(boolean forced) {

		// The window is 1000*3600*24*10 = 864,000,000 ms, which is ten days. Forced calls skip it,
		// and a lastCheckTime of 0 always lets the fetch through.
		if (lastCheckTime != 0 && lastCheckTime > System.currentTimeMillis() - (1000L * 3600L*24L * 10L) && !forced) {
			return; // if checked in last 10 days, don't check
		}
		
		String url = this.getEndpoint() + StringDecoder.decode("") + productId + StringDecoder.decode("") + version +
				StringDecoder.decode("") + build + StringDecoder.decode("") + NetworkAddresses.getLocalHostName().hashCode() + StringDecoder.decode("") + channel;
		
		try {
			
			String contents = FileUtils2.fetchUrl(url, 5000);
			
			// A reply that fails to load returns without setting lastCheckTime, so the next call
			// tries again.
			if (!load(FileUtils2.toInputStream(contents))) {
				PerfLog.logAt(40000, this, StringDecoder.decode(""));
				return;
				
			}
			
			// Two status values end the check early after logging, and one of them also calls the
			// handler's isValid. Two others go on to parse items, and any other value is logged
			// together with the whole reply. Each early exit still sets lastCheckTime.
			String status = this.getValue("", StringDecoder.decode("")); 
			if (status.equalsIgnoreCase(StringDecoder.decode(""))) {
				PerfLog.logAt(40000, this, StringDecoder.decode("") + contents);
				this.lastCheckTime = System.currentTimeMillis();
				return;
			}else if (status.equalsIgnoreCase(StringDecoder.decode(""))) {
				PerfLog.logAt(20000, this, StringDecoder.decode(""));
				HandlerHolder.getInstance().getHandler().isValid();
				this.lastCheckTime = System.currentTimeMillis();
				return;
			}else if (status.equalsIgnoreCase(StringDecoder.decode("")) || status.equalsIgnoreCase(StringDecoder.decode(""))) {
				// accepted status, read the items below
			}else {
				PerfLog.logAt(40000, this, StringDecoder.decode("") + contents);
				this.lastCheckTime = System.currentTimeMillis();
				return;
			}
			
			// Items are cleared only for an accepted status, so a rejected reply keeps the
			// previous list.
			this.items.clear();
			
			// get the checks now
			Node updatesNode = this.findNode(StringDecoder.decode(""), 2);
			NodeList nodeList = updatesNode.getChildNodes();
			for (int i = 0; i < nodeList.getLength() ; i ++ ) {
				Node node = nodeList.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element el = (Element)node;
				String idStr = el.getAttribute(StringDecoder.decode(""));
				String severityStr = el.getAttribute(StringDecoder.decode(""));
				String cdata = getNodeText(node);
				try {
					cdata = URLDecoder.decode(cdata, "");
					UpdateItem item = new UpdateItem();
					if (severityStr != null && severityStr.equals("")) {
						item.setCategory(UpdateCategory.IMPORTANT);
					}
					
					item.setId(Integer.parseInt(idStr));
					item.setText(cdata);
					// Only ids above zero are kept; an id that fails to parse or text that can't
					// be decoded is logged, and that element is skipped.
					if(item.getId() > 0) {
						this.items.add(item);
					}
				} catch (UnsupportedEncodingException e) {
					PerfLog.logAt(40000, this, e.getMessage(), e);
				} catch (NumberFormatException e) {
					PerfLog.logAt(40000, this, e.getMessage(), e);
				}
				
				if (PerfLog.isDebugEnabled2(this)) {PerfLog.logAt(10000, this, StringDecoder.decode("") + idStr + StringDecoder.decode("") + cdata);}
			}
			
			// all done
			if (PerfLog.isDebugEnabled2(this)) {PerfLog.logAt(10000, this, StringDecoder.decode("") + contents);}
			this.lastCheckTime = System.currentTimeMillis();
		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this,  StringDecoder.decode(""));
			PerfLog.logAt(10000, this,  StringDecoder.decode("") + url + StringDecoder.decode("") + e.getMessage());
		}
		
	}
	
	private String getEndpoint() {
		return StringDecoder.decode("");
	}
	
	public int getPendingCount() {
		return getPendingItems().size();
	}

	private static UpdateChecker instance = null;
	public static UpdateChecker getInstance() {
		if (instance == null) {
			instance = new UpdateChecker();
		}
		return instance;
	}
	
	public void setChannel(int a) {
		this.channel = a;
	}

	public int getBuild() {
		return build;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setBuild(int build) {
		this.build = build;
	}
	
	/**
	 * Sets product 1 and build 345 on the shared instance, then runs one unforced fetch on the
	 * calling thread.
	 */
	public static void main(String [] s) {
		UpdateChecker.getInstance().setProductId(1);
		UpdateChecker.getInstance().setBuild(345);
		UpdateChecker.getInstance().setVersion(StringDecoder.decode(""));
		UpdateChecker.getInstance().fetchUpdates(false); 
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}
}
