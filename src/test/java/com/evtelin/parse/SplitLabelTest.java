package com.evtelin.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The metadata parameter's corner texts, as the printed pages show them. */
class SplitLabelTest {
    static String corners(SplitLabel l) {
        return l.getTopLeftText() + "|" + l.getTopRightText() + "|" + l.getBottomLeftText() + "|" + l.getBottomRightText();
    }

    @Test
    void fourTextsSplitOnExclamationMarks() {
        assertEquals("a|b|c|d", corners(new SplitLabel("a!b!c!d!e")));
        // Missing texts print blank.
        assertEquals("a|b| | ", corners(new SplitLabel("a!b")));
        // Without '!' the text up to the first '&' goes top left.
        assertEquals("x| | | ", corners(new SplitLabel("x&y")));
    }

    @Test
    void withoutItsTextTheBottomLeftShowsTheDate() {
        SplitLabel label = new SplitLabel("a!b!!d");
        assertTrue(label.getBottomLeftText().startsWith("Date : "), label.getBottomLeftText());
        assertEquals("d", label.getBottomRightText());
    }
}
