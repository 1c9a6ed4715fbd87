package org.mozilla.focus.session

/**
 * Flat copy of a SessionManager.Snapshot that Gson can write and read.
 */
class SnapshotDummy(var sessions: List<SessionDummy>?, var selectedIndex: Int)
