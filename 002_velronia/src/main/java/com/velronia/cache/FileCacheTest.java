package com.velronia.cache;

import unnamed.StringDecoder;

import java.io.File;

import junit.framework.TestCase;

public class FileCacheTest extends TestCase
{

  /*
   * @see TestCase#tearDown()
   */
  protected void tearDown() throws Exception
  {
    super.tearDown();
  }

  /*
   * @see TestCase#setUp()
   */
  protected void setUp() throws Exception
  {
    super.setUp();
  }
  /**
   * Checks that saved entries are read back as integers
   */
  public void testPersistence ()
  {
    File cacheFile = new File (StringDecoder.decode(""), 
        StringDecoder.decode(""));
    try
    {
      cacheFile.delete ();
      PersistentHashtable persistentHashtable = 
        new PersistentHashtable (cacheFile, PersistentHashtable.INTEGER_TYPE);
      persistentHashtable.put (StringDecoder.decode(""), 333);
      persistentHashtable.put (StringDecoder.decode(""), 444);
      persistentHashtable.put (StringDecoder.decode(""), 55555);
      persistentHashtable.save ();

      persistentHashtable = 
        new PersistentHashtable (cacheFile, PersistentHashtable.INTEGER_TYPE);
      if (! (persistentHashtable.get (StringDecoder.decode("")) instanceof Integer))
      {
        fail (StringDecoder.decode(""));
      }
      assertEquals (((Integer) persistentHashtable.get (StringDecoder.decode(""))).toString ()
          , (StringDecoder.decode("")));
      assertEquals (((Integer) persistentHashtable.get (StringDecoder.decode(""))).toString ()
          , (StringDecoder.decode("")));
      assertEquals (((Integer) persistentHashtable.get (StringDecoder.decode(""))).toString ()
          , (StringDecoder.decode("")));

      persistentHashtable = 
        new PersistentHashtable (null, PersistentHashtable.INTEGER_TYPE);
      assertNull (persistentHashtable.get (StringDecoder.decode("")));
    }
    catch (Exception e)
    {
      e.printStackTrace ();
    }
  }
}
