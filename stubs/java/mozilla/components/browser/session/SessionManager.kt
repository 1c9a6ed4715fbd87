// Stand-in for Mozilla Android Components' SessionManager: ordered tabs, selection, observers.
package mozilla.components.browser.session

import java.util.concurrent.CopyOnWriteArrayList

/** Observers are called on the caller's thread, after the state has changed. */
class SessionManager {
    private val values = mutableListOf<Session>()
    private var selectedIndex = -1
    private val observers = CopyOnWriteArrayList<Observer>()

    val sessions: List<Session>
        get() = synchronized(this) { values.toList() }

    val selectedSession: Session?
        get() = synchronized(this) { values.getOrNull(selectedIndex) }

    /** The first session added to an empty selection becomes selected. */
    fun add(session: Session, selected: Boolean = false) {
        val noSelection = synchronized(this) {
            values.add(session)
            selectedIndex == -1
        }
        if (selected || noSelection) select(session)
    }

    fun select(session: Session) {
        synchronized(this) {
            val index = values.indexOf(session)
            require(index != -1) { "Unknown session: ${session.id}" }
            selectedIndex = index
        }
        notifyObservers { onSessionSelected(session) }
    }

    /** These sessions have no parent, so selectParentIfExists changes nothing. */
    fun remove(session: Session = selectedSession!!, selectParentIfExists: Boolean = false) {
        var newSelection: Session? = null
        val empty = synchronized(this) {
            val index = values.indexOf(session)
            if (index == -1) return
            values.removeAt(index)
            if (index < selectedIndex) {
                selectedIndex--
            } else if (index == selectedIndex) {
                selectedIndex = minOf(index, values.size - 1)
                newSelection = values.getOrNull(selectedIndex)
            }
            values.isEmpty()
        }
        newSelection?.let { notifyObservers { onSessionSelected(it) } }
        if (empty) notifyObservers { onAllSessionsRemoved() }
    }

    fun removeAll() {
        synchronized(this) {
            values.clear()
            selectedIndex = -1
        }
        notifyObservers { onAllSessionsRemoved() }
    }

    fun createSnapshot(): Snapshot? = synchronized(this) {
        if (values.isEmpty()) null else Snapshot(values.map { Snapshot.Item(it) }, selectedIndex)
    }

    /** Appends the snapshot's sessions and selects the one it had selected (else the first). */
    fun restore(snapshot: Snapshot) {
        val toSelect = synchronized(this) {
            snapshot.sessions.forEach { values.add(it.session) }
            snapshot.sessions.getOrNull(snapshot.selectedSessionIndex)?.session
                    ?: values.firstOrNull()?.takeIf { selectedIndex == -1 }
        }
        toSelect?.let { select(it) }
    }

    fun register(observer: Observer) {
        observers.add(observer)
    }

    fun unregister(observer: Observer) {
        observers.remove(observer)
    }

    private fun notifyObservers(block: Observer.() -> Unit) {
        observers.forEach { it.block() }
    }

    /**
     * Only a selection and the removal of all sessions are reported here; the real Observer also
     * hears of each added, removed and restored session.
     */
    interface Observer {
        fun onSessionSelected(session: Session) {}
        fun onAllSessionsRemoved() {}
    }

    data class Snapshot(val sessions: List<Item>, val selectedSessionIndex: Int) {
        data class Item(val session: Session, val engineSession: Any? = null)
    }
}
