/*
 * Groups the eight transfer test classes into one JUnit 4 suite, which runs them in the listed
 * order.
 */
package com.velronia.transfer2;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(value=Suite.class)
@Suite.SuiteClasses(value={ ChunkCountTest.class, NullArrayTest.class, ChecksumTest.class, ChunkTest.class, PacketTest.class, FileChunkTest.class, FileTransferTest.class, ThreadSafetyTest.class})
public class AllTests {
}
