/*
 * Exposes a Session's desktopMode under the name shouldRequestDesktopSite.
 */
package org.mozilla.focus.ext

import mozilla.components.browser.session.Session

var Session.shouldRequestDesktopSite: Boolean
    get() = desktopMode
    set(value) {
        desktopMode = value
    }
