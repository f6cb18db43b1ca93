/*
 * Checks that ActivationCode validates a code it generated and compares two day encodings of the
 * same date. Both encodings are computed for dates 30 days ahead: 2592000000 ms = 30 * 86400000.
 * The test checks them at the current time, at 00:30 and at 09:00 of that day. At 00:30 encodeDays
 * must be one less than encodeDaysWithOffset(date, 1), and at 09:00 the two must be equal.
 */
package com.velronia.util;

import java.util.Date;

import junit.framework.TestCase;

import unnamed.StringDecoder;

//~--- classs ---------------------------------------------------------------------------------

public class DateCodeTest extends TestCase {
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    private String buildExpiryCode() {

        // Generate a code to expire 30 days from now.
        ActivationCode ac    = new ActivationCode();
        String         city  = StringDecoder.decode("");
        String         zip   = StringDecoder.decode("");
        // Expiry is now plus 30 days, and the code is generated with 1 as its tries argument.
        Date           exp   = new Date(System.currentTimeMillis() + 2592000000L);
        int            tries = 1;

        return ac.generateCode(city, tries, exp, 1, zip);
    }

    public void testExpiryCodes() {
        ActivationCode ac = new ActivationCode();

        String         code  = buildExpiryCode();
        String         city  = StringDecoder.decode("");
        String         zip   = StringDecoder.decode("");
        int            calls = 1;

        // Validation passes calls + 3 = 4 as its last argument, while the code was generated with
        // 1.
        assertTrue(ac.isValidCode(code, city, zip, calls + 3));

        Date   tendDays = new Date(System.currentTimeMillis() + 2592000000L);
        String exp      = ac.encodeDaysWithOffset(tendDays, 1);
        String exp0     = ac.encodeDays(tendDays);

        assertEquals(exp0, exp);

        // Generate an expiry 30 days from now, 0:30am
        Date   todayAt8Pm = new Date(System.currentTimeMillis() + 2592000000L);
        // startOfDay plus 1800000 ms gives 00:30 (30 * 60000) on the day 30 days ahead.
        Date   today0_30  = new Date(FileUtils2.startOfDay(todayAt8Pm.getTime()) + 1800000L);
        String tda8Pmstr  = ac.encodeDaysWithOffset(today0_30, 1);
        String tda0_30str = ac.encodeDays(today0_30);
        // At 00:30 the offset encoding must be one day ahead of the plain encoding.
        assertEquals(Integer.parseInt(tda0_30str), Integer.parseInt(tda8Pmstr) - 1);

        // Generate an expiry 30 days from now, 9:00am
        todayAt8Pm = new Date(System.currentTimeMillis() + 2592000000L);

        // 32400000 ms = 9 * 3600000, so this date is 09:00 of the same target day, where both
        // encodings must match.
        Date   today9AM  = new Date(FileUtils2.startOfDay(todayAt8Pm.getTime()) + 32400000L);
        String today9AMs = ac.encodeDaysWithOffset(today9AM, 1);
        String tda9Amstr = ac.encodeDays(today9AM);
        assertEquals(tda9Amstr, today9AMs);
    }
}
