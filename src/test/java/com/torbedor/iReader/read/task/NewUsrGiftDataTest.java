/*
 * Writes a filled NewUsrGiftData to a Parcel, reads it back through CREATOR and compares the two,
 * using toString as the check on every field.
 */
package com.torbedor.iReader.read.task;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewUsrGiftDataTest {

    @Test
    public void parcelRoundTripKeepsEveryField() {
        NewUsrGiftData gift = new NewUsrGiftData();
        gift.setShowPosition("bookshelf");
        gift.setJumpUrl("http://127.0.0.1/gift");
        gift.setMaxCash(8.8);
        gift.setMonthMaxCash(100.5);
        gift.setChapterNum(3);

        Parcel parcel = Parcel.obtain();
        gift.writeToParcel(parcel, 0);
        // The read must start from the beginning that the write moved past.
        parcel.setDataPosition(0);
        NewUsrGiftData back = NewUsrGiftData.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(gift.toString(), back.toString());
        assertEquals("bookshelf", back.getShowPosition());
        // A new object's show position defaults to the string checked here.
        assertEquals("reading", new NewUsrGiftData().getShowPosition());
    }
}
