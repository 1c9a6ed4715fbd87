// Stand-in for Mozilla Android Components' SearchEngine: an engine's id, display name and icon.
package mozilla.components.browser.search

import android.graphics.Bitmap

class SearchEngine(val identifier: String, val name: String, val icon: Bitmap)
