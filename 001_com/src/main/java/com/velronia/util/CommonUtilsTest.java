/*
 * Runs JUnit 3 checks on the static helpers of FileUtils and on a few neighbours: HTML attribute
 * escaping, email validation, hashing, byte decoding and the FileOperations implementations. JUnit
 * 3 finds each public void method whose name starts with test and runs it on its own, calling
 * setUp before it and tearDown after it. Most tests pass a literal input to one helper and compare
 * the result with an expected literal. Some tests only print results, and several create files and
 * directories under relative paths, deleting some of them again. The two private verify helpers
 * take a FileOperations, so one sequence of copy and truncate checks can run against whichever
 * implementation a caller passes in.
 */
package com.velronia.util;

import com.velronia.commons.app.ArbitraryFile;
import com.calnodor.TextEscaper;
import com.velronia.errors.AppException;
import com.velronia.files.DefaultFileOperations;
import com.velronia.files.FileInfoTool;
import com.velronia.files.FileOperations;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.zip.ZipStreams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import junit.framework.TestCase;

public class CommonUtilsTest extends TestCase {

  /**
   * Checks overlay, which places the replacement into text using the bounds 8 and 10, and then
   * four replaceText calls, all with both boolean flags set to true. Each source and expected pair
   * is reassigned before its assertion, so the cases share nothing.
   */
  public void testRoundTripStrings() {
    String text = unnamed.L.m("");
    String replacement = unnamed.L.m("");
    assertEquals(unnamed.L.m(""), FileUtils.overlay(text, 8, 10, replacement));
    String source = unnamed.L.m("");
    String expected = unnamed.L.m("");
    assertEquals(FileUtils.replaceText(source, unnamed.L.m(""), unnamed.L.m(""), true, true), expected);
    source = unnamed.L.m("");
    expected = unnamed.L.m("");
    assertEquals(FileUtils.replaceText(source, unnamed.L.m(""), unnamed.L.m(""), true, true), expected);
    source = unnamed.L.m("");
    expected = unnamed.L.m("");
    assertEquals(FileUtils.replaceText(source, unnamed.L.m(""), unnamed.L.m(""), true, true), expected);
    source = unnamed.L.m("");
    expected = unnamed.L.m("");
    assertEquals(FileUtils.replaceText(source, unnamed.L.m(""), unnamed.L.m(""), true, true), expected);
  }

  /**
   * The part counts follow from ceiling division. 512 characters in pieces of 80 give six full
   * pieces (480) plus 32 left over, so 7 parts. 256 in pieces of 255 give 255 and 1. 300 give 255
   * and 45. A text of 30 or of exactly 255 fits in a single part.
   */
  public void testSplitByLength() {
    String text = FileUtils.randomString(512);
    String[] parts = FileUtils.splitByLength(text, 80);
    assertEquals(7, parts.length);
    assertEquals(80, parts[0].length());
    text = FileUtils.randomString(255);
    parts = FileUtils.splitByLength(text, 255);
    assertEquals(1, parts.length);
    assertEquals(255, parts[0].length());
    text = FileUtils.randomString(256);
    parts = FileUtils.splitByLength(text, 255);
    assertEquals(2, parts.length);
    assertEquals(255, parts[0].length());
    assertEquals(1, parts[1].length());
    text = FileUtils.randomString(300);
    parts = FileUtils.splitByLength(text, 255);
    assertEquals(2, parts.length);
    assertEquals(255, parts[0].length());
    assertEquals(45, parts[1].length());
    text = FileUtils.randomString(30);
    parts = FileUtils.splitByLength(text, 255);
    assertEquals(1, parts.length);
    assertEquals(30, parts[0].length());
    // No assertion here: the call only has to return without throwing.
    FileUtils.splitByLength(unnamed.L.m(""), 80);
  }

  /**
   * Ten draws lower the chance that a rare non-alphanumeric output goes unnoticed. Each
   * randomAlphanumeric result is fed straight into isAlphanumeric.
   */
  public void testRandomStrings() {
    for (int count = 0; count < 10; count++)
      assertTrue(FileUtils.isAlphanumeric(FileUtils.randomAlphanumeric()));
  }

