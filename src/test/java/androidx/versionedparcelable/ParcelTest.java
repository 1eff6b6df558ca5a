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
        b writer = new b(parcel);
        writer.w(1);
        writer.E(42);
        VersionedParcel nested = writer.b();
        nested.w(1);
        nested.I("inner");
        nested.a();
        writer.w(2);
        writer.I("text");
        writer.A(null);
        writer.A(new byte[]{1, 2});
        writer.w(3);
        writer.y(true);
        writer.G(new Intent("an.action"));
        writer.C("chars");
        writer.a();

        parcel.setDataPosition(0);
        b reader = new b(parcel);
        assertTrue(reader.m(1));
        assertEquals(42, reader.o());
        VersionedParcel inner = reader.b();
        assertTrue(inner.m(1));
        assertEquals("inner", inner.s());
        assertTrue(reader.m(2));
        assertEquals("text", reader.s());
        assertNull(reader.i());
        assertArrayEquals(new byte[]{1, 2}, reader.i());
        assertTrue(reader.m(3));
        assertTrue(reader.g());
        assertEquals("an.action", reader.<Intent>q().getAction());
        assertEquals("chars", reader.k().toString());
        assertFalse(reader.m(4));
    }
}
