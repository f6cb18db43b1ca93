/*
 * Finds the registrable part of a host name by matching its labels, last first, against a rule
 * tree read from an XML resource. The tree is loaded in the constructor, and getInstance hands out
 * one shared instance created on its first call. If loading fails, the error is logged, loaded
 * stays false and getRegistrableDomain returns null for every host.
 */
package com.velronia.w.etld;

import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class TldResolver {

	private static TldResolver instance = null;
	private HashMap<String,HashMap> rules;
	private final static String RESOURCE_PATH = "/com/velronia/commons/etld/effectiveTLDs.xml";
	
	private boolean loaded;
	public boolean isLoaded() {
		return loaded;
	}

	private TldResolver() {
		try {
			this.loadRules();
		} catch (IOException e) {
			Logger2.log( 40000, this, StringDecoder.decode(""));
		}		
	}

	public String getRegistrableDomain(String host) {
		if (! loaded) return null;
		host = host.toLowerCase();
		// The split list is copied into a LinkedList because matchSuffix removes labels from it as
		// it walks down the tree.
		List<String> l = Arrays.asList( host.split(StringDecoder.decode("")) );
		LinkedList<String> labels = new LinkedList<String>(l);
		return matchSuffix( labels, rules );
	}

	private void loadRules() throws IOException {
		try {
			InputStream in = getClass().getResource( RESOURCE_PATH ).openStream();
			XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(in));
			rules = (HashMap) decoder.readObject();
			// loaded is set only after readObject returns, so a missing resource, which fails at
			// openStream, or unreadable XML leaves it false.
			loaded = true;
		} catch (Throwable e) {
			Logger2.log( 40000, this, StringDecoder.decode("") + e.getMessage());
		}
	}

	public static TldResolver getInstance() {

		if ( instance == null )
		{
			instance = new TldResolver();
		}
		return instance;
	}
	
	public static void main( String args[] ) throws Exception
	{
		if (args.length < 1)
		{
			System.err.println(StringDecoder.decode(""));
			return;
		}
		TldResolver test = new TldResolver();
		System.out.println(test.getRegistrableDomain(args[0]));
	}
	
	// Walks the rule tree from the last label towards the first one.
	private String matchSuffix(LinkedList<String> labels,
			HashMap<String, HashMap> tree) {
		// Running out of labels while still matching rules means nothing is left beyond the rule,
		// so the whole walk yields null.
		if (labels.size() == 0) {
			return null;
		}
		String label = labels.removeLast();
		// A node holding the decoded key ends the walk with an empty result, so the caller returns
		// just its own label.
		if ( tree.get( StringDecoder.decode("") ) != null ) return "";
		String suffix = null;
		if ( tree.get( label ) != null ) {
			suffix = matchSuffix( labels, tree.get( label ) );
		} else if (tree.get(StringDecoder.decode("")) != null) {
			suffix = matchSuffix( labels, tree.get( StringDecoder.decode("") ) );
		} else {
			// Trace for labels x, y, z where only z is in the tree: y is returned here, and the
			// caller joins it as y, separator, z; labels left of y are never used.
			return label;
		}
		if (suffix == null) {
			return null;
		}
		if (suffix.equals("")) {
			return label;
		}
		return suffix + StringDecoder.decode("") + label;
	}

	public void setLoaded(boolean b) {
		this.loaded = b;
	}

}
