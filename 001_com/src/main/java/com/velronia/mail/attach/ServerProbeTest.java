/*
 * Configures the SenderVerificationCache with a decoded value, 12500 and 1, then checks three
 * address pairs, expecting the first two to pass and the third to fail.
 */
package com.velronia.mail.attach;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class ServerProbeTest extends TestCase
{
    @Override
    protected void tearDown() throws Exception
    {
        super.tearDown();
    }
    
    public void testValidation()
    {
        // Each call fetches getInstance again, so the checks depend on it returning this
        // configured instance.
        SenderVerificationCache.getInstance().configure(StringDecoder.decode(""), 12500, 1);
        assertTrue(SenderVerificationCache.getInstance().checkAddress("", StringDecoder.decode("")));
        assertTrue(SenderVerificationCache.getInstance().checkAddress(StringDecoder.decode(""), StringDecoder.decode("")));
        assertFalse(SenderVerificationCache.getInstance().checkAddress(StringDecoder.decode(""), StringDecoder.decode("")));
    }

    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
    }

}
