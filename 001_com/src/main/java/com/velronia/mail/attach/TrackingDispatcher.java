package com.velronia.mail.attach;

import com.velronia.mail.filter.MessageFilter;

import java.util.ArrayList;
import java.util.List;

import com.velronia.core.log.Logger2;

/**
 * Parses tracking tags and passes their values to the registered RuleMatchers.
 */
public class TrackingDispatcher {


	private List<MessageFilter> handlers = new ArrayList<MessageFilter>(10);
	
	private String domain;
	
	private static TrackingDispatcher us = null;

	
	private static final String TAG_PREFIX = "smTrack=";
	private static final String SEPARATOR = "_";
	
	/**
	 * Builds a tracking tag.
	 * Format of the tag: smTrack=<Message ID>_<Module ID>-<Initiator ID>
	 * 
	 * @return the tag, or the initiator id itself when it is null or blank
	 */
	public String buildTag(String messageId, String initiatorId, String moduleId) {
		
		
		if (messageId.indexOf('-') >= 0|| messageId.indexOf('@') >= 0) {
			Logger2.log(40000, this, unnamed.L.m(""), new Throwable());
		}
		if (initiatorId == null || initiatorId.trim().length() == 0) {
			return initiatorId;
		}
		
		initiatorId = applyDomain(initiatorId);
		
		if (moduleId == null) {
			moduleId = "";
		}

		/* Replace @ with ` in the module id; it is turned back when the tag is parsed */
		moduleId = moduleId.replace('@', '`');
		return TAG_PREFIX + messageId + "_" + moduleId + '-' + initiatorId; 
	}
	
	public String getDomain() {
		return domain;
	}
	
	private TrackingDispatcher() {
	}

	public static TrackingDispatcher getInstance() {
		if (us == null) {
			us = new TrackingDispatcher();
		}
		return us;
	}
	
	/**
	 * Checks to see if the value has a track in it.
	 * 
	 * Format of the tag: smTrack=<Message ID>_<Module ID>-<Initiator ID>
	 * @return True if any handler matched the tag, false if not.
	 */
	public boolean processTag (String tag, byte[] data, String messageId, String emailSubject) {

		if (tag != null &&
			tag.toLowerCase().startsWith(TAG_PREFIX.toLowerCase())) {

			/* Find out where the parts start */
			int sepT = tag.indexOf('-');
			int sepM = tag.indexOf(SEPARATOR);

			if (sepT < TAG_PREFIX.length()) {
				return false;
			}

			if (sepM < TAG_PREFIX.length()) {
				return false;
			}

			/* At this point, we know the tag is there. Get the values and delegate to proper handlers. */
			String messageTrackerId = tag.substring(TAG_PREFIX.length(), sepM);
			String senderId = tag.substring(sepT + 1);
			String moduleId = tag.substring(sepM + 1, sepT);

			moduleId = moduleId.replace('`', '@');

			/*
			 * Every handler is asked; the tag counts as consumed if any of them matches.
			 */
			boolean consumed = false;
			for (int i = 0; i < handlers.size(); i++) {
				try {
					boolean x = handlers.get(i).accept(messageTrackerId, senderId, messageId, moduleId, emailSubject);
					if (x) {
						consumed = true;
					}
				}catch (Exception e){
					Logger2.log(40000, this, e.getMessage());
				}

			}

			return consumed;
		}
		return false;
	}
	
	public String applyDomain (String uri) {
		try {
			if (domain == null || domain.isEmpty()) {
				return uri;
			}

			/* Find position of @ */
			int pos = uri.indexOf('@');
			if (pos == - 1) {
				return uri;
			}

			return uri.substring(0, pos+1) + domain;
		} catch (Throwable x) {
			Logger2.log(30000, this, unnamed.L.m("") + x.getMessage());
			return uri;
		}
	}
	
	public void setDomain (String d) {
		this.domain = d;
	}

	/**
	 * @param listOfTagStrings : List of tracking tags found in a message.
	 *
	 * @return true if any of the tags was consumed by a handler
	 */
	public boolean processMessage(List<String> listOfTagStrings, byte[] messageData, String messageId) {

		/* The value is not tracked */
		if (listOfTagStrings == null || listOfTagStrings.size() == 0) {
			return false;
		}
		
		/* Read the subject */
		String emailSubject = MailMessage.getHeader3 (new MailMessage(messageData).getText(), "Subject");

		boolean x2 = false;
		for (int i = 0; i < listOfTagStrings.size(); i++) {
			/*
			 * If any of them is true, then this function returns true.
			 */
			boolean x1 = processTag(listOfTagStrings.get(i), messageData, messageId, emailSubject);
			if (x1){
				x2 = true;
			} 
		}
		return x2;
	}
	
	/* Add a MessageFilter */
	public void addHandler(MessageFilter x) {
		handlers.add(x);
		Logger2.log(10000, this, unnamed.L.m(""));
	}
}