  public void testTemplateReplace() {
    // the condition is always true, so the rest of this test is disabled
    if (System.currentTimeMillis() > 0)
           return;

    // Raw Map, so the keys and values are plain Objects as far as expandTemplate's signature
    // allows. The first key is the empty string.
    Map values = new HashMap<>();
    values.put("", unnamed.L.m(""));
    values.put(unnamed.L.m(""), unnamed.L.m(""));
    values.put(unnamed.L.m(""), unnamed.L.m(""));
    values.put(unnamed.L.m(""), unnamed.L.m(""));
    values.put(unnamed.L.m(""), unnamed.L.m(""));
    // Any failure from expandTemplate is only printed, so even when this code runs it cannot fail
    // the test.
    try {
      String expanded = FileUtils.expandTemplate(unnamed.L.m(""), values);
      System.out.println(expanded);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The second call pairs an empty first argument with a literal and expects false. The other
   * three expect a match.
   */
  public void testBooleanChecks () {
    assertTrue(FileUtils.matchesPrefix(unnamed.L.m(""), unnamed.L.m("")));
    assertFalse(FileUtils.matchesPrefix("", unnamed.L.m("")));
    assertTrue(FileUtils.matchesPrefix(unnamed.L.m(""), unnamed.L.m("")));
    assertTrue(FileUtils.matchesPrefix(unnamed.L.m(""), unnamed.L.m("")));
  }

  /**
   * Has no assertions: it only prints a random int and two timestamps derived from 0, each printed
   * both formatted and raw, so it fails only if one of these calls throws.
   */
  public void testNumberConversions () {
    int rand = FileUtils.randomInt();
    System.out.println(new StringBuilder(unnamed.L.m("")).append(rand).toString());
    long timestamp = FileUtils.timestampOf(0);
    System.out.println(new StringBuilder().append(FileUtils.formatTimestamp(timestamp)).append(unnamed.L.m("")).append(timestamp).toString());
    timestamp = FileUtils.adjustedTimestamp(0, true);
    System.out.println(new StringBuilder().append(FileUtils.formatTimestamp(timestamp)).append(unnamed.L.m("")).append(timestamp).toString());
  }

  /**
   * The test requires the marker at an index greater than 0, so a marker found only at position 0
   * counts as a failure, just like one that is absent.
   */
  public void testSubstringIndex () {
    String escaped = TextEscaper.escapeHtmlAttribute(unnamed.L.m(""));
    String marker = unnamed.L.m("");
    System.out.println(escaped);
    assertTrue(escaped.indexOf(marker) > 0);
  }

  /**
   * Each case needs decodeUrl(encodeUrl(text)) to give back exactly the original text. An
   * AppException from any case fails the test through the outer catch.
   */
  public void testUrlRoundTrip () {
    String text = unnamed.L.m("");
    try {
      assertEquals(text, FileUtils.decodeUrl(FileUtils.encodeUrl(text)));
      text = unnamed.L.m("");
      assertEquals(text, FileUtils.decodeUrl(FileUtils.encodeUrl(text)));
      text = unnamed.L.m("");
      assertEquals(text, FileUtils.decodeUrl(FileUtils.encodeUrl(text)));
      text = unnamed.L.m("");
      assertEquals(text, FileUtils.decodeUrl(FileUtils.encodeUrl(text)));
      text = unnamed.L.m("");
      assertEquals(text, FileUtils.decodeUrl(FileUtils.encodeUrl(text)));
      text = unnamed.L.m("");
      assertEquals(text, FileUtils.decodeUrl(FileUtils.encodeUrl(text)));
      text = unnamed.L.m("");
      assertEquals(text, FileUtils.decodeUrl(FileUtils.encodeUrl(text)));
      // Every line produced by splitLines gets the same round-trip check. Exceptions other than
      // the assertion error thrown by assertEquals are caught here and only printed, so they do
      // not fail the test.
      try {
        List lines = java.util.Arrays.asList(FileUtils.splitLines(unnamed.L.m("")));
        for (Object item : lines) {
          String line = (String) item;
          assertEquals(line, FileUtils.decodeUrl(FileUtils.encodeUrl(line)));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (AppException e) {
      fail(e.getMessage());
    }
  }

  /**
   * The calendar keeps whatever milliseconds getInstance gave it, because set only touches year
   * through second. All four timestamps share that millisecond value, so the equality checks need
   * addMonth to carry it through unchanged.
   */
  public void testDateAddition () {
    Calendar calendar = Calendar.getInstance();
    calendar.set(2020, Calendar.FEBRUARY, 15, 13, 0, 0);
    long february = calendar.getTimeInMillis();

    calendar.set(2020, Calendar.MARCH, 15, 13, 0, 0);
    long march = calendar.getTimeInMillis();

    // February 15 13:00 plus one month must equal March 15 13:00, and the next step must reach
    // April 15.
    assertEquals(march, FileUtils.addMonth(february));
    long start = march;

    calendar.set(2020, Calendar.APRIL, 15, 13, 0, 0);
    assertEquals(calendar.getTimeInMillis(), FileUtils.addMonth(start));
    // month 12 rolls over to January of the next year
    calendar.set(2020, 12, 15, 13, 0, 0);
    // Under the default lenient calendar this instant is January 15 2021 13:00, and addMonth must
    // then reach February 15 2021.
    long january = calendar.getTimeInMillis();

    calendar.set(2021, Calendar.FEBRUARY, 15, 13, 0, 0);
    assertEquals(calendar.getTimeInMillis(), FileUtils.addMonth(january));
  }

  /**
   * Only delegates to TestCase, which JUnit calls after every test method.
   */
  @Override
  protected void tearDown() throws Exception {
    super.tearDown();
  }

  public void testTimeIsPositive () {
    // Converting the current time to epoch seconds must give a positive number.
    assertTrue(FileUtils.epochSeconds(System.currentTimeMillis()) > 0);
  }

  /**
   * Prints the formatted offset for hours 0, 1, -1, 5, -5, 12 and -12, covering zero, both signs
   * and both twelve-hour extremes. It has no assertions, so a wrong format is visible only in the
   * output.
   */
  public void testHourOffsetConversion () {
    int hours = 0;
    long offset = FileUtils.hourOffset(hours);
    System.out.println(new StringBuilder(unnamed.L.m("")).append(FileUtils.formatOffset(offset)).toString());
    hours = 1;
    offset = FileUtils.hourOffset(hours);
    System.out.println(new StringBuilder(unnamed.L.m("")).append(FileUtils.formatOffset(offset)).toString());
    hours = -1;
    offset = FileUtils.hourOffset(hours);
    System.out.println(new StringBuilder(unnamed.L.m("")).append(FileUtils.formatOffset(offset)).toString());
    hours = 5;
    offset = FileUtils.hourOffset(hours);
    System.out.println(new StringBuilder(unnamed.L.m("")).append(FileUtils.formatOffset(offset)).toString());
    hours = -5;
    offset = FileUtils.hourOffset(hours);
    System.out.println(new StringBuilder(unnamed.L.m("")).append(FileUtils.formatOffset(offset)).toString());
    hours = 12;
    offset = FileUtils.hourOffset(hours);
    System.out.println(new StringBuilder(unnamed.L.m("")).append(FileUtils.formatOffset(offset)).toString());
    hours = -12;
    offset = FileUtils.hourOffset(hours);
    System.out.println(new StringBuilder(unnamed.L.m("")).append(FileUtils.formatOffset(offset)).toString());
  }

  /**
   * The stale copy and moved files are deleted first, so the length checks reflect only this run.
   * The source is copied with the given implementation, and then the copy is moved with its third
   * argument true. The return value of moveFile is compared with a fixed literal, and the moved
   * file must keep the source's length.
   */
  private void verifyFileCopy (FileOperations operations) {
    File source = new File(unnamed.L.m(""));
    File copy = new File(unnamed.L.m(""));
    File moved = new File(unnamed.L.m(""));
    if (copy.exists()) copy.delete();
    if (moved.exists()) moved.delete();
    operations.copyContents(source, copy);
    assertEquals(source.length(), copy.length());
    assertEquals(unnamed.L.m(""), operations.moveFile(copy, moved, true));
    assertEquals(source.length(), moved.length());
    copy.delete();
    moved.delete();
  }

  /**
   * The first assertions require exactly three elements in a fixed order, which toArray keeps from
   * the returned collection.
   */
  public void testSplitStrings () {
    String[] parts = FileUtils.splitByComma(unnamed.L.m("")).toArray(new String[0]);
    assertEquals(3, parts.length);
    assertEquals(unnamed.L.m(""), parts[0]);
    assertEquals(unnamed.L.m(""), parts[1]);
    assertEquals(unnamed.L.m(""), parts[2]);
    // A null input must give an empty collection rather than null, or size() would throw.
    assertEquals(0, FileUtils.splitByComma(null).size());
  }

  /**
   * Builds a source of the given size, copies it twice (first with FileUtils.copyFileFast, checked
   * by length and hash, then with the passed implementation) and then checks truncateFile on
   * several inputs. Both paths are deleted first, so leftovers from an earlier run cannot skew the
   * lengths.
   */
  private void verifyFileTruncation (FileOperations operations, int size) {
    File source = new File(unnamed.L.m(""));
    File target = new File(unnamed.L.m(""));
    source.delete();
    target.delete();
    // Any exception while creating, copying or hashing fails the test at once.
    try {
      ArbitraryFile.createFileFast(source, size);
      FileUtils.copyFileFast(source, target);
      assertEquals(source.length(), target.length());
      assertEquals(HashUtil.hashFile(source), HashUtil.hashFile(target));
    } catch (Exception e) {
      fail(e.getMessage());
    }
    target.delete();
    operations.copyContents(source, target);
    assertEquals(source.length(), target.length());
    target.delete();
    try {
      File textFile = new File(unnamed.L.m(""));
      FileUtils.writeText(textFile, unnamed.L.m(""));
      // truncateFile writes the first length bytes of textFile into target. The test expects
      // target to end up exactly 5 bytes shorter than textFile.
      FileUtils.truncateFile(textFile, target, textFile.length() - 5);
      assertEquals(textFile.length() - 5, target.length());
      textFile.delete();
      // Each cut runs only when the source is longer than the amount removed, which keeps the
      // requested length positive. The larger cuts are skipped for small sources such as those
      // made with sizes 2 and 20.
      if (source.length() > 50) {
        FileUtils.truncateFile(source, target, source.length() - 50);
        assertEquals(source.length() - 50, target.length());
      }
      if (source.length() > 5000) {
        FileUtils.truncateFile(source, target, source.length() - 5000);
        assertEquals(source.length() - 5000, target.length());
      }
      if (source.length() > 500500) {
        FileUtils.truncateFile(source, target, source.length() - 500500);
        assertEquals(source.length() - 500500, target.length());
      }
      if (source.length() > 50000500) {
        FileUtils.truncateFile(source, target, source.length() - 50000500);
        assertEquals(source.length() - 50000500, target.length());
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    target.delete();
    source.delete();
  }

  public void testLocaleFormatting () {
    // Locale.setDefault changes the default for the whole JVM and is not restored. Any
    // locale-dependent formatting that runs later in the same JVM, inside or outside these tests,
    // sees this locale.
    Locale.setDefault(new Locale("", unnamed.L.m("")));
    // The expected string is what formatCoordinate gives for 45.523212 under the locale just set.
    assertEquals(unnamed.L.m(""), FileUtils.formatCoordinate(45.523212));
  }

  /**
   * The second argument is true in every case except the last. The third case shows that an empty
   * string with true must count as a match.
   */
  public void testPredicateMatches () {
    assertTrue(FileUtils.matchesAny(unnamed.L.m(""), true));
    assertTrue(FileUtils.matchesAny(unnamed.L.m(""), true));
    assertTrue(FileUtils.matchesAny("", true));
    assertFalse(FileUtils.matchesAny(unnamed.L.m(""), true));
    assertFalse(FileUtils.matchesAny(unnamed.L.m(""), false));
  }

  /**
   * Each case pairs an input with its expected result. Only the first boolean differs between
   * cases, and the second one is true throughout.
   */
  public void testPrefixSuffixTrim () {
    assertEquals(unnamed.L.m(""), FileUtils.trimAffixes(unnamed.L.m(""), false, true));
    assertEquals(unnamed.L.m(""), FileUtils.trimAffixes(unnamed.L.m(""), true, true));
    assertEquals(unnamed.L.m(""), FileUtils.trimAffixes(unnamed.L.m(""), false, true));
    assertEquals(unnamed.L.m(""), FileUtils.trimAffixes(unnamed.L.m(""), false, true));
    assertEquals(unnamed.L.m(""), FileUtils.trimAffixes(unnamed.L.m(""), true, true));
    assertEquals(unnamed.L.m(""), FileUtils.trimAffixes(unnamed.L.m(""), true, true));
    assertEquals(unnamed.L.m(""), FileUtils.trimAffixes(unnamed.L.m(""), false, true));
    assertEquals(unnamed.L.m(""), FileUtils.trimAffixes(unnamed.L.m(""), false, true));
    assertEquals(unnamed.L.m(""), FileUtils.trimAffixes(unnamed.L.m(""), false, true));
    assertEquals(unnamed.L.m(""), FileUtils.trimAffixes(unnamed.L.m(""), true, true));
    assertEquals(unnamed.L.m(""), FileUtils.trimAffixes(unnamed.L.m(""), false, true));
    assertEquals(unnamed.L.m(""), FileUtils.trimAffixes(unnamed.L.m(""), true, true));
    assertEquals(unnamed.L.m(""), FileUtils.trimAffixes(unnamed.L.m(""), false, true));
    assertEquals(unnamed.L.m(""), FileUtils.trimAffixes(unnamed.L.m(""), true, true));
  }

  /**
   * Builds five nested directories and writes a file in the deepest one. ancestorAt counts upward
   * from the file: 0 must give the file's own directory, 1 its parent, and 20 (more levels than
   * the path has) must give null. The directories are left on disk afterwards.
   */
  public void testDirectoryCreation () {
    File root = new File(unnamed.L.m(""));
    File level1 = new File(root, unnamed.L.m(""));
    File level2 = new File(level1, unnamed.L.m(""));
    File parent = new File(level2, unnamed.L.m(""));
    File folder = new File(parent, unnamed.L.m(""));
    if (!folder.exists()) folder.mkdirs();
    File textFile = new File(folder, unnamed.L.m(""));
    FileUtils.writeText(textFile, unnamed.L.m(""));
    File ancestor = FileUtils.ancestorAt(textFile, 0);
    assertNotNull(ancestor);
    assertEquals(ancestor.getAbsolutePath(), folder.getAbsolutePath());
    ancestor = FileUtils.ancestorAt(textFile, 1);
    assertNotNull(ancestor);
    assertEquals(ancestor.getAbsolutePath(), parent.getAbsolutePath());
    ancestor = FileUtils.ancestorAt(textFile, 20);
    assertNull(ancestor);
  }

  /**
   * With 100 draws from 0 to 1, both values must appear, which the assertions can only satisfy if
   * the upper bound is inclusive.
   */
  public void testRandomDistribution () {
    int zeros = 0, ones = 0;
    for (int count = 0; count < 100; count++) {
      int value = FileUtils.randomBetween(0, 1);
      if (value == 0) zeros++;
      if (value == 1) ones++;
    }
    assertTrue(ones > 0);
    assertTrue(zeros > 0);
    int lows = 0, highs = 0, middles = 0;
    // With 1000 draws from 0 to 10, the checks require both ends and at least one value strictly
    // between them.
    for (int count = 0; count < 1000; count++) {
      int value = FileUtils.randomBetween(0, 10);
      if (value == 0) lows++;
      else if (value == 10) highs++;
      else middles++;
    }
    assertTrue(highs > 0);
    assertTrue(lows > 0);
    assertTrue(middles > 0);
  }

  /**
   * null and the empty string must both count as 0 rather than throw. The other cases compare
   * fixed inputs with their expected counts.
   */
  public void testCountCharacters () {
    assertEquals(7, FileUtils.countChars(unnamed.L.m("")));
    assertEquals(0, FileUtils.countChars(null));
    assertEquals(0, FileUtils.countChars(""));
    assertEquals(0, FileUtils.countChars(unnamed.L.m("")));
    assertEquals(4, FileUtils.countChars(unnamed.L.m("")));
    assertEquals(8, FileUtils.countChars(unnamed.L.m("")));
    assertEquals(7, FileUtils.countChars(unnamed.L.m("")));
    assertEquals(0, FileUtils.countChars(unnamed.L.m("")));
  }

  /**
   * Of four addresses only the second is expected to be valid.
   */
  public void testEmailValidation () {
    assertFalse(EmailValidator.isValidEmail(unnamed.L.m("")));
    assertTrue(EmailValidator.isValidEmail(unnamed.L.m("")));
    assertFalse(EmailValidator.isValidEmail(unnamed.L.m("")));
    assertFalse(EmailValidator.isValidEmail(unnamed.L.m("")));
  }

  /**
   * Converting the text to base 16 and back with the same radix must give back the original
   * string.
   */
  public void testPadding () {
    String text = unnamed.L.m("");
    assertEquals(text, FileUtils.fromRadix(FileUtils.toRadix(text, 16), 16));
  }

  /**
   * normalizeUrl must map the first URL to the expected form, and the partial URL must not
   * normalize to the given literal. Any exception fails the test.
   */
  public void testUrlEncoding () {
    String url = unnamed.L.m("");
    String expected = unnamed.L.m("");
    try {
      assertEquals(expected, FileUtils.normalizeUrl(url));
      String partial = unnamed.L.m("");
      assertFalse(unnamed.L.m("").equals(FileUtils.normalizeUrl(partial)));
    } catch (Exception e) {
      fail(e.getMessage());
    }
  }

  /**
   * With flags false, true the text must collapse to the expected literal. With flags true, false
   * the result must keep the input's length, so that mode must not remove characters.
   */
  public void testTrimming () {
    String text = unnamed.L.m("");
    assertEquals(unnamed.L.m(""), FileUtils.stripWhitespace(text, false, true));
    String expected = unnamed.L.m("");
    String stripped;
    assertTrue((stripped = FileUtils.stripWhitespace(text, true, false)).length() == text.length());
    assertEquals(expected, stripped);
  }

  /**
   * Covers the null rules: a null text or a null second argument must give null rather than throw.
   * Some non-null literal inputs are also expected to give null, while two are expected to give an
   * empty string.
   */
  public void testReplaceAll () {
    String result = FileUtils.replaceAll(unnamed.L.m(""), unnamed.L.m(""), false);
    assertEquals(unnamed.L.m(""), result);
    result = FileUtils.replaceAll(unnamed.L.m(""), unnamed.L.m(""), true);
    unnamed.L.m("");
    assertNull(result);
    result = FileUtils.replaceAll(null, unnamed.L.m(""), true);
    unnamed.L.m("");
    assertNull(result);
    result = FileUtils.replaceAll(unnamed.L.m(""), null, true);
    unnamed.L.m("");
    assertNull(result);
    result = FileUtils.replaceAll(unnamed.L.m(""), unnamed.L.m(""), false);
    unnamed.L.m("");
    assertNull(result);
    assertEquals("", FileUtils.replaceAll(unnamed.L.m(""), unnamed.L.m(""), false));
    assertEquals("", FileUtils.replaceAll(unnamed.L.m(""), unnamed.L.m(""), true));
    result = FileUtils.replaceAll(unnamed.L.m(""), unnamed.L.m(""), false);
    assertEquals(unnamed.L.m(""), result);
    result = FileUtils.replaceAll(unnamed.L.m(""), unnamed.L.m(""), false);
    assertEquals(unnamed.L.m(""), result);
  }

  /**
   * newToken must give 10 characters for this argument.
   */
  public void testRandomStringLength () {
    assertEquals(10, FileUtils.newToken(unnamed.L.m("")).length());
  }

  /**
   * With the flag false the split must give 13 items, and index 12 is the last of them.
   */
  public void testSplitList () {
    List<String> items = FileUtils.splitStrings(unnamed.L.m(""), false);
    assertEquals(13, items.size());
    assertEquals(unnamed.L.m(""), items.get(4));
    assertEquals(unnamed.L.m(""), items.get(6));
    assertEquals(unnamed.L.m(""), items.get(12));
  }

  /**
   * The first two stripInvalid calls use mode true, and their results are never compared. Only the
   * mode false calls are asserted, and those include the empty string, which must come back empty.
   */
  public void testCaseFormatting () {
    String text = unnamed.L.m("");
    unnamed.L.m("");
    FileUtils.stripInvalid(text, true);
    text = unnamed.L.m("");
    unnamed.L.m("");
    FileUtils.stripInvalid(text, true);
    assertEquals(unnamed.L.m(""), FileUtils.stripInvalid(unnamed.L.m(""), false));
    assertEquals(unnamed.L.m(""), FileUtils.stripInvalid(unnamed.L.m(""), false));
    assertEquals(unnamed.L.m(""), FileUtils.stripInvalid(unnamed.L.m(""), false));
    assertEquals("", FileUtils.stripInvalid("", false));
    assertEquals(unnamed.L.m(""), FileUtils.stripInvalid(unnamed.L.m(""), false));
    assertEquals(unnamed.L.m(""), FileUtils.stripInvalid(unnamed.L.m(""), false));
  }

  /**
   * Reuses the nested tree from the directory test. A file inside folder and folder itself both
   * sit at depth 0 from folder. parent is 1 level up, whether either side is relative or absolute.
   * A directory that folder is not inside must give -1.
   */
  public void testRelativePaths () {
    File root = new File(unnamed.L.m(""));
    File level1 = new File(root, unnamed.L.m(""));
    File level2 = new File(level1, unnamed.L.m(""));
    File parent = new File(level2, unnamed.L.m(""));
    File folder = new File(parent, unnamed.L.m(""));
    if (!folder.exists()) folder.mkdirs();
    File textFile = new File(folder, unnamed.L.m(""));
    FileUtils.writeText(textFile, unnamed.L.m(""));
    assertEquals(0, FileUtils.relativeDepth(textFile, folder));
    assertEquals(0, FileUtils.relativeDepth(folder, folder));
    assertEquals(1, FileUtils.relativeDepth(folder, parent));
    assertEquals(1, FileUtils.relativeDepth(folder, new File(parent.getAbsolutePath())));
    assertEquals(1, FileUtils.relativeDepth(folder.getAbsoluteFile(), parent));
    assertEquals(1, FileUtils.relativeDepth(folder.getAbsoluteFile(), parent.getAbsoluteFile()));
    assertEquals(-1, FileUtils.relativeDepth(folder.getAbsoluteFile(), new File(unnamed.L.m(""))));
    File other = new File(unnamed.L.m(""));
    int depth = FileUtils.relativeDepth(other, new File(unnamed.L.m("")));
    // The expected depth depends on whether other exists on disk at run time: 1 if it exists, 2 if
    // not.
    if (other.exists()) assertEquals(1, depth);
    else assertEquals(2, depth);
  }

  /**
   * Creates two 1.0-sized files in the source directory and one pre-existing file in the target
   * directory before copying with arguments null and false. copied must match second's hash, while
   * first's hash must still differ from that of the pre-existing target file. Both trees are then
   * deleted recursively.
   */
  public void testDirectoryCopy () {
    File sourceDir = new File(unnamed.L.m(""), unnamed.L.m(""));
    File targetDir = new File(unnamed.L.m(""), unnamed.L.m(""));
    sourceDir.mkdirs();
    targetDir.mkdirs();
    try {
      File first = new File(sourceDir, unnamed.L.m(""));
      File second = new File(sourceDir, unnamed.L.m(""));
      ArbitraryFile.createFileFast(first, 1.0);
      ArbitraryFile.createFileFast(second, 1.0);
      assertTrue(first.exists());
      assertTrue(second.exists());
      File existing = new File(targetDir, unnamed.L.m(""));
      File copied = new File(targetDir, unnamed.L.m(""));
      ArbitraryFile.createFileFast(existing, 1.0);
      FileUtils.copyDirectory(sourceDir, targetDir, null, false);
      assertTrue(copied.exists());
      assertEquals(HashUtil.hashFile(second), HashUtil.hashFile(copied));
      assertFalse(HashUtil.hashFile(first).equalsIgnoreCase(HashUtil.hashFile(existing)));
      FileUtils.deleteRecursive(sourceDir);
      FileUtils.deleteRecursive(targetDir);
    } catch (Exception e) {
      fail(e.getMessage());
    }
  }

  /**
   * The first input must split into four parts and the other five into three.
   */
  public void testSplitWithLimit () {
    assertEquals(4, FileUtils.splitLimited(unnamed.L.m("")).length);
    assertEquals(3, FileUtils.splitLimited(unnamed.L.m("")).length);
    assertEquals(3, FileUtils.splitLimited(unnamed.L.m("")).length);
    assertEquals(3, FileUtils.splitLimited(unnamed.L.m("")).length);
    assertEquals(3, FileUtils.splitLimited(unnamed.L.m("")).length);
    assertEquals(3, FileUtils.splitLimited(unnamed.L.m("")).length);
  }

  /**
   * replaceChar is called with '/' each time. The last case must give an empty string.
   */
  public void testSlashReplacement () {
    String path = unnamed.L.m("");
    assertEquals(unnamed.L.m(""), FileUtils.replaceChar('/', path));
    path = unnamed.L.m("");
    assertEquals(unnamed.L.m(""), FileUtils.replaceChar('/', path));
    assertEquals("", FileUtils.replaceChar('/', unnamed.L.m("")));
  }

  /**
   * fetchWithHeaders fills the supplied headers map, which the loop then prints as name and value
   * pairs. An AppException from any fetch is only printed, so it does not fail the test.
   */
  public void testTokenMap () {
    try {
      assertTrue(! FileUtils.fetchContent(unnamed.L.m(""), 5000).isEmpty());
      assertTrue(! FileUtils.fetchContent(unnamed.L.m(""), 5000).isEmpty());
      Map headers = new HashMap<>();
      assertTrue(! FileUtils.fetchWithHeaders(unnamed.L.m(""), 5000, "", headers).isEmpty());
      for (Object key : headers.keySet()) {
        String name = (String) key;
        System.out.println(new StringBuilder(String.valueOf(name)).append(unnamed.L.m("")).append(headers.get(name)).toString());
      }
    } catch (AppException e) {
      e.printStackTrace();
    }
  }

  /**
   * The truncation checks run, with sizes 2 and 20, only when ZipStreams.isAlternateRuntime() is
   * true. Otherwise the test passes without doing anything.
   */
  public void testRunFileCopiers () {
    if (ZipStreams.isAlternateRuntime()) {
      verifyFileTruncation(FileInfoTool.createOperations(), 2);
      verifyFileTruncation(FileInfoTool.createOperations(), 20);
    }
  }

  /**
   * The separator set holds underscore and hyphen. Four inputs must match it and two must not.
   */
  public void testCharSetMatch () {
    char[] separators = {'_', '-'};
    assertTrue(FileUtils.matchesChars(unnamed.L.m(""), separators));
    assertTrue(FileUtils.matchesChars(unnamed.L.m(""), separators));
    assertTrue(FileUtils.matchesChars(unnamed.L.m(""), separators));
    assertTrue(FileUtils.matchesChars(unnamed.L.m(""), separators));
    assertFalse(FileUtils.matchesChars(unnamed.L.m(""), separators));
    assertFalse(FileUtils.matchesChars(unnamed.L.m(""), separators));
  }

  /**
   * A null input must come back as null. The first literal case must give an empty string.
   */
  public void testTitleCase () {
    assertEquals("", FileUtils.toTitleCase(unnamed.L.m("")));
    assertEquals(unnamed.L.m(""), FileUtils.toTitleCase(unnamed.L.m("")));
    assertEquals(unnamed.L.m(""), FileUtils.toTitleCase(unnamed.L.m("")));
    assertEquals(unnamed.L.m(""), FileUtils.toTitleCase(unnamed.L.m("")));
    assertEquals(unnamed.L.m(""), FileUtils.toTitleCase(unnamed.L.m("")));
    assertNull(FileUtils.toTitleCase(null));
  }

  /**
   * The hash of a literal must be a non-empty string.
   */
  public void testNonEmpty () {
    assertTrue(HashUtil.hashUtf8(unnamed.L.m("")).length() > 0);
  }

  /**
   * The decoded bytes are turned into a String with a named charset. An unsupported name throws
   * UnsupportedEncodingException, which fails the test.
   */
  public void testByteEncoding () {
    byte[] bytes = ByteEncoder.decode(unnamed.L.m("").toCharArray());
    try {
      assertEquals(unnamed.L.m(""), FileUtils.changeCase(new String(bytes, ""), false));
    } catch (UnsupportedEncodingException e) {
      fail(e.getMessage());
    }
  }

  /**
   * joinValues must give an empty string, not null, both for a null input and for one of the
   * literal inputs.
   */
  public void testJoinStrings () {
    String values = unnamed.L.m("");
    assertEquals(unnamed.L.m(""), FileUtils.joinValues(values, true));
    values = unnamed.L.m("");
    assertEquals(unnamed.L.m(""), FileUtils.joinValues(values, true));
    assertEquals("", FileUtils.joinValues(unnamed.L.m(""), true));
    values = unnamed.L.m("");
    assertEquals(unnamed.L.m(""), FileUtils.joinValues(values, true));
    assertEquals("", FileUtils.joinValues(null, true));
  }

  /**
   * Prints the current time shifted by -300 and by +300. There are no assertions.
   */
  public void testTimeFormatting () {
    System.out.println(new StringBuilder().append(FileUtils.shiftTime(System.currentTimeMillis(), -300.0F)).append(unnamed.L.m("")).toString());
    System.out.println(new StringBuilder().append(FileUtils.shiftTime(System.currentTimeMillis(), 300.0F)).append(unnamed.L.m("")).toString());
  }

  /**
   * Except for the last call, parseBoolean gets true as its default, so a false result there shows
   * the input itself was read as false. The last call uses default false. isTrueString is checked
   * once on its own.
   */
  public void testBooleanParsing () {
    assertEquals(true, FileUtils.parseBoolean(unnamed.L.m(""), true));
    assertEquals(false, FileUtils.parseBoolean(unnamed.L.m(""), true));
    assertEquals(false, FileUtils.parseBoolean(unnamed.L.m(""), true));
    assertEquals(false, FileUtils.parseBoolean(unnamed.L.m(""), true));
    assertEquals(true, FileUtils.isTrueString(unnamed.L.m("")));
    assertEquals(true, FileUtils.parseBoolean(unnamed.L.m(""), true));
    assertEquals(false, FileUtils.parseBoolean(unnamed.L.m(""), false));
  }

  /**
   * Mode true must remove every character in the checked set from the name. Running mode false on
   * that output must then give back the original name exactly, so the two modes must undo each
   * other for this input.
   */
  public void testInvalidCharsStripped () {
    String name = unnamed.L.m("");
    String sanitized = FileUtils.sanitizeFileName(name, true);
    assertEquals(-1, sanitized.indexOf('\\'));
    assertEquals(-1, sanitized.indexOf('/'));
    assertEquals(-1, sanitized.indexOf(':'));
    assertEquals(-1, sanitized.indexOf('*'));
    assertEquals(-1, sanitized.indexOf('?'));
    assertEquals(-1, sanitized.indexOf('"'));
    assertEquals(-1, sanitized.indexOf('<'));
    assertEquals(-1, sanitized.indexOf('>'));
    assertEquals(-1, sanitized.indexOf('|'));
    assertEquals(FileUtils.sanitizeFileName(sanitized, false), name);
  }

  /**
   * The first five inputs must all parse to 123 with default 0. The last three must give 10 with
   * default 10, which holds if they fall back to the default or parse to 10 themselves.
   */
  public void testIntParsing () {
    assertEquals(123, FileUtils.parseIntOrDefault(unnamed.L.m(""), 0));
    assertEquals(123, FileUtils.parseIntOrDefault(unnamed.L.m(""), 0));
    assertEquals(123, FileUtils.parseIntOrDefault(unnamed.L.m(""), 0));
    assertEquals(123, FileUtils.parseIntOrDefault(unnamed.L.m(""), 0));
    assertEquals(123, FileUtils.parseIntOrDefault(unnamed.L.m(""), 0));
    assertEquals(10, FileUtils.parseIntOrDefault(unnamed.L.m(""), 10));
    assertEquals(10, FileUtils.parseIntOrDefault(unnamed.L.m(""), 10));
    assertEquals(10, FileUtils.parseIntOrDefault(unnamed.L.m(""), 10));
  }

  /**
   * The index must be greater than 0, so a match at position 0 counts as no match. normalize(null)
   * must return a non-null value, or the indexOf call throws.
   */
  public void testContains () {
    assertTrue(FileUtils.normalize(unnamed.L.m("")).indexOf(unnamed.L.m("")) > 0);
    assertFalse(FileUtils.normalize(unnamed.L.m("")).indexOf(unnamed.L.m("")) > 0);
    assertTrue(FileUtils.normalize(unnamed.L.m("")).indexOf(unnamed.L.m("")) > 0);
    assertTrue(FileUtils.normalize(unnamed.L.m("")).indexOf(unnamed.L.m("")) > 0);
    assertFalse(FileUtils.normalize(null).indexOf(unnamed.L.m("")) > 0);
  }

  /**
   * Only delegates to TestCase, which JUnit calls before every test method.
   */
  @Override
  protected void setUp() throws Exception {
    super.setUp();
  }

  /**
   * The empty string must not count as blank here, while two literal inputs must.
   */
  public void testIsBlank () {
    assertFalse(FileUtils.isBlank(unnamed.L.m("")));
    assertFalse(FileUtils.isBlank(unnamed.L.m("")));
    assertFalse(FileUtils.isBlank(""));
    assertTrue(FileUtils.isBlank(unnamed.L.m("")));
    assertTrue(FileUtils.isBlank(unnamed.L.m("")));
  }

  /**
   * Five different inputs must all normalize to the same expected string. Three calls to
   * toKebabCase, all with true, must give the same kebab form.
   */
  public void testCaseConverting () {
    String text = unnamed.L.m("");
    String expected = unnamed.L.m("");
    assertEquals(expected, FileUtils.normalizeCase(text));
    assertEquals(expected, FileUtils.normalizeCase(unnamed.L.m("")));
    assertEquals(expected, FileUtils.normalizeCase(unnamed.L.m("")));
    assertEquals(expected, FileUtils.normalizeCase(unnamed.L.m("")));
    assertEquals(expected, FileUtils.normalizeCase(unnamed.L.m("")));
    String kebab = FileUtils.toKebabCase(unnamed.L.m(""), true);
    String expectedKebab = unnamed.L.m("");
    assertEquals(expectedKebab, kebab);
    assertEquals(expectedKebab, FileUtils.toKebabCase(unnamed.L.m(""), true));
    assertEquals(expectedKebab, FileUtils.toKebabCase(unnamed.L.m(""), true));
  }

  /**
   * The test sleeps 300 ms between taking the timestamp and calling isOlderThan with 200L. It then
   * prints the timestamp and one formatted duration of 5000000L.
   */
  public void testSystemTimestamp () {
    assertTrue(FileUtils.isValidTimestamp(FileUtils.currentTimestamp()));
    String now = FileUtils.currentTimestamp();
    FileUtils.sleep(300);
    assertFalse(FileUtils.isOlderThan(now, 200L));
    System.out.println(new StringBuilder(unnamed.L.m("")).append(now).append(unnamed.L.m("")).toString());
    System.out.println(FileUtils.formatDuration(unnamed.L.m(""), 5000000L));
  }

  /**
   * The calendar is today with hour, minute, second and millisecond set to 08:00:00.000. The first
   * parse must therefore give today's date at that hour. Empty-like, malformed and null inputs
   * must all give 0L.
   */
  public void testCalendarBoundaries () {
    String time = unnamed.L.m("");
    Calendar calendar = new GregorianCalendar();
    long parsed = FileUtils.parseTimeOfDay(time);
    calendar.set(Calendar.HOUR_OF_DAY, 8);
    calendar.set(Calendar.MILLISECOND, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MINUTE, 0);
    assertEquals(calendar.getTimeInMillis(), parsed);
    assertEquals(0L, FileUtils.parseTimeOfDay(unnamed.L.m("")));
    assertEquals(0L, FileUtils.parseTimeOfDay(unnamed.L.m("")));
    assertEquals(0L, FileUtils.parseTimeOfDay(null));
    parsed = FileUtils.parseTimeOfDay(unnamed.L.m(""));
    // Seconds and milliseconds stay at zero from the earlier sets, so this expects today at
    // 23:59:00.000. The next case expects 00:00:00.000.
    calendar.set(Calendar.HOUR_OF_DAY, 23);
    calendar.set(Calendar.MINUTE, 59);
    assertEquals(calendar.getTimeInMillis(), parsed);
    parsed = FileUtils.parseTimeOfDay(unnamed.L.m(""));
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    assertEquals(calendar.getTimeInMillis(), parsed);
  }

  public void testDelimiterJoining () {
    // A null input must come back as null. The two other calls strip a leading '-' and a leading
    // ':' respectively.
    assertEquals(null, FileUtils.stripLeadingChar('-', null));
    String stripped = FileUtils.stripLeadingChar('-', unnamed.L.m(""));
    assertEquals(unnamed.L.m(""), stripped);
    stripped = FileUtils.stripLeadingChar(':', unnamed.L.m(""));
    assertEquals(unnamed.L.m(""), stripped);
  }

  public void testNewIdsDiffer () {
    // Two calls made one after the other must return different ids.
    assertTrue(! FileUtils.newId().equals(FileUtils.newId()));
  }

  /**
   * A fresh list is made before each collectFiles call, so the two counts of 2 do not add up. The
   * file is deleted after each case.
   */
  public void testFileListing () {
    File file = new File(unnamed.L.m(""), unnamed.L.m(""));
    List files = new ArrayList<>();
    FileUtils.writeText(file, unnamed.L.m(""));
    FileUtils.collectFiles(files, file);
    assertEquals(2, files.size());
    file.delete();
    files = new ArrayList<>();
    FileUtils.writeText(file, unnamed.L.m(""));
    FileUtils.collectFiles(files, file);
    assertEquals(2, files.size());
    file.delete();
  }

  public void testStreamCopy () {
    // The stream holds 1100 generated characters encoded with the default charset. reset() returns
    // it to position 0, its default mark, so each write reads from the start. The limits 1050,
    // 1024, 1025, 100 and 1023 each must produce a file of exactly that length, and the three
    // around 1024 test either side of that size.
    ByteArrayInputStream stream = new ByteArrayInputStream(FileUtils.randomString(1100).getBytes());
    File file = new File(unnamed.L.m(""));
    if (file.exists()) file.delete();
    FileUtils.writeFromStream(file, 1050, stream);
    assertEquals(file.length(), 1050);
    stream.reset();
    if (file.exists()) file.delete();
    FileUtils.writeFromStream(file, 1024, stream);
    assertEquals(file.length(), 1024);
    stream.reset();
    if (file.exists()) file.delete();
    FileUtils.writeFromStream(file, 1025, stream);
    assertEquals(file.length(), 1025);
    stream.reset();
    if (file.exists()) file.delete();
    FileUtils.writeFromStream(file, 100, stream);
    assertEquals(file.length(), 100);
    file.delete();
    stream.reset();
    if (file.exists()) file.delete();
    FileUtils.writeFromStream(file, 1023, stream);
    assertEquals(file.length(), 1023);
    file.delete();
  }

  public void testLeadingCharacters () {
    // Escaping this literal as an HTML attribute must give the expected string.
    assertEquals(unnamed.L.m(""), TextEscaper.escapeHtmlAttribute(unnamed.L.m("")));
  }

  /**
   * Would run the copy checks with DefaultFileOperations, and again with FileInfoTool's operations
   * when ZipStreams.isAlternateRuntime() is true.
   */
  public void runAllTests () {
    // the condition is always true, so the rest of this test is disabled
    if (System.currentTimeMillis() > 0)
           return;

    verifyFileCopy(new DefaultFileOperations());
    if (ZipStreams.isAlternateRuntime()) verifyFileCopy(FileInfoTool.createOperations());
  }
}
