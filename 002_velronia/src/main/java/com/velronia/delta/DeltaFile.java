package com.velronia.delta;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.ByteCodec;
import com.velronia.util.DigestUtils;
import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>This class implements methods to create delta files and to patch existing files with a delta file.<br> <br> The
 * basic idea behind delta files is to identify parts of the source file (new file) that do not change with respect to
 * the target file (old file). In short, this information allows for the target file to be updated with changes only
 * rather than copying the entire file.<br>
 * <br> To achieve this goal, we:
 * </p>
 *
 * <ol>
 *   <li>Read the target file and compute it&#39;s signatures at specified intervals into a {@link BlockSignature} [] </li>
 *   <li> Use the signatures to create an mapped list {@link HashMap} using the signature&#39;s checksum as key</li>
 *   <li>Read the source (new file) and slide a window through the file. While the window is sliding, we check
 *     whether the signature of the window matches one of those generated for the target</li>
 *   <li>If the signature matches, the mapped list is updated keeping track of the position, the offset and the
 *       number of bytes passed over before the match.</li>
 *   <li> All unmatched data along with the matched data identified above is dumped into the delta file, made of
 *        the following parts:
 * <table border="1">
 * <tr>
 * <td>8</td>
 * <td>Last Modified Time</td>
 * </tr>
 * <tr>
 * <td>4</td>
 * <td>Block Number</td>
 * </tr>
 * <tr>
 * <td>4</td>
 * <td>Block Number (Original File)</td>
 * </tr>
 * <tr>
 * <td>4</td>
 * <td>Code Value</td>
 * </tr>
 * <tr>
 * <td>8</td>
 * <td>Size Value</td>
 * </tr>
 * <tr>
 * <td><i>xxx</i></td>
 * <td>Body (optional - depending on code)</td>
 * </tr>
 * </table>
 * </li>
 * </ol>
 *
 * <p>where:
 * </p>
 * <ul>
 *   <li> The very first value is the last modified time of the source file. This can be read using the utility
 *        method {@link DeltaFile#readLong(InputStream) } </li>
 *   <li>The header after it is repeated for each command </li>
 *   <li><code>Code Value</code> tells whether we should copy the <code>Body</code> of the delta file only, or the
 *       <code>Body</code> followed by the block of the original file given by <code>Block Number (Original File)</code>
 *   </li>
 * </ul>
 */
public class DeltaFile {

  private static final String EMPTY = "";

  public static final int INT_SIZE = 4;
  public static final byte FILTER_MARKED = 1;
  public static final byte FILTER_UNMARKED = 2;
  public static final byte FILTER_ALL = 3;

  // Receives progress while the new file is scanned
  private ProgressListener listener = null;

  // Various command types
  public static final int TYPE_COPY = 1;
  public static final int TYPE_COPY_ALT = 2;
  public static final int TYPE_TAIL = 3;

  private boolean hasUnmatched = false;

  /**
   * Default constructor
   */
  public DeltaFile() {
  }

  /**
   * Method used to compute the signatures for a file using the specified block size. This method writes the signatures
   * to the specified output stream. It also returns the set of signatures in a {@link BlockSignature} []
   *
   * @param os OutputStream where to write the signatures
   * @param destFile File for which to generate the signatures
   * @param chunkSize Size of each chunk; signatures will be generated for each chunk.
   * @return signatures for the file in an array
   * @throws IOException if there is an I/O error while attempting to read the file of if there is an error while
   * writing to the output stream
   */
  public BlockSignature[] writeSignatures(OutputStream os, File destFile, int chunkSize) throws IOException {
    // Write the number of blocks first
    int blockCount = blockCount(destFile.length(), chunkSize);
    os.write(ByteCodec.intToBytes(blockCount));

    final BlockSignature[] signatures = new BlockSignature[blockCount];
    for (int i = 0; i < blockCount; i++) {
      signatures[i] = new BlockSignature();
    }

    // Obtain the stream to the file
    long t1 = System.currentTimeMillis();
    InputStream is = new BufferedInputStream(new FileInputStream(destFile));
    byte[] bytes = new byte[chunkSize];

    int j = 0;
    Checksum checksum = new Checksum();
    MessageDigest digest = null;
    try {
      digest = MessageDigest.getInstance(StringDecoder.decode(""));
    } catch (NoSuchAlgorithmException nae) {
      PerfLog.logAt(30000, this, StringDecoder.decode(""));
      // The digest stays null and the loop below cannot run without it
    }
    int position;
    byte[] digestBytes = null; // The digest of the current chunk
    try {
      // Read the file chunk by chunk
      while ((position = is.read(bytes)) != -1) {

        // If we read fewer bytes, shrink the array to hold only bytes read
        if (position < chunkSize) {
          byte[] temp = new byte[position];
          System.arraycopy(bytes, 0, temp, 0, position);
          bytes = temp;
        }

        checksum.reset();
        checksum.write(bytes, 0, position);
        int addler = checksum.size();

        // Write the checksum first. This is 4 bytes
        os.write(ByteCodec.intToBytes(addler));
        signatures[j].index = addler;

        // Use the same bytes to compute the digest
        digest.reset();
        digest.update(bytes);
        digestBytes = digest.digest();
        os.write(digestBytes);

        System.arraycopy(digestBytes, 0, signatures[j].digest, 0, 16); // Copied separately

        j++;

        // A short read is the last chunk of the file
        if (position < chunkSize) {
          break;
        }
      }
    } catch (IOException ioe) {
      throw ioe;
    } finally {
      is.close();
    }
    if (PerfLog.isDebugEnabled2(EMPTY)) {
      long t2 = System.currentTimeMillis();
      PerfLog.logAt(10000, EMPTY, StringDecoder.decode("") + destFile + StringDecoder.decode("") + (t2 - t1));
    }
    return signatures;
  }

  /**
   * Retrieve the next integer from the specified input stream
   *
   * @param is
   * @return integer, or -2000 if the stream ends first
   * @throws ErrorCodeException
   * @throws IOException
   */
  public int readInt(InputStream is) throws ErrorCodeException, IOException {
    byte[] bytes = new byte[4];

    for (int i = 0; i < bytes.length; i++) {
      int b = is.read();

      if (b == -1) {
        // End of stream marker
        return -2000;
      }

      bytes[i] = (byte) b;
    }
    return ByteCodec.bytesToInt(bytes);
  }

  private BlockRecord toRecord(BlockSignature[] signatures, int index) {
    BlockRecord rec = new BlockRecord();
    rec.blockIndex = index;
    rec.digest = signatures[index].digest;
    return rec;
  }

  /**
   * Utility method that computes the signatures of each block of the given file.
   *
   * @param file
   * @param blockSize
   * @throws IOException
   */
  public BlockSignature[] computeSignatures(File file, int blockSize) throws IOException {
    int blockCount = blockCount(file.length(), blockSize);
    int header = 20; // Expected number of bytes written for each block
    ByteArrayOutputStream bos = new ByteArrayOutputStream(blockCount * header);
    return writeSignatures(bos, file, blockSize);
  }

  private long copyBytes(RandomAccessFile is, OutputStream os, long size) throws IOException {
    long dumped = 0;

    int maxBytes = 4 * 1024;
    byte[] copyBytes = new byte[maxBytes]; // 4k buffer size

    if (size == -1) {
      int b = -1;
      while ((b = is.read(copyBytes)) != -1) {
        os.write(copyBytes, 0, b);
        dumped += b;
      }
    } else {
      // Copy N bytes
      int bytes = 0;
      long executed = 0;
      int bytesRead = -1;

      while (true) {
        if (executed + maxBytes < size) {
          bytes = maxBytes;
        } else {
          bytes = (int) (size - executed);
        }

        if (bytes == 0) {
          break;
        }

        if (bytes < 0) {
          PerfLog.logAt(30000, this, StringDecoder.decode("") + dumped + StringDecoder.decode("") + bytes);
        }

        bytesRead = is.read(copyBytes, 0, bytes);

        if (bytesRead == -1) {
          break;
        }

        os.write(copyBytes, 0, bytesRead);
        executed += bytesRead;
        dumped += bytesRead;
      }
    }

    return dumped;
  }

  /**
   * Method is used to copy <code>size</code> bytes from {@link InputStream} <code>is</code> to {@link OutputStream}
   * <code>os</code>
   *
   * @param is
   * @param os
   * @param size
   * @throws IOException
   * @throws ErrorCodeException
   */
  private void copyStream(InputStream is, OutputStream os, long size) throws IOException, ErrorCodeException {
    int b;
    long executed = 0;

    while (executed < size) {
      b = (int) is.read();
      if (b != -1) {
        os.write(b);
      } else {
        if (size == Long.MAX_VALUE) {
          break;
        }
        throw new ErrorCodeException(StringDecoder.decode("") + size + StringDecoder.decode("") + executed, 1000004);
      }
      executed++;
    }
  }

  /**
   * Method creates the difference file to deliver the update to the destination file. It writes the last modified
   * time of the source file followed by the commands built from the matched records.
   *
   * @param sourceFile Newest version of the source file
   * @param destinationFile delta file to create
   * @param signalmap
   * @param sortedSignatures
   * @param chunkSize
   * @param recordsDump for debugging only
   * @throws IOException
   */
  public void createDelta(File sourceFile, File destinationFile, Map<Integer, List<BlockRecord>> signalmap,
                          List<BlockRecord> sortedSignatures, int chunkSize, OutputStream recordsDump) throws IOException {
    FileOutputStream fos = new FileOutputStream(destinationFile, false);
    RandomAccessFile fis = new RandomAccessFile(sourceFile, EMPTY);
    BufferedOutputStream os = new BufferedOutputStream(fos);
    writeDeltaBody(sourceFile.lastModified(), fis, os, signalmap, sortedSignatures, chunkSize, sourceFile.length(), recordsDump);
    fis.close();
    os.close();
    fos.close();
  }

  /**
   *
   * @param timeStamp last modified time written at the start
   * @param srcFile (input)
   * @param os (output)
   * @param signalmap
   * @param sortedSignatures matching ones
   * @param chunkSize
   * @param length
   * @param sqlDump text dump of the commands, may be null
   * @return number of bytes written for the commands
   * @throws IOException
   */
  public long writeDeltaBody(long timeStamp, RandomAccessFile srcFile, OutputStream os,
                             Map<Integer, List<BlockRecord>> signalmap, List<BlockRecord> sortedSignatures, int chunkSize, long length, OutputStream sqlDump) throws IOException {
    long bytesDumped = 0;
    // 8 bytes, last modified timestamp
    os.write(ByteCodec.longToBytes(timeStamp));

    List positionMap = mapByPosition(sortedSignatures);

    int index;
    for (index = 0; index < positionMap.size(); index++) {

      int requiredPosition = index;
      int currentValue = (Integer) positionMap.get(requiredPosition);

      if (currentValue >= 0) {
        if (sortedSignatures.get(currentValue).isMatched()) {

          long bytesToCopy = sortedSignatures.get(currentValue).rollingSum;

          bytesDumped += writeCommand(srcFile, os, sortedSignatures.get(currentValue).blockIndex, sortedSignatures.get(currentValue).blockIndex,
              TYPE_COPY_ALT, bytesToCopy, sqlDump, requiredPosition);

        } else {
          if (sortedSignatures.get(currentValue).matched) {

            if (sortedSignatures.get(currentValue).matchState >= 0) {
              int destinationIndex = currentValue;
              long bytesToCopy = sortedSignatures.get(currentValue).rollingSum;

              bytesDumped += writeCommand(srcFile, os, sortedSignatures.get(currentValue).blockIndex, destinationIndex,
                  TYPE_COPY_ALT, bytesToCopy, sqlDump, requiredPosition);
            } else {
              PerfLog.logAt(30000, this, StringDecoder.decode(""));
            }
          } else {
            // Move to the bytes that precede the matched block
            srcFile.seek(sortedSignatures.get(currentValue).fileOffset - sortedSignatures.get(currentValue).rollingSum);
            long bytesToCopy = sortedSignatures.get(currentValue).rollingSum;

            bytesDumped += writeCommand(srcFile, os, sortedSignatures.get(currentValue).blockIndex, currentValue,
                TYPE_COPY_ALT, bytesToCopy, sqlDump, requiredPosition);
          }
        }
      }
    }

    // Command to copy until the end of the file
    long tailStartAt = computeOffset(positionMap, sortedSignatures);
    if (tailStartAt == -1) {
      tailStartAt = 0;
    }

    if (tailStartAt < length) {
      long bytesRemaining = length - tailStartAt;
      srcFile.seek(tailStartAt);
      bytesDumped += writeCommand(srcFile, os, sortedSignatures.size(), -1, TYPE_TAIL, bytesRemaining, sqlDump, index);
    }
    return bytesDumped;
  }

  /**
   * Writes one command header followed by <code>size</code> bytes of the source file.
   *
   * @return number of header bytes plus <code>size</code>
   */
  private long writeCommand(RandomAccessFile srcFile, OutputStream os, int index, int destinationIndex, int type, long size,
                            OutputStream recordsDump, int position) throws IOException {
    long headerBytes = 0;
    os.write(ByteCodec.intToBytes(index));
    headerBytes += 4;
    os.write(ByteCodec.intToBytes(destinationIndex));
    headerBytes += 4;
    os.write(ByteCodec.intToBytes(type));
    headerBytes += 4;
    os.write(ByteCodec.longToBytes(size));
    headerBytes += 8;

    if (recordsDump != null) {
      recordsDump.write((StringDecoder.decode("") + (position + 1)
          + StringDecoder.decode("") + (index + 1)
          + StringDecoder.decode("") + (destinationIndex + 1)
          + StringDecoder.decode("") + typeName(type)
          + StringDecoder.decode("") + size + "\r\n").getBytes());
    }

    int maxBytes = 4096;
    byte[] copyBytes = new byte[4096];
    long copied = 0;
    while (true) {
      int bytes;
      if (copied + maxBytes < size) {
        bytes = maxBytes;
      } else {
        bytes = (int) (size - copied);
      }

      if (bytes == 0) {
        break;
      }

      if (bytes < 0) {
        PerfLog.logAt(30000, this, StringDecoder.decode("") + copied + StringDecoder.decode("") + bytes);
      }

      int bytesRead = srcFile.read(copyBytes, 0, bytes);
      if (bytesRead == -1) {
        break;
      }

      os.write(copyBytes, 0, bytesRead);
      copied += bytesRead;
    }

    if (copied != size) {
      PerfLog.logAt(30000, this, StringDecoder.decode("") + size + StringDecoder.decode("") + copied);
    }
    return headerBytes + size;
  }

  private String typeName(int code) {
    if (code == TYPE_COPY) {
      return StringDecoder.decode("");
    } else if (code == TYPE_COPY_ALT) {
      return StringDecoder.decode("");
    } else if (code == TYPE_TAIL) {
      return StringDecoder.decode("");
    } else if (code == 4) {
      return StringDecoder.decode("");
    } else {
      return EMPTY;
    }
  }

  /**
   * Method maps the records by its corresponding position
   *
   * @param valid
   * @return
   */
  private List<Integer> mapByPosition(List<BlockRecord> valid) {
    List positionMap = new ArrayList<Integer>(valid.size());

    for (int i = 0; i < valid.size(); i++) {
      positionMap.add(-1);
    }

    for (int i = 0; i < valid.size(); i++) {
      int pos = valid.get(i).matchState;
      int index = valid.get(i).blockIndex;
      if (valid.get(i).matchState < positionMap.size()) {

        if (valid.get(i).matchState >= 0) {
          positionMap.set(valid.get(i).matchState, valid.get(i).blockIndex);
        }

        // Collision detected
        if (pos >= 0 && (Integer) positionMap.get(pos) != index) {
          PerfLog.logAt(30000, this, StringDecoder.decode(""));
        }
      } else {
        // The position lies beyond the map, so the map grows up to it
        int increaseBy = (valid.get(i).matchState - positionMap.size()) + 1;
        for (int x = 0; x < increaseBy; x++) {
          if (positionMap.size() == valid.get(i).matchState) {
            positionMap.add(new Integer(valid.get(i).blockIndex));
          } else {
            positionMap.add(new Integer(-1));
          }
        }
        PerfLog.logAt(10000, EMPTY, StringDecoder.decode("") + valid.get(i).matchState + StringDecoder.decode("") + valid.size());
      }
    }

    return positionMap;
  }

  private long computeOffset(List<Integer> positionMap, List<BlockRecord> sortedSignatures) {
    for (int i = positionMap.size() - 1; i >= 0; i--) {
      if ((Integer) positionMap.get(i) >= 0) {
        if ((Integer) positionMap.get(i) < sortedSignatures.size()) {

          if (sortedSignatures.get((Integer) positionMap.get(i)).fileOffset >= 0) {

            long val = sortedSignatures.get((Integer) positionMap.get(i)).fileOffset
                    + sortedSignatures.get((Integer) positionMap.get(i)).length;
            return val;
          }
        } else {
          PerfLog.logAt(30000, this, StringDecoder.decode(""));
        }
      }
    }

    return -1;

  }

  /**
   * Method to filter the records. {@link #FILTER_MARKED} keeps records without prefix, {@link #FILTER_UNMARKED}
   * keeps the others and {@link #FILTER_ALL} keeps all of them.
   *
   * @param valid
   * @param type
   * @return
   */
  public List<BlockRecord> filterRecords(Map<Integer, List<BlockRecord>> valid, byte type) {
    // Get the individual lists first

    Collection<List<BlockRecord>> values = valid.values();
    Iterator<List<BlockRecord>> valuesIterator = values.iterator();

    List<BlockRecord> flat = new ArrayList<BlockRecord>(100);

    while (valuesIterator.hasNext()) {
      List<BlockRecord> records = valuesIterator.next();
      for (int j = 0; j < records.size(); j++) {
        if (type == FILTER_ALL) {
          flat.add(records.get(j));
        } else if (type == FILTER_MARKED) {
          if (records.get(j).matched) {
            flat.add(records.get(j));
          }
        } else if (type == FILTER_UNMARKED) {
          if (!records.get(j).matched) {
            flat.add(records.get(j));
          }
        }
      }
    }

    Collections.sort(flat);
    return flat;
  }

  public int countRecords(int digest, Map<Integer, List<BlockRecord>> valid) {
    List<BlockRecord> records = valid.get(new Integer(digest));
    if (records == null) {
      return 0;
    }

    return records.size();
  }

  /**
   * Method to check if any of the records is unfilled
   *
   * @param records
   * @return
   */
  private boolean anyUnfilled(List<BlockRecord> records) {
    for (int i = 0; i < records.size(); i++) {
      if (records.get(i).length == 0) {
        return true;
      }
    }
    return false;
  }

  public void finishRecords(Map<Integer, List<BlockRecord>> valid) {

    Collection<List<BlockRecord>> values = valid.values();
    Iterator<List<BlockRecord>> valuesIterator = values.iterator();

    while (valuesIterator.hasNext()) {
      List<BlockRecord> records = valuesIterator.next();
      for (int j = 0; j < records.size(); j++) {
        BlockRecord blockRecord = records.get(j);
        blockRecord.reset();
      }
    }
  }

  /**
   * Saves all the records, in a database like format. In the output there will be one record per line. The fields
   * of the record are:
   *
   * <pre>
   * index position prefixBytes offset
   * </pre>
   *
   * @param mappedSignatures
   * @param file
   */
  public void saveRecords(Map<Integer, List<BlockRecord>> mappedSignatures, File file) throws IOException {
    List<BlockRecord> filtered = filterRecords(mappedSignatures, FILTER_ALL); // This sorts the records automatically

    FileOutputStream fos = new FileOutputStream(file);
    BufferedOutputStream os = new BufferedOutputStream(fos);

    String sqlCommand;
    String crlf = "\r\n";
    byte[] bytes = crlf.getBytes();
    for (int index = 0; index < filtered.size(); index++) {
      sqlCommand = StringDecoder.decode("") + filtered.get(index).blockIndex + StringDecoder.decode("") + filtered.get(index).matchState + StringDecoder.decode("") + filtered.get(index).rollingSum + StringDecoder.decode("") + filtered.get(index).fileOffset + (filtered.get(index).matched ? EMPTY : StringDecoder.decode(""));
      os.write(sqlCommand.getBytes());
      os.write(bytes); // Carriage return
    }
    os.close();

  }

  public long readLong(InputStream is) throws ErrorCodeException, IOException {
    byte[] bytes = new byte[8];

    for (int i = 0; i < bytes.length; i++) {
      int val = is.read();
      if (val == -1) {
        throw new ErrorCodeException(StringDecoder.decode(""));
      }
      bytes[i] = (byte) val;
    }

    return ByteCodec.bytesToLong(bytes);
  }

  /**
   * Reads the signatures written by {@link #writeSignatures(OutputStream, File, int)}
   *
   * @param is
   * @return signatures, or null if they cannot be read
   */
  public BlockSignature[] readSignatures(InputStream is) {
    int i = 0;
    int blockCount = 0;
    try {
      blockCount = readInt(is);
      if (blockCount < 0) {
        throw new ErrorCodeException("Invalid block count " + blockCount);
      }

      // The list grows with the signatures actually present in the stream
      final List<BlockSignature> signatures = new ArrayList<BlockSignature>();

      byte[] digestBytes = new byte[16];
      for (int index = 0; index < blockCount; index++) {
        BlockSignature signature = new BlockSignature();
        signature.index = readInt(is);

        for (int j = 0; j < digestBytes.length; j++) {
          int val = is.read();

          if (val == -1) {
            throw new ErrorCodeException(StringDecoder.decode(""));
          }

          digestBytes[j] = (byte) val;
        }
        i++;
        signature.setDigest(digestBytes);
        signatures.add(signature);
      }

      return signatures.toArray(new BlockSignature[signatures.size()]);
    } catch (ErrorCodeException ece) {
      PerfLog.logAt(40000, this, StringDecoder.decode("") + i + StringDecoder.decode("") + blockCount + StringDecoder.decode("") + ece.getMessage(), ece);
    } catch (IOException ioe) {
      PerfLog.logAt(40000, this, StringDecoder.decode("") + i + StringDecoder.decode("") + blockCount + StringDecoder.decode("") + ioe.getMessage(), ioe);
    }
    return null;
  }

  /**
   * Utility method to dump the contents of a delta file
   *
   * @param file
   */
  public String dumpBlocks(File file, boolean debug) {
    StringBuffer dump = new StringBuffer();
    String crln = "\r\n";
    try {
      FileInputStream fis = new FileInputStream(file);
      BufferedInputStream is = new BufferedInputStream(fis);

      // Get the last modified stamp
      long stamp = readLong(is);

      // Print the blocks
      if (debug) {
        dump.append(StringDecoder.decode("") + stamp).append(crln);
      } else {
        System.out.println(StringDecoder.decode("") + stamp);
      }

      while (true) {

        // Read source block
        int commandNumber = readInt(is);
        if (commandNumber == -2000) {
          break;
        }

        // Read index
        int index = readInt(is);
        if (commandNumber == -2000) {
          break;
        }

        // Read command type
        int type = readInt(is);
        if (commandNumber == -2000) {
          break;
        }

        // Read bytes length
        long dataSize = readLong(is);

        // Skip the data
        long idx = 0;
        long dumped = 0;
        if (type == TYPE_COPY || type == TYPE_COPY_ALT || type == TYPE_TAIL) {
          while (idx < dataSize) {
            int b = (int) is.read();
            if (b == -1) {
              if (dataSize == Long.MAX_VALUE) {
                break;
              } else {
                throw new ErrorCodeException(StringDecoder.decode(""));
              }
            } else {
              dumped++;
            }
            idx++;
          }
        }

        String print = StringDecoder.decode("") + commandNumber + StringDecoder.decode("") + index + StringDecoder.decode("") + type + StringDecoder.decode("") + dataSize + EMPTY + dumped;

        if (debug) {
          dump.append(print).append(crln);
        } else {
          System.out.println(print);
        }
      }

      return dump.toString();

    } catch (Exception e) {
      e.printStackTrace();
    }
    return dump.toString();
  }

  /**
   * Picks a chunk size from the larger of the two lengths; the result is never below 1000
   *
   * @param min
   * @param max
   */
  public int pickChunkSize(long min, long max) {
    long lSize = min > max ? min : max;
    int numberOfCommands = Integer.parseInt(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
    if (lSize < numberOfCommands * 1000) {
      return 1000; // 1k is the minimum for a chunk size
    }
    return (int) (lSize / numberOfCommands);
  }

  /**
   * Scans the new file with a sliding window and records the blocks that match the signatures of the old file.
   *
   * @param source new file
   * @param signalmap records grouped by checksum
   * @param chunkSize size of each block
   * @param progress receives the progress whenever the percentage changes, may be null
   * @param maximumMatches maximum number of matches
   * @param stopAtMaximum stop once the number of matches reaches one less than the maximum
   * @param limitScan check at every megabyte whether the scan is still worth continuing
   * @return number of matched blocks
   * @throws IOException
   */
  public int scanSource(File source, Map<Integer, List<BlockRecord>> signalmap, int chunkSize, SplitCallback progress,
                        int maximumMatches, boolean stopAtMaximum, boolean limitScan) throws IOException {
    FileInputStream fis = new FileInputStream(source);
    BufferedInputStream is = new BufferedInputStream(fis);
    long lastUpdate = 0;
    if (listener != null) {
      listener.setMaxBytes(System.currentTimeMillis());
      listener.setBackupFile(source);
      listener.setBlockSize(chunkSize);
      listener.setMatchCount(maximumMatches);
    }

    // Fill the first window
    byte[] first = new byte[chunkSize];
    for (int i = 0; i < chunkSize; i++) {
      int b = is.read();
      if (b == -1) {
        fis.close();
        is.close();
        return 0;
      }
      first[i] = (byte) b;
    }

    long bytesRead = chunkSize;
    int totalBlocks = (int) (source.length() / chunkSize);
    RollingHash window;
    try {
      window = new RollingHash(chunkSize, first);
    } catch (CheckedWrapperException cwe) {
      PerfLog.logAt(1, this, cwe.getMessage(), cwe);
      is.close();
      return 0;
    }

    int matches = 0;
    Checksum checksum = new Checksum();
    checksum.write(first, 0, chunkSize);
    long position = chunkSize - 1;
    long bytesDumped = 0;
    int percent = 0;
    hasUnmatched = false;

    while (true) {
      int windowSize = window.size();
      if (windowSize == chunkSize) {
        if (progress != null) {
          int block = (int) (bytesRead / chunkSize);
          int done = block * 100 / totalBlocks;
          if (done != percent) {
            percent = done;
            progress.onProgress(totalBlocks, block, matches);
          }
        }

        if (stopAtMaximum && matches >= maximumMatches - 1) {
          PerfLog.logAt(10000, EMPTY, StringDecoder.decode("") + matches + StringDecoder.decode("") + maximumMatches);
          break;
        }

        if (findMatch(chunkSize, chunkSize, signalmap, window, checksum, position, bytesDumped)) {
          matches++;
          if (listener != null) {
            listener.setFileLength(0L);
            listener.setMinBlockSize(matches);
          }
          bytesDumped = 0;
        } else if (windowSize >= chunkSize) {
          bytesDumped++;
        }
      }

      int b = is.read();
      if (b == -1) {
        if (window.size() == 0) {
          break;
        }
        // Check the partial window left at the end of the file
        checksum.write(window.toArray(), 0, window.toArray().length);
        if (findMatch(window.size(), chunkSize, signalmap, window, checksum, position, bytesDumped)) {
          matches++;
        }
        break;
      }

      byte next = (byte) b;
      position++;
      bytesRead++;
      window.write(next);
      checksum.write(next);

      if (listener != null && lastUpdate < System.currentTimeMillis() - 5000L) {
        lastUpdate = System.currentTimeMillis();
        listener.setFileLength(bytesDumped);
        listener.setOffset(bytesRead);
      }

      if (limitScan && bytesRead % 1048576L == 0L
          && !shouldKeepScanning(maximumMatches, matches, chunkSize, bytesDumped, source)) {
        break;
      }
    }

    is.close();
    if (listener != null) {
      listener.reset();
    }
    return matches;
  }

  /**
   * Method used for computing, stores data in the matching record
   *
   * @param bytesRead size of the current window
   * @param chunkSize
   * @param signalmap
   * @param window
   * @param checksum
   * @param bytesRead1 position in the source file
   * @param bytesDumped bytes passed over since the last match
   * @return true if a record was matched
   */
  private boolean findMatch(int bytesRead, int chunkSize, Map<Integer, List<BlockRecord>> signalmap, RollingHash window, Checksum checksum, long bytesRead1, long bytesDumped) {
    int dice = checksum.size();

    // Once a zero checksum had no unfilled records, later zero checksums are skipped
    if (dice == 0 && hasUnmatched) {
      return false;
    }

    List<BlockRecord> records = signalmap.get(new Integer(dice));
    if (records != null) {

      boolean b = anyUnfilled(records);
      if (dice == 0 && !b) {
        hasUnmatched = true;
        PerfLog.logAt(20000, EMPTY, StringDecoder.decode("") + records.size());
      }
      if (b) {
        byte[] digest = DigestUtils.digestWithDefault(window.toArray());
        for (int i = 0; i < records.size(); i++) {
          if (!records.get(i).matched && records.get(i).rollingSum == 0) {
            if (arraysEqual(digest, records.get(i).digest)) {

              // Number of bytes passed over before this match was found
              records.get(i).rollingSum = bytesDumped;
              if (bytesDumped > 0) {
                records.get(i).matched = false;
              } else {
                records.get(i).matched = true;
              }

              int currerntPos;

              if (chunkSize != bytesRead) {
                currerntPos = (int) ((bytesRead1 + 1) / chunkSize);
              } else {
                currerntPos = (int) ((bytesRead1 + 1) / bytesRead) - 1;
              }

              records.get(i).matchState = currerntPos;

              long bat = bytesRead1 - bytesRead + 1; // Start of the window in the source file
              if (bat < 0) {
                bat = 0;
              }
              records.get(i).fileOffset = bat;
              records.get(i).length = bytesRead;

              if (PerfLog.isDebugEnabled2(EMPTY)) {
                PerfLog.logAt(10000, EMPTY, StringDecoder.decode("") + records.get(i).blockIndex + StringDecoder.decode("") + currerntPos + StringDecoder.decode("") + bat + StringDecoder.decode("") + bytesRead);
              }

              window.clear();
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  private boolean arraysEqual(byte[] d1, byte[] d2) {
    if (d1.length != d2.length) {
      return false;
    }

    for (int i = 0; i < d1.length; i++) {
      if (d1[i] != d2[i]) {
        return false;
      }
    }

    return true;
  }

  /**
   * Returns a sorted list of the signatures in the specified array
   *
   * @param signatures
   * @return
   */
  public List<BlockSignature> sortedSignatures(BlockSignature[] signatures) {
    List<BlockSignature> list = toList(signatures);
    Collections.sort(list, signatureOrder());
    return list;
  }

  public Map<Integer, List<BlockRecord>> groupByChecksum(BlockSignature[] signatures) {
    // Fewer keys than signatures are expected
    int factor = 100;
    int size = signatures.length < factor ? signatures.length : (signatures.length * 90) / 100; // 90 percent
    HashMap<Integer, List<BlockRecord>> signalmap = new HashMap<Integer, List<BlockRecord>>(size);
    for (int i = 0; i < signatures.length; i++) {

      // Check if the key exists in the map
      List<BlockRecord> record = signalmap.get(new Integer(signatures[i].index));
      BlockRecord rec = toRecord(signatures, i);

      if (record == null) {
        List<BlockRecord> records = new ArrayList<BlockRecord>(10);
        signalmap.put(new Integer(signatures[i].index), records);
        records.add(rec);
      } else {
        record.add(rec);
      }
    }
    return signalmap;
  }

  /**
   * Method used while we scan the source file, to know if scanning is still worth continuing.
   *
   * @param maximumMatches
   * @param macches
   * @param chunkSize
   * @param bytesDumped
   * @param source
   * @return true if should continue
   */
  private boolean shouldKeepScanning(int maximumMatches, int macches, int chunkSize, long bytesDumped, File source) {

    if (maximumMatches == 0) {
      return false;
    }

    // Files below 100MB are always scanned completely
    long destLen = source.length();
    if (destLen < 104857600L) {
      return true;
    }

    if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(EMPTY)) {
      return true;
    }

    int done = (macches * 100) / maximumMatches;

    long asj = (bytesDumped * 100) / source.length(); // make it in percent

    if (PerfLog.isDebugEnabled2(this)) {
      PerfLog.logAt(10000, EMPTY, StringDecoder.decode("") + maximumMatches + StringDecoder.decode("") + macches + StringDecoder.decode("") + chunkSize + StringDecoder.decode("") + bytesDumped + StringDecoder.decode("") + done + StringDecoder.decode("") + asj);
    }

    int x = Integer.parseInt(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
    int y = Integer.parseInt(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
    if (asj <= y && bytesDumped <= 1048576L * x) {
      if (done > 95 && bytesDumped > 1048576L * x) {
        PerfLog.logAt(20000, this, StringDecoder.decode("") + source.getName());
        return false;
      }
      return true;
    }

    PerfLog.logAt(20000, this, StringDecoder.decode("") + y + StringDecoder.decode("") + x + StringDecoder.decode("") + StringDecoder.decode("") + source.getName() + StringDecoder.decode("") + asj + StringDecoder.decode("") + bytesDumped);
    return false;
  }

  public int blockCount(long length, int chunkSize) {
    int blockCount = -1;
    if (length % chunkSize == 0) {
      blockCount = (int) (length / chunkSize);
    } else {
      blockCount = (int) (length / chunkSize) + 1;
    }
    return blockCount;
  }

  /**
   * Checks whether the matches cover exactly the given file length
   *
   * @param file
   * @param chunkSize
   * @param macthes
   * @param bytesDumped
   * @return
   */
  public boolean isWholeBlocks(long file, int chunkSize, int macthes, long bytesDumped) {
    if (((long) chunkSize * macthes) - file == 0) {
      return true;
    }
    return false;
  }

  public void setListener(ProgressListener listener) {
    this.listener = listener;
  }

  private List<BlockSignature> toList(BlockSignature[] signatures) {
    List<BlockSignature> list = new ArrayList<BlockSignature>(signatures.length);

    for (int i = 0; i < signatures.length; i++) {
      list.add(signatures[i]);
    }
    return list;
  }

  public Comparator<BlockSignature> signatureOrder() {
    return new Comparator<BlockSignature>() {
      @Override
      public int compare(BlockSignature sign0, BlockSignature sign1) {
        if (sign0.getIndex() == sign1.getIndex()) {
          return 0;
        } else if (sign0.getIndex() > sign1.getIndex()) {
          return 1;
        }
        return -1;
      }
    };
  }

  /**
   * Method is used to update the target file using the patch information. It reads the original file and writes the
   * patched result to the target file.
   *
   * @throws IOException
   */
  public void patchFile(BlockSignature[] signatures, int blockSize, File patch, File source, File target)
          throws IOException {

    FileInputStream fis = new FileInputStream(patch);
    BufferedInputStream bis = new BufferedInputStream(fis);

    RandomAccessFile raf = new RandomAccessFile(source, EMPTY);

    FileOutputStream fos = new FileOutputStream(target);
    BufferedOutputStream os = new BufferedOutputStream(fos);

    long stamp = 0;
    try {
      // Get the last modified stamp
      stamp = readLong(bis);

      // Apply all the commands
      applyPatch(signatures, blockSize, bis, raf, os, null);

    } catch (ErrorCodeException ece) {
      PerfLog.logAt(40000, this, ece.getMessage(), ece);
    }
    bis.close();
    os.close();
    fos.close();
    fis.close();
    raf.close();
    target.setLastModified(stamp);

  }

  public long applyPatch(BlockSignature signatures[], int chunkSize, InputStream is,
                         RandomAccessFile fileRead, OutputStream vos, IntListener listener1) throws ErrorCodeException, IOException {
    long bytesCopied = 0;
    int j = 0; // Number of block commands applied
    int progressCount = 1;

    while (true) {

      if (listener1 != null) {
        listener1.onProgress(progressCount);
      }
      progressCount++;

      // Read source block
      int matchedBlock = readInt(is);
      if (matchedBlock == -2000) {
        break;
      }

      // Read index
      int destinationBlock = readInt(is);
      if (matchedBlock == -2000) {
        break;
      }

      // Read command type
      int type = readInt(is);
      if (matchedBlock == -2000) {
        break;
      }

      // Read bytes length
      long dataSize = readLong(is);

      bytesCopied += 12;
      bytesCopied += dataSize;

      PerfLog.logAt(10000, EMPTY, StringDecoder.decode("") + matchedBlock + StringDecoder.decode("") + destinationBlock + StringDecoder.decode("") + type + StringDecoder.decode("") + dataSize);

      if (type == 4) {
        j++;
        continue;
      }

      // Unmatched data at the end of the file
      if (type == TYPE_TAIL) {
        copyStream(is, vos, dataSize);
        continue;
      }

      if (type == TYPE_COPY || type == TYPE_COPY_ALT) {
        // Copy N bytes from patch file
        copyStream(is, vos, dataSize);

        if (destinationBlock >= 0) {
          // Copy the block from the original file
          copyBlock(chunkSize, fileRead, vos, destinationBlock);
        }
        j++;
        continue;
      }

      // Unknown command type
      break;
    }

    vos.flush();
    return bytesCopied;
  }

  /**
   * Copies the block with the given number from the original file
   */
  private void copyBlock(int chunkSize, RandomAccessFile fileRead, OutputStream os, int block) throws IOException {
    long moveTo = (long) block * chunkSize;
    if (moveTo < 0) {
      PerfLog.logAt(30000, this, StringDecoder.decode("") + block + StringDecoder.decode("") + chunkSize);
      return;
    }
    fileRead.seek(moveTo);
    copyBytes(fileRead, os, chunkSize);
  }
}
