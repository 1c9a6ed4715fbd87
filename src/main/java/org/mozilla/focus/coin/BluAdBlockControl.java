/*
 * Declares an empty public class with no fields or methods.
 */
package org.mozilla.focus.coin;

public class BluAdBlockControl {
}
