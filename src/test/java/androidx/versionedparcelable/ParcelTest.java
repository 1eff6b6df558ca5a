/*
 * Round-trips values of every type through VersionedParcelParcel, a nested sub-parcel included,
 * and checks that lookup by id finds present fields and rejects a missing one.
 */
package androidx.versionedparcelable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Fields written by id into a Parcel and found again by a second parcel on it.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {
    @Test
    public void fieldsAreReadBackByIdAndAMissingIdIsNotFound() {
        Parcel parcel = Parcel.obtain();
        VersionedParcelParcel writer = new VersionedParcelParcel(parcel);
        writer.setOutputField(1);
        writer.writeInt(42);
        // The nested field is written inside field 1 and closed before setOutputField(2) closes
        // field 1, so field 1's size covers it.
        VersionedParcel nested = writer.createSubParcel();
        nested.setOutputField(1);
        nested.writeString("inner");
        nested.closeField();
        writer.setOutputField(2);
        writer.writeString("text");
        writer.writeByteArray(null);
        writer.writeByteArray(new byte[]{1, 2});
        writer.setOutputField(3);
        writer.writeBoolean(true);
        writer.writeParcelable(new Intent("an.action"));
        writer.writeCharSequence("chars");
        // The last field has no later setOutputField to close it, so its size is patched here.
        writer.closeField();

        parcel.setDataPosition(0);
        VersionedParcelParcel reader = new VersionedParcelParcel(parcel);
        assertTrue(reader.readField(1));
        assertEquals(42, reader.readInt());
        // Bounded by the next unread header, the start of field 2, so its scan stays inside field
        // 1.
        VersionedParcel inner = reader.createSubParcel();
        assertTrue(inner.readField(1));
        assertEquals("inner", inner.readString());
        assertTrue(reader.readField(2));
        assertEquals("text", reader.readString());
        assertNull(reader.readByteArray());
        assertArrayEquals(new byte[]{1, 2}, reader.readByteArray());
        assertTrue(reader.readField(3));
        assertTrue(reader.readBoolean());
        assertEquals("an.action", reader.<Intent>readParcelable().getAction());
        assertEquals("chars", reader.readCharSequence().toString());
        // No header carries id 4 and the scan has reached the end.
        assertFalse(reader.readField(4));
    }
}
