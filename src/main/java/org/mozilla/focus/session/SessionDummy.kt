package org.mozilla.focus.session

import mozilla.components.browser.session.Session

/**
 * Flat copy of a Session that Gson can write and read (see BluStore.setSessionSnapshot).
 */
class SessionDummy {
    var id: String = ""
    var source: Session.Source = Session.Source.NONE
    var url: String? = null
    var title: String? = null
    var searchTerms: String = ""
    var desktopMode = false
    var fullScreenMode = false
}
