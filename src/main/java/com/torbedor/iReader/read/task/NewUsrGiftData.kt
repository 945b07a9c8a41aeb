/*
 * Holds a new-user gift's cash limits, chapter count, jump URL and display position, and flattens
 * them into an Android Parcel so they can pass between components. CREATOR rebuilds an instance
 * through the Parcel constructor, which must read fields in exactly the order writeToParcel writes
 * them.
 */
package com.torbedor.iReader.read.task

import android.os.Parcel
import android.os.Parcelable

class NewUsrGiftData : Parcelable {

    /**
     * Reads as "reading" whenever the stored value is empty, so callers never get a blank
     * position.
     */
    var showPosition = ""
        get() = field.ifEmpty { "reading" }

    var jumpUrl = ""

    var maxCash:Double=0.00

    var monthMaxCash=0.00

    var chapterNum=0

    override fun toString(): String {
        return "NewUsrGiftData: maxCash=${maxCash}, monthMaxCash=${monthMaxCash}, showPosition=${showPosition}, chapterNum=${chapterNum}, jumpUrl=${jumpUrl}"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(maxCash)
        parcel.writeDouble(monthMaxCash)
        parcel.writeString(jumpUrl)
        parcel.writeInt(chapterNum)
        parcel.writeString(showPosition)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor()

    /**
     * Mirrors writeToParcel's order: double, double, string, int, string. A null string is read
     * back as the text "null".
     */
    constructor(parcel: Parcel) : this() {
        maxCash = parcel.readDouble()
        monthMaxCash = parcel.readDouble()
        jumpUrl = parcel.readString().toString()
        chapterNum = parcel.readInt()
        showPosition = parcel.readString().toString()
    }
    companion object CREATOR : Parcelable.Creator<NewUsrGiftData> {
        override fun createFromParcel(parcel: Parcel): NewUsrGiftData {
            return NewUsrGiftData(parcel)
        }

        override fun newArray(size: Int): Array<NewUsrGiftData?> {
            return arrayOfNulls(size)
        }
    }
}
