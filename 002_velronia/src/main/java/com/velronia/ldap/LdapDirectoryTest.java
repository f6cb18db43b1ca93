/*
 * Exercises directory clients against the servers named by decoded strings. It gets clients from
 * the ProviderFactory singleton for several provider types, then calls listAliases, lookupRecord,
 * authenticate and searchRecords, asserting non-null, true or non-empty results. Some steps set
 * system properties first, and those changes stay in effect for the steps that follow. Names,
 * mails and uids are printed for manual checking. An ErrorCodeException fails the test with its
 * message, while other exceptions propagate out of testLookup.
 */
package com.velronia.ldap;

import java.util.Iterator;
import java.util.List;

import com.velronia.core.exceptions.ErrorCodeException;

import junit.framework.TestCase;
import unnamed.StringDecoder;

/**************************************************************************************************
 * JUnit tests for the directory providers.
 *
 **************************************************************************************************/
public class LdapDirectoryTest extends TestCase {

  /**
   * No fixtures are torn down; every step keeps its state in local variables of testLookup.
   */
  protected void tearDown() throws Exception {
    super.tearDown();
  }

  protected void setUp() throws Exception {
    super.setUp();
  }

  public void testLookup() {
    try {
      // The decoded result is discarded.
      StringDecoder.decode("");
      String ldapServer = StringDecoder.decode("");
      String adServer = StringDecoder.decode("");
      String domain = ldapServer;
      // The first block of steps uses the client that the factory gives for ProviderType.NONE.
      DirectoryClient x = ProviderFactory.getInstance().getDirectoryClient(ProviderType.NONE);
      // Only non-null is required, so an empty alias list passes.
      List y = x.listAliases(domain);
      assertNotNull(y);
      // ----------------------------------------------------------------------------------------
      System.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));
      // The lookup runs after the system property set just above and must return an entry.
      LdapEntry entry = x.lookupRecord(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), domain,
          StringDecoder.decode(""));
      assertNotNull(entry);
      // ----------------------------------------------------------------------------------------
      System.setProperty(StringDecoder.decode(""), "");
      // authenticate must return true with these decoded credentials, and the repeated call below
      // must return true as well.
      boolean result = x.authenticate(StringDecoder.decode(""), StringDecoder.decode(""),
          StringDecoder.decode(""), StringDecoder.decode(""), domain, StringDecoder.decode(""));
      assertTrue(result);
      // Call it a second time
      result = x.authenticate(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
          StringDecoder.decode(""), domain, StringDecoder.decode(""));
      assertTrue(result);
      // -----------------------------------------------------------------------------
      domain = ldapServer;
      // The cast below requires the factory to return an LdapDirectory3 for LDAP3, because that
      // client is configured through its own configure method before use.
      x = ProviderFactory.getInstance().getDirectoryClient(ProviderType.LDAP3);
      ((LdapDirectory3)x).configure(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
      entry = x.lookupRecord(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), domain,
          StringDecoder.decode(""));
      assertNotNull(entry);
      System.out.println(StringDecoder.decode(""));
      System.out.println(StringDecoder.decode(""));
      System.out.println(entry.getDisplayName() + StringDecoder.decode("") + entry.getMail());
      // The entries returned by searchRecords are only printed, with no assertion.
      List members = x.searchRecords(domain, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
      System.out.println(StringDecoder.decode(""));
      System.out.println(StringDecoder.decode(""));
      for(Iterator i = members.iterator(); i.hasNext();) {
        entry = (LdapEntry)i.next();
        System.out.println(entry.getUid() + StringDecoder.decode("") + entry.getDisplayName() + StringDecoder.decode("") + entry.getMail());
      }
      System.out.println(StringDecoder.decode(""));
    	// -----------------------------------------------------------------------------
      x = ProviderFactory.getInstance().getDirectoryClient(ProviderType.LDAP3);
      //--------------------------------------------------------------------------
      // Perform a query on the user
      //--------------------------------------------------------------------------
      domain = StringDecoder.decode("");
      // This lookup passes an empty string as domainUser and still requires an entry.
      entry = x.lookupRecord(StringDecoder.decode(""), StringDecoder.decode(""), "", domain,
          StringDecoder.decode(""));
      assertNotNull(entry);
      // This call passes an empty domainTree and must still authenticate.
      result = x.authenticate(StringDecoder.decode(""), "",
          StringDecoder.decode(""), StringDecoder.decode(""), domain, StringDecoder.decode(""));
      assertTrue(result);
      //--------------------------------------------------------------------------
      System.out.println(StringDecoder.decode(""));
      System.out.println(StringDecoder.decode(""));
      System.out.println(entry.getDisplayName() + StringDecoder.decode("") + entry.getMail());
      System.out.println(StringDecoder.decode(""));
      // -----------------------------------------------------------------------------
      domain = adServer;
      // The last block switches to the ACTIVE_DIRECTORY client and the decoded AD server.
      x = ProviderFactory.getInstance().getDirectoryClient(ProviderType.ACTIVE_DIRECTORY);
      // Empty user and password are passed, yet at least one entry must come back.
      members = x.searchRecords(domain, "", "", StringDecoder.decode(""));
      assertTrue(members.size() >0);
      System.out.println(StringDecoder.decode(""));
      System.out.println(StringDecoder.decode(""));
      for(Iterator i = members.iterator(); i.hasNext();) {
         entry = (LdapEntry)i.next();
         System.out.println(entry.getUid() + StringDecoder.decode("") + entry.getDisplayName() + StringDecoder.decode("") + entry.getMail());
      }
      entry = x.lookupRecord(StringDecoder.decode(""), "", "",  domain,
          StringDecoder.decode(""));
      assertNotNull(entry);
      String dName = domain;
      // Only non-null is asserted; the aliases are printed below.
      List<String> orgList = x.listAliases(domain);
      assertNotNull(orgList);
      System.out.println(StringDecoder.decode("") + dName);
      for(Iterator it = orgList.iterator(); it.hasNext();) {
         String alias = (String)it.next();
         System.out.println(alias);
      }
      System.out.println(StringDecoder.decode(""));
    } catch (ErrorCodeException ex) {
      // All steps share one try block, so the first ErrorCodeException ends the test and reports
      // its message.
      this.fail(ex.getMessage());
    }
  }

}// end of class LdapDirectoryTest
