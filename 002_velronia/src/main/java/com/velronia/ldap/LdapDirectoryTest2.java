/*
 * JUnit 3 tests that get a directory client for the NOOP provider type from ProviderFactory. One
 * test checks that searchRecords returns a non-empty list and prints each entry's uid and display
 * name; the other checks that lookupRecord returns an entry and prints its display name.
 */
package com.velronia.ldap;

import java.util.Iterator;
import java.util.List;

import com.velronia.core.exceptions.ErrorCodeException;

import junit.framework.TestCase;

public class LdapDirectoryTest2 extends TestCase {

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    public void testSearch() {
        DirectoryClient dr = ProviderFactory.getInstance().getDirectoryClient( ProviderType.NOOP);

        try {

            List res = null;
            // The assignment inside the assertion keeps the list for the print loop that follows.
            assertTrue( (res = dr.searchRecords( unnamed.StringDecoder.decode(""), "", "",
                    unnamed.StringDecoder.decode(""))).size() > 0);
            for (Iterator iter = res.iterator(); iter.hasNext();) {
                LdapEntry item = (LdapEntry) iter.next();

                System.out.println( item.getUid() + unnamed.StringDecoder.decode("") + item.getDisplayName());
            }
        } catch (ErrorCodeException e) {
            // An ErrorCodeException fails the test with its own message instead of reporting an
            // error.
            fail( e.getMessage());
        }
    }

    public void testLookup() {
        LdapEntry res;

        DirectoryClient dr = ProviderFactory.getInstance().getDirectoryClient( ProviderType.NOOP);

        assertNotNull( res = dr.lookupRecord( unnamed.StringDecoder.decode(""), "", unnamed.StringDecoder.decode(""),
                unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode("")));
        System.out.println( unnamed.StringDecoder.decode("") + res.getDisplayName());
    }
}
