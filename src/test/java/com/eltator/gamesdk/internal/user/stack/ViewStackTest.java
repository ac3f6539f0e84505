/*
 * Checks ViewStack and the ViewStackWrap lookups directly, without the harness. A stack of
 * capacity 3 is filled, searched by name and cut back with resetIndex. The two edge tests expect a
 * RuntimeException when popping an empty stack and when pushing past capacity.
 */
package com.eltator.gamesdk.internal.user.stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login dialog's back stack: screens pushed by name, found again, and popped back to. */
@RunWith(RobolectricTestRunner.class)
public class ViewStackTest {

    @Test
    public void findsScreensByNameAndResetsToThem() {
        ViewStack stack = new ViewStack(3);
        stack.push(new ViewStack.Element<>("AccountLoginView", "a"));
        stack.push(new ViewStack.Element<>("PhoneLoginView", "p"));
        stack.push(new ViewStack.Element<>("RegisterView", "r"));
        assertTrue(stack.isFull());

        // Indexes count from the bottom, so the second push is index 1. A name that is not on the
        // stack gives -1 from findIndex and null from find.
        assertEquals(1, ViewStackWrap.findIndex(stack, "PhoneLoginView"));
        assertEquals(-1, ViewStackWrap.findIndex(stack, "FastLoginView"));
        assertEquals("a", ViewStackWrap.<String>find(stack, "AccountLoginView").getT());
        assertNull(ViewStackWrap.find(stack, "FastLoginView"));

        // resetIndex(1) leaves index 1 on top, so the pop returns p and leaves a. With one element
        // left, index 2 is out of range and resetIndex gives false.
        assertTrue(stack.resetIndex(1));
        assertEquals("p", stack.<String>pop().getT());
        assertEquals("a", stack.<String>peek().getT());
        assertFalse(stack.resetIndex(2));
    }

    @Test(expected = RuntimeException.class)
    public void popOnEmptyStackThrows() {
        new ViewStack(1).pop();
    }

    @Test(expected = RuntimeException.class)
    public void pushOnFullStackThrows() {
        ViewStack stack = new ViewStack(1);
        stack.push(new ViewStack.Element<>("a", 1));
        stack.push(new ViewStack.Element<>("b", 2));
    }
}
