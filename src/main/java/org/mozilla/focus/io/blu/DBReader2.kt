/*
 * Reads one stored notice by id as a lazy Maybe, turning the Realm row into a plain Notice before
 * the Realm instance is closed.
 */
package org.mozilla.focus.io.blu

import io.reactivex.Maybe
import io.realm.Realm
import org.mozilla.focus.io.blu.model.Notice
import org.mozilla.focus.io.blu.model.NoticeR
import java.util.concurrent.Callable

object DBReader2
{
    private val TAG = "BOK " + DBReader2::class.java.simpleName + "@" + Integer.toHexString (DBWriter2.hashCode ())


    @JvmStatic
    fun getNotice (id: Long): Maybe<Notice>
    {
        // Runs only when subscribed; a null result makes the Maybe complete empty instead of
        // emitting a value.
        return Maybe.fromCallable (Callable<Notice> {
            Realm.getDefaultInstance ().use {
                val r = it.where (NoticeR::class.java).equalTo ("id", id).findFirst ()
                return@Callable if (r == null) null else NoticeR.toNotice (r)
            }
        })
    }
}
