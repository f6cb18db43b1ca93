package com.velronia.etld;

import static unnamed.Strings.decode;

import com.velronia.perflog.PerfLog;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Loads a serialized rule tree from a bundled resource and uses it to find
 * the "registered domain" of a fully qualified domain name.
 */
public class PublicSuffixList {

  private HashMap<String, HashMap> rules;
  private final static String TLD_RESOURCE = "/com/velronia/commons/etld/effectiveTLDs.xml";
  private boolean loaded;

  /*
   * singleton instance
   */
  static private PublicSuffixList instance = null;

  private PublicSuffixList() {

    try {
      loadRules();
    }
    catch (IOException e) {
      PerfLog.logAt(40000, this, decode(""));
    }
  }

  public static PublicSuffixList getInstance() {
    if (instance == null) {
      instance = new PublicSuffixList();
    }
    return instance;
  }

  /**
   * Prints the registered domain of the name given as first argument.
   * 
   * @param args
   *          the public domain name you want to evaluate
   */
  public static void main(String[] args) throws Exception {

    if (args.length < 1) {
      System.err.println(decode("")); 
      return;
    }
    PublicSuffixList l = new PublicSuffixList();
    System.out.println(l.getRegisteredDomain(args[0]));
  }

  public String getRegisteredDomain(String domain) {

    if (!loaded) return null;
    
    domain = domain.toLowerCase();
    List<String> domainParts = Arrays.asList(domain.split(decode("")));
    LinkedList<String> domainLabels = new LinkedList<String>(domainParts);

    return findRegisteredDomain(domainLabels, rules);
  }

  private void loadRules() throws IOException {

    /*
     * Load the serialized list
     */
    try {
      URL resource = PublicSuffixList.class.getResource(TLD_RESOURCE);
      InputStream is = resource.openStream();

      XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(is));
      this.rules = (HashMap<String, HashMap>) decoder.readObject();
      loaded = true;
    }
    catch (Throwable e) {
      PerfLog.logAt(40000, this, decode("") + e.getMessage());
    }
  }

  public boolean isLoaded() {

    return loaded;
  }

  public void setLoaded(boolean loaded) {

    this.loaded = loaded;
  }

  /**
   * Walks the rule tree from the last label backward to find the registered
   * domain of the given labels.
   * 
   * @param labels
   *          a LinkedList<String> of the domain label element strings
   * @param inRules
   *          an HashMap<String, HashMap> that the algorithm walks to discover
   *          the correct domain
   * @return the registered domain, or null if there is none
   */
  private String findRegisteredDomain(LinkedList<String> labels, HashMap<String, HashMap> inRules) {

    if  (( labels.size() == 0)) {
      return null;
    }

    String label = labels.removeLast();
    String regRoot = null;

    // Rule takes precedence over all other branches
    if (inRules.get(decode("")) != null) {
        return "";
    } else if (inRules.get(label) != null) {
      regRoot = findRegisteredDomain(labels, (HashMap<String, HashMap>) inRules.get(label));
    } else if (inRules.get(decode("")) != null) {
        regRoot = findRegisteredDomain(labels, (HashMap<String, HashMap>) inRules.get(decode("")));
    } else {
        // No rule for this label: return the label itself
        return label;
    }

    /* A null result from the subtree is passed up.
     */
    if (regRoot == null) {
      return null;
    }

    /* An empty result means this label ends the registered domain;
     * otherwise this level is added to the registered domain string.
     */
    if (regRoot.equals("")) return label;

    return regRoot + (decode("")) + label;
  }

}
