/*
 * Groups the transfer JUnit test classes, including the digest and concurrent slot tests, so the
 * Suite runner runs them together.
 */
package com.velronia.transfer;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({ ChunkLayoutTest.class, SharingServletTest.class, DigestTest.class, ChunkReadTest.class, MessageRoundTripTest.class, PayloadTest.class, CopyTest.class, ConcurrentSlotTest.class })
public class TransferTestSuite {

}
