/*
 * Holds a major number with a build number and a release tag, which can be given directly or
 * pulled out of a version string by two regular-expression searches.
 */
package com.velronia.sradef.metadata;

import com.velronia.regex.RegexMatch;
import com.velronia.regex.RegexUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringDecoder;

public class Version {

	private int major;
	private String buildNumber;
	private String releaseTag;

	/**
	 * Stores the three values as given, with no parsing.
	 */
	public Version(String buildNumber, String releaseTag, int major) {
		this.buildNumber = buildNumber;
		this.releaseTag = releaseTag;
		this.major = major;
	}
	
	/**
	 * The string is parsed only for tag and build; the major number always comes from the
	 * argument.
	 */
	public Version(int major, String version) {
		this.major = major;
		parseVersion(version);
	}
	
	public int getMajor() {
		return this.major;
	}
	
	/**
	 * Each search sets its field only when it finds exactly one match that has a captured group;
	 * zero matches, several matches or no group leave the field null.
	 */
	private void parseVersion(String version) {


		int start = -1;
		int end = -1;

		// Release tag
		List<RegexMatch> list = new ArrayList<RegexMatch>(); 
		RegexUtils.findAll(version, StringDecoder.decode(""), list);
		if ((list.size() == 1) && (list.get(0).getGroupCount() > 1)) {
			this.releaseTag = list.get(0).getGroup(1);
		}
		
		// Build version
		list.clear();
		RegexUtils.findAll(version, StringDecoder.decode(""), list);
		if ((list.size() == 1) && (list.get(0).getGroupCount() > 1)) {
			this.buildNumber = list.get(0).getGroup(1);
		}
		
		
	}

	public String getBuildNumber() {
		return buildNumber;
	}

	public String getReleaseTag() {
		return releaseTag;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public void setBuildNumber(String buildNumber) {
		this.buildNumber = buildNumber;
	}

	public void setReleaseTag(String releaseTag) {
		this.releaseTag = releaseTag;
	}


}
