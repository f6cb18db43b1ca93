/*
 * Checks AccentStripper.requireAscii on three inputs. The first call must throw
 * ErrorCodeException, and the next two must each return a value equal to its expected string.
 */
package com.velronia.util;

import com.velronia.core.exceptions.ErrorCodeException;

import unnamed.StringDecoder;

import junit.framework.TestCase;

public class SettingsTest2 extends TestCase
{
    
    protected void setUp() throws Exception
    {
        super.setUp();
    }

    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    public void testRoundTrip()
    {
        AccentStripper stripper = new AccentStripper();
        String in = ""; 
        String out = "";

        // Should fail
        try
        {
            in = stripper.requireAscii(StringDecoder.decode(""));
            // This line is reached only when requireAscii did not throw, which makes the test
            // fail.
            fail(StringDecoder.decode(""));
        }
        catch (ErrorCodeException e)
        {
        }
        
        // Should Pass
        try
        {
            in = stripper.requireAscii(StringDecoder.decode(""));
        }
        catch (ErrorCodeException e)
        {
            // An exception here fails the test with its message before the assertion below is
            // reached.
            fail(e.getMessage());
        }
        assertEquals(StringDecoder.decode(""), in);
        
        // Should pass
        try
        {
            in = stripper.requireAscii(StringDecoder.decode(""));
        }
        catch (ErrorCodeException e)
        {
            fail(e.getMessage());
        }
        // The same check as above, applied to the third input.
        assertEquals(StringDecoder.decode(""), in);
        
    }
    
}
