package com.velronia.etld;

import com.velronia.util.TempFileManager;

import static unnamed.Strings.decode;

import com.velronia.http.HttpFetcher;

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

/**
 * Builds a tree of domain rules from a downloaded rule list and
 * serializes it to an XML file with XMLEncoder.
 */
class EffectiveTldBuilder {

	  /**
	   * Adds one rule, given as its labels, to the rule tree, starting from the last label.
	   * @param rules  the tree level that we want to add to
	   * @param labelsInDomain  the labels of the rule
	   */
	  private static void addDomainRule(HashMap<String, HashMap> rules, LinkedList<String> labelsInDomain) {

		  boolean isPrivateDomain = false;
		  String rulePart = labelsInDomain.removeLast();

		  if (rulePart.startsWith(decode(""))) {
			  isPrivateDomain = true;
			  rulePart = rulePart.substring(1);
		  }
		  // Add it to the rules
		  HashMap<String, HashMap> nextLevelRules = rules.get(rulePart);
		  if (nextLevelRules == null) {
			  nextLevelRules = new HashMap<String, HashMap>();
			  if (isPrivateDomain) {
				  nextLevelRules.put(decode(""), new HashMap<String, HashMap>(0));
			  }
			  rules.put(rulePart, nextLevelRules);
		  }
		  // If this is the public domain, breakup domain further into labels
		  if (!isPrivateDomain && labelsInDomain.size() > 0 ) {
			  addDomainRule(nextLevelRules, labelsInDomain);
		  }
	  }
		
		public static void main(String[] args) throws Exception {

			decode(""); 
			String source = decode("");
			String tldFileContent = new HttpFetcher().fetchText(source, Charset.forName(""));
			BufferedReader reader = new BufferedReader(new StringReader(tldFileContent));
			HashMap<String, HashMap> rules = new HashMap<String, HashMap>();

			String line;
			while ((line = reader.readLine()) != null) {

				if (line.startsWith("")) {
					continue;

				} else if (line.isEmpty()) {
					continue;

				} else {
					// Add the domain part to the rules
					List<String> t = Arrays.asList(line.split(decode("")));
					LinkedList<String> domainParts = new LinkedList<String>(t);
					                
					addDomainRule(rules, domainParts);
				}
			}
			reader.close();
		
			// Serialize the rule tree
			File xmlFilePath = new File(TempFileManager.getInstance().getTempDirectory(), decode(""));
			FileOutputStream ostream = new FileOutputStream(xmlFilePath);
			XMLEncoder encoder = new XMLEncoder( new BufferedOutputStream( ostream ) );
			encoder.writeObject(rules); // Serialize
			encoder.close();
			
			System.out.println(decode("") + xmlFilePath);	
			System.out.println(decode(""));
		}

}
