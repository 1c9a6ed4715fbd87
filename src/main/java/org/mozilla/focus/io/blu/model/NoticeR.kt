/*
 * Realm-stored row that mirrors Notice without the version fields, with nullable url, flag, color
 * and notification columns and a converter back to Notice.
 */
package org.mozilla.focus.io.blu.model

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

/**
 * Declared open because Realm subclasses model classes to build its managed proxies.
 */
open class NoticeR: RealmObject()
{
    companion object
    {
        // A null urlFlag becomes URL_FLAG_INHOUSE, while null color and notification pass through
        // unchanged; the version fields take Notice's default of 0.
        fun toNotice (r: NoticeR): Notice = Notice (r.id, r.title, r.description, r.type, r.url,
            r.urlFlag ?: Notice.URL_FLAG_INHOUSE, r.color, r.notification)
    }


    @field:SerializedName ("id"          ) var id          : Long    = 0
    @field:SerializedName ("title"       ) var title       : String  = ""
    @field:SerializedName ("description" ) var description : String  = ""
    @field:SerializedName ("type"        ) var type        : Int     = 0
    @field:SerializedName ("url"         ) var url         : String? = null
    @field:SerializedName ("urlFlag"     ) var urlFlag     : Int?    = null
    @field:SerializedName ("color"       ) var color       : Int?    = null
    @field:SerializedName ("notification") var notification: Boolean? = null


    override fun toString (): String
    {
        return ("NoticeR(id='$id', title='$title', description='$description')")
    }
}
