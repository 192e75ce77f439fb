/*
 * Plain JUnit tests, without Robolectric, of SuppressAddingHandler.addSuppressed(cause,
 * exception): they check that exception is recorded among cause's suppressed throwables and that a
 * null argument throws a NullPointerException whose message names that parameter.
 */
package com.pelrivex.findthedifference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.exc.SuppressAddingHandler;

import org.junit.Test;

public class SuppressAddingHandlerTest {

    @Test
    public void addsTheExceptionToItsCauseAsSuppressed() {
        Throwable cause = new IllegalStateException();
        Throwable exception = new RuntimeException();
        new SuppressAddingHandler().addSuppressed(cause, exception);
        assertArrayEquals(new Throwable[] {exception}, cause.getSuppressed());
    }

    @Test
    public void namesTheParameterThatWasNull() {
        Throwable cause = new IllegalStateException();
        assertTrue(assertThrows(NullPointerException.class,
                () -> new SuppressAddingHandler().addSuppressed(null, cause)).getMessage().contains("cause"));
        assertTrue(assertThrows(NullPointerException.class,
                () -> new SuppressAddingHandler().addSuppressed(cause, null)).getMessage().contains("exception"));
        // The failed calls must leave cause untouched: nothing is added before the null check
        // throws.
        assertEquals(0, cause.getSuppressed().length);
    }
}
