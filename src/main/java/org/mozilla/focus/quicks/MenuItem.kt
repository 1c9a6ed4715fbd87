/*
 * Holds an id, view type and label for one menu entry.
 */
package org.mozilla.focus.quicks

class MenuItem constructor(val id: Int, val viewType: Int, val label: String)
