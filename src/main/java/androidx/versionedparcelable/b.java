package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

import androidx.collection.ArrayMap;

/**
 * Parcel-backed VersionedParcel. Each field is written as an int size, an int field id, then the
 * data. The size counts from the size int to the end of the field.
 */
class b extends VersionedParcel {

    private final int g;
    private final Parcel e;
    private final String h;
    private final int f;
    private final SparseIntArray d = new SparseIntArray();

    private int j;
    private int i = -1;
    private int k = -1;

    b(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "",
                new ArrayMap<>(), new ArrayMap<>(), new ArrayMap<>());
    }

    /**
     * f and g bound the readable range. j is the next field header to read, k the id last read,
     * and i the field being written.
     */
    private b(Parcel parcel, int start, int end, String prefix, ArrayMap<String, Method> writeMethods, ArrayMap<String, Method> readMethods, ArrayMap<String, Class> readClasses) {
        super(writeMethods, readMethods, readClasses);
        this.e = parcel;
        this.f = start;
        this.g = end;
        this.j = this.f;
        this.h = prefix;
    }

    @Override
    public void A(byte[] b) {

        if (b != null) {
            e.writeInt(b.length);
            e.writeByteArray(b);
        } else {
            e.writeInt(-1);
        }
    }

    @Override
    protected void C(CharSequence cs) {
        TextUtils.writeToParcel(cs, e, 0);
    }

    @Override
    public void E(int val) {
        e.writeInt(val);
    }

    @Override
    public void G(Parcelable p) {
        e.writeParcelable(p, 0);
    }

    @Override
    public void I(String val) {
        e.writeString(val);
    }

    @Override
    public void a() {
        // Closes the open field by patching its size slot. Example: header at 100 and data ending
        // at 132 writes 32, which includes the 8 header bytes.
        if (i >= 0) {
            int iValue = d.get(i);
            int iDataPosition = e.dataPosition();
            e.setDataPosition(iValue);
            e.writeInt(iDataPosition - iValue);
            e.setDataPosition(iDataPosition);
        }
    }

    @Override
    protected VersionedParcel b() {
        // A nested parcel starts here. It ends at the next unread header, or at this parcel's end
        // if no field has been read yet.
        return new b(e, e.dataPosition(), j == f ? g : j, h + "  ", a, b, c);
    }

    @Override
    public boolean g() {
        return e.readInt() != 0;
    }

    @Override
    public byte[] i() {
        int size = e.readInt();
        // A negative length decodes as null, matching the -1 that A writes for a null array.
        if (size < 0) {
            return null;
        } else {
            byte[] b = new byte[size];
            e.readByteArray(b);
            return b;
        }
    }

    @Override
    protected CharSequence k() {
        return (CharSequence) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(e);
    }

    @Override
    public boolean m(int field) {

        // Skip over stored fields until the requested id or the end is reached
        while (j < g) {
            if (k == field) {
                return true;
            }

            // Ids are compared as decimal strings, so a stored id sorting after the requested one
            // ends the search. For example "10" sorts before "9".
            if (String.valueOf(k).compareTo(String.valueOf(field)) > 0) {
                return false;
            }

            e.setDataPosition(j);
            int size = e.readInt();
            k = e.readInt();
            // The size includes the header, so this lands on the next header.
            j += size;
        }

        return k == field;
    }

    @Override
    public int o() {
        return e.readInt();
    }

    @Override
    public <T extends Parcelable> T q() {
        return (T) e.readParcelable(getClass().getClassLoader());
    }

    @Override
    public String s() {
        return e.readString();
    }

    @Override
    public void w(int field) {
        a();
        i = field;
        d.put(i, e.dataPosition());
        // Size placeholder, overwritten when a() runs for this field.
        E(0);
        E(field);
    }

    @Override
    public void y(boolean val) {
        e.writeInt(val ? 1 : 0);

    }
}
