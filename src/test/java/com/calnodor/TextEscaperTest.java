package com.calnodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TextEscaperTest {
    @Test
    public void likeEscapesWildcardsAndTheEscapeCharacter() {
        assertEquals("50@% off@_now @@home", TextEscaper.escapeLike("50% off_now @home"));
        assertNull(TextEscaper.escapeLikeChar(null, '!'));
    }
}
