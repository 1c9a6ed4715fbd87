package org.mozilla.focus

import mozilla.components.browser.session.SessionManager

/**
 * The app's single holders, reached through the ext functions.
 */
class Components {
    val sessionManager = SessionManager()
}
