/*
 * Plain notice model that Gson can map from JSON keys, with constants for its color, URL flag and
 * display type codes, and a converter to the Realm row type NoticeR. Equality and hashing cover
 * all ten fields, so two notices match only when every value agrees, with null and empty treated
 * as different.
 */
package org.mozilla.focus.io.blu.model

import com.google.gson.annotations.SerializedName

class Notice (
    @field:SerializedName("id") val id: Long = 0,
    @field:SerializedName("title") val title: String = "",
    @field:SerializedName("description") val description: String = "",
    @field:SerializedName("type") val type: Int = 0,
    @field:SerializedName("url") val url: String?,
    @field:SerializedName("urlFlag") val urlFlag: Int? = URL_FLAG_INHOUSE,
    @field:SerializedName("color") val color: Int? = COLOR_GREEN,
    @field:SerializedName("notification") val notification: Boolean? = false,
    @field:SerializedName("minVersion") val minVersion: Int = 0,
    @field:SerializedName("targetVersion") val targetVersion: Int = 0)
{
    companion object
    {
        const val COLOR_GREEN         = 0
        const val COLOR_RED           = 1
        const val COLOR_PURPLE        = 2
        const val COLOR_YELLOW        = 3

        const val URL_FLAG_INHOUSE    = 0
        @JvmField var URL_FLAG_EXTERNAL   = 1

        const val TYPE_VIEW           = 1
        const val TYPE_DIALOG         = 2

        // A null url, urlFlag, color or notification is stored as "", URL_FLAG_INHOUSE,
        // COLOR_GREEN or false, so the row never holds null for these fields.
        fun toNoticeR (notice: Notice): NoticeR
        {
            // NoticeR has no minVersion or targetVersion column, so both values are dropped here
            // and come back as 0 when read.
            val r = NoticeR ()
            r.id = notice.id
            r.url = notice.url ?: ""
            r.urlFlag = notice.urlFlag ?: URL_FLAG_INHOUSE
            r.type = notice.type
            r.title = notice.title
            r.description = notice.description
            r.color = notice.color ?: COLOR_GREEN
            r.notification = notice.notification ?: false

            return r
        }
    }


    /**
     * Prints only the title and description, so notices that differ in other fields can print the
     * same.
     */
    override fun toString (): String
    {
        return ("Notice(title='$title', description='$description'")
    }


    override fun equals (other: Any?): Boolean
    {
        if (this === other) return true
        if (other !is Notice) return false

        // A notice that is written and read back can compare unequal to the original: a null url
        // comes back as "" and both version fields come back as 0.
        if (id != other.id) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (type != other.type) return false
        if (url != other.url) return false
        if (urlFlag != other.urlFlag) return false
        if (color != other.color) return false
        if (notification != other.notification) return false
        if (minVersion != other.minVersion) return false
        if (targetVersion != other.targetVersion) return false

        return true
    }


    override fun hashCode (): Int
    {
        // Folds the fields with multiplier 31 in the same order as equals. A null field adds 0,
        // the same as an empty string, so notices that are equal always get the same hash.
        var result = id.hashCode ()
        result = 31 * result + title.hashCode ()
        result = 31 * result + description.hashCode ()
        result = 31 * result + type
        result = 31 * result + (url?.hashCode () ?: 0)
        result = 31 * result + (urlFlag?.hashCode () ?: 0)
        result = 31 * result + (color?.hashCode () ?: 0)
        result = 31 * result + (notification?.hashCode () ?: 0)
        result = 31 * result + minVersion
        result = 31 * result + targetVersion
        return result
    }
}
