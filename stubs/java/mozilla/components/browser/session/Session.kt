// Stand-in for Mozilla Android Components' Session: the state of one browser tab.
package mozilla.components.browser.session

import java.util.UUID

class Session(
    initialUrl: String,
    val private: Boolean = false,
    val source: Source = Source.NONE,
    val id: String = UUID.randomUUID().toString()
) {
    enum class Source { NONE, USER_ENTERED, ACTION_VIEW, MENU, HOME_SCREEN, RESTORED }

    /**
     * Setting these notifies no observer, unlike the real Session.
     */
    var url: String = initialUrl
    var title: String = ""
    var searchTerms: String = ""
    var desktopMode: Boolean = false
    var fullScreenMode: Boolean = false

    override fun equals(other: Any?): Boolean = other is Session && other.id == id

    override fun hashCode(): Int = id.hashCode()
}
