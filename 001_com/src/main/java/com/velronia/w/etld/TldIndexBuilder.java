/*
 * Builds a nested label tree from a fetched suffix list and saves it as XML for TldResolver to
 * load. main splits each non-empty line into labels with a decoded separator and passes them to
 * addSuffixPath, which files them last label first, so lines sharing trailing labels share one
 * branch. The tree is written with XMLEncoder to a file in the shared temp directory, and that
 * path is printed.
 */
package com.velronia.w.etld;

import com.velronia.util.TempFileManager;

import com.velronia.http.HttpFetcher;
import unnamed.StringDecoder;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

class TldIndexBuilder {

	public static void main(String[] args) throws Exception {
		StringDecoder.decode("");
		String suffixFile = StringDecoder.decode("");
		HttpFetcher fetcher = new HttpFetcher();
		String content = fetcher.fetchText(suffixFile, Charset.forName(""));
		BufferedReader reader = new BufferedReader(new StringReader(content));
		String line = null;
		HashMap<String,HashMap> tree = new HashMap();
		while((line = reader.readLine()) != null) {
			if (line.startsWith("")) continue;
			if (line.isEmpty()) continue;
			// The fixed-size asList view is copied into a LinkedList so addSuffixPath can remove
			// labels from the end as it descends.
			List<String> l = Arrays.asList( line.split(StringDecoder.decode("")) );
			LinkedList<String> labels = new LinkedList<String>(l);
			addSuffixPath( tree, labels );
		}
		reader.close();
		File ofile = new File(TempFileManager.getInstance().getTempDir(), StringDecoder.decode(""));
		FileOutputStream fos = new FileOutputStream (ofile);
		XMLEncoder encoder  =   new XMLEncoder(new BufferedOutputStream(fos));
		encoder.writeObject(tree);
		encoder.close();
		System.out.println(StringDecoder.decode("") + ofile);
		System.out.println(StringDecoder.decode(""));
	}

	private static void addSuffixPath(HashMap<String,HashMap> tree, LinkedList<String> labels) {
		boolean inverse=false;
		// Labels are consumed from the end, so labels a, b, c are stored as tree[c][b][a], and an
		// existing node is reused, so duplicate lines add nothing.
		String key = labels.removeLast();
		if (key.startsWith(StringDecoder.decode(""))) {
			inverse = true;
			key = key.substring(1);
		}
		HashMap cvalue = tree.get(key);
		if (cvalue == null) {
			cvalue = new HashMap();
			// A marked label loses its first character, gets a decoded child key only when its
			// node is new, and ends the descent, so labels left of it are not stored.
			if (inverse) {
				cvalue.put(StringDecoder.decode(""), new HashMap(0));
			}
			tree.put(key, cvalue);
		}
		if (!inverse && labels.size() > 0) {
			addSuffixPath( cvalue, labels );
		}
	}
	
	
}
