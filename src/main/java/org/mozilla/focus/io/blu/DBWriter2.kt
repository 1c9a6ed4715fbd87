/*
 * Queues notice writes onto one background thread, so Realm transactions run one at a time in the
 * order they were submitted.
 */
package org.mozilla.focus.io.blu

import io.realm.Realm
import org.mozilla.focus.io.blu.model.Notice
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory

object DBWriter2
{
    private val TAG = "BOK " + DBWriter2::class.java.simpleName + "@" + Integer.toHexString (DBWriter2.hashCode ())

    // A single low-priority worker thread; each task opens and closes its own Realm instance on
    // that thread.
    private val dbExec: ExecutorService = Executors.newSingleThreadExecutor (ThreadFactory {
        val thread = Thread (it)
        thread.priority = Thread.MIN_PRIORITY // db 는 항상 MIN
        return@ThreadFactory thread
    })




    @JvmStatic
    fun addNotice (notice: Notice): Future<*>
    {
        // An exception thrown inside the transaction is kept in the Future and shows up only
        // through its get().
        val future = dbExec.submit {
            Realm.getDefaultInstance ().use {
                it.executeTransaction {
                    it.insertOrUpdate (Notice.toNoticeR (notice))
                }
            }
        }

        return future
    }




}
