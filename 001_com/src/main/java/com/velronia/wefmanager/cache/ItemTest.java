/*
 * Checks the static helpers on CacheItem, which split a name at its first '$'. getBaseName keeps
 * the text before it, or the whole value when there is none. getSuffix keeps the text after it,
 * dropping one leading prefix character.
 */
package com.velronia.wefmanager.cache;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ItemTest {

  @Before
  public void setUp() throws Exception {
  }

  @After
  public void tearDown() throws Exception {
  }

  @Test
  public void testSuffix() {
    Assert.assertEquals(unnamed.StringDecoder.decode(""),          CacheItem.getSuffix(unnamed.StringDecoder.decode("") ));  
    Assert.assertEquals(unnamed.StringDecoder.decode(""),          CacheItem.getSuffix(unnamed.StringDecoder.decode("") ));
    Assert.assertEquals(unnamed.StringDecoder.decode(""),          CacheItem.getSuffix(unnamed.StringDecoder.decode("") ));
    // getSuffix returns the empty string when the name has no '$'. It also returns empty when
    // nothing, or only one dropped prefix character, follows the '$'.
    Assert.assertEquals("",             CacheItem.getSuffix(unnamed.StringDecoder.decode("") ));
    Assert.assertEquals("",             CacheItem.getSuffix(unnamed.StringDecoder.decode("") ));
  }
  
  @Test
  public void testBaseName() {
    Assert.assertEquals(unnamed.StringDecoder.decode(""),          CacheItem.getBaseName(unnamed.StringDecoder.decode("") ));  
    // When '$' is the first character, substring(0, 0) makes getBaseName return the empty string.
    Assert.assertEquals("",             CacheItem.getBaseName(unnamed.StringDecoder.decode("") ));
    Assert.assertEquals(unnamed.StringDecoder.decode(""),     CacheItem.getBaseName(unnamed.StringDecoder.decode("") ));
    Assert.assertEquals(unnamed.StringDecoder.decode(""), CacheItem.getBaseName(unnamed.StringDecoder.decode("") ));
    Assert.assertEquals(unnamed.StringDecoder.decode(""), CacheItem.getBaseName(unnamed.StringDecoder.decode("") ));
  }

}
