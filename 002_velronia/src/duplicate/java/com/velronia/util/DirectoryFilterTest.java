/*
 * Checks that patterns parsed by TextParser produce WildcardFileFilter objects that accept or
 * reject specific names. It first creates three subdirectories under a base folder, tests filters
 * built with parseWithMode in modes 3 and 2 against the base folder and the subdirectories, then
 * deletes the subdirectories. A second phase builds another tree with mkdirs and tests filters
 * from modes 2 and 1 and from parse() without a mode. Each assertion pairs one name with the
 * expected accept result for that filter.
 */
package com.velronia.util;

import java.io.File;

import junit.framework.TestCase;

import unnamed.StringDecoder;

//~--- classs ---------------------------------------------------------------------------------

public class DirectoryFilterTest extends TestCase {
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testFilters() {
        // Base folder that every accept() call in the first phase uses as its parent, apart from
        // the calls that pass d1 or d2.
        File f = new File(StringDecoder.decode(""));
        File d1 = new File(f, StringDecoder.decode(""));

        // The result of mkdir() is ignored, so a folder left over from an earlier run does not
        // fail the test.
        d1.mkdir();

        File d2 = new File(f, StringDecoder.decode(""));

        d2.mkdir();

        File d3 = new File(f, StringDecoder.decode(""));

        d3.mkdir();

        // One parser instance builds every filter in the test.
        TextParser tp = new TextParser();
        // The second argument selects the parse mode; this filter and p2, p3 and p5 use mode 3.
        WildcardFileFilter p1 = tp.parseWithMode(StringDecoder.decode(""), 3);

        assertFalse(p1.accept(f, StringDecoder.decode("")));
        assertTrue(p1.accept(f, StringDecoder.decode("")));
        assertTrue(p1.accept(f, StringDecoder.decode("")));
        assertFalse(p1.accept(f, StringDecoder.decode("")));

        WildcardFileFilter p2 = tp.parseWithMode(StringDecoder.decode(""), 3);

        assertTrue(p2.accept(f, StringDecoder.decode("")));
        assertFalse(p2.accept(f, StringDecoder.decode("")));
        assertFalse(p2.accept(f, StringDecoder.decode("")));
        assertTrue(p2.accept(f, StringDecoder.decode("")));

        WildcardFileFilter p3 = tp.parseWithMode(StringDecoder.decode(""), 3);

        assertTrue(p3.accept(f, StringDecoder.decode("")));
        assertTrue(!p3.accept(f, StringDecoder.decode("")));
        assertTrue(p3.accept(f, StringDecoder.decode("")));
        assertTrue(!p3.accept(f, StringDecoder.decode("")));
        assertTrue(!p3.accept(f, StringDecoder.decode("")));
        assertTrue(!p3.accept(f, StringDecoder.decode("")));
        assertTrue(p3.accept(f, StringDecoder.decode("")));
        assertTrue(p3.accept(f, StringDecoder.decode("")));
        // Passes a subdirectory as the parent instead of the base folder, so the filter is checked
        // with a different directory argument.
        assertTrue(p3.accept(d2, StringDecoder.decode("")));

        WildcardFileFilter p4 = tp.parseWithMode(StringDecoder.decode(""), 2);

        assertTrue(!p4.accept(f, StringDecoder.decode("")));
        assertTrue(p4.accept(f, StringDecoder.decode("")));
        assertTrue(!p4.accept(f, StringDecoder.decode("")));
        assertTrue(!p4.accept(f, StringDecoder.decode("")));
        assertTrue(p4.accept(f, StringDecoder.decode("")));
        // The name here is a literal empty string rather than a decoded one.
        assertTrue(p4.accept(d1, ""));

        WildcardFileFilter p5 = tp.parseWithMode(StringDecoder.decode(""), 3);

        assertTrue(p5.accept(f, StringDecoder.decode("")));
        assertTrue(!p5.accept(f, StringDecoder.decode("")));
        assertTrue(!p5.accept(f, StringDecoder.decode("")));
        // Parses and checks a mode 2 filter inline, without keeping it.
        assertFalse(tp.parseWithMode(StringDecoder.decode(""), 2).accept(f,
                StringDecoder.decode("")));
        // Removes the first-phase folders recursively before the second phase builds its own tree.
        FileUtils.deleteTree(d1);
        FileUtils.deleteTree(d2);
        FileUtils.deleteTree(d3);

        // mkdirs() also creates any missing parent folders, so the nested paths below need no
        // separate setup.
        f = new File(StringDecoder.decode(""));
        (new File(StringDecoder.decode(""))).mkdirs();
        (new File(StringDecoder.decode(""))).mkdirs();
        (new File(StringDecoder.decode(""))).mkdirs();

        WildcardFileFilter x1 = tp.parseWithMode(StringDecoder.decode(""), 2);

        assertFalse(x1.accept(f, StringDecoder.decode("")));
        assertFalse(x1.accept(f, StringDecoder.decode("")));
        assertTrue(x1.accept(f, StringDecoder.decode("")));

        // Filter built by parse() with no explicit mode, checked the same way as the mode-based
        // filters.
        WildcardFileFilter x2 = tp.parse(StringDecoder.decode(""));

        assertFalse(x2.accept(f,
                              StringDecoder.decode("")));
        assertTrue(x2.accept(f, StringDecoder.decode("")));
        assertTrue(x2.accept(f, StringDecoder.decode("")));

        // The only filter built with mode 1.
        WildcardFileFilter x3 = tp.parseWithMode(StringDecoder.decode(""), 1);

        assertFalse(x3.accept(f, StringDecoder.decode("")));
        assertTrue(x3.accept(f, StringDecoder.decode("")));
    }
}
