package androidx.versionedparcelable;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * A parcel of fields written and read by id. a and b cache the write and read methods, c the
 * classes, shared with every nested parcel.
 */
public abstract class VersionedParcel {
    protected final ArrayMap<String, Method> a;
    protected final ArrayMap<String, Method> b;
    protected final ArrayMap<String, Class> c;

    public VersionedParcel(ArrayMap<String, Method> a, ArrayMap<String, Method> b, ArrayMap<String, Class> c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    /** Writes a byte array, null included. */
    public abstract void A(byte[] b);

    /** Writes a CharSequence. */
    protected abstract void C(CharSequence cs);

    /** Writes an int. */
    public abstract void E(int val);

    /** Writes a Parcelable. */
    public abstract void G(Parcelable p);

    /** Writes a String. */
    public abstract void I(String val);

    /** Closes the field being written. */
    public abstract void a();

    /** A parcel nested at the current position. */
    protected abstract VersionedParcel b();

    /** Reads a boolean. */
    public abstract boolean g();

    /** Reads a byte array. */
    public abstract byte[] i();

    /** Reads a CharSequence. */
    protected abstract CharSequence k();

    /** Moves to the field with this id; false when it is not there. */
    public abstract boolean m(int field);

    /** Reads an int. */
    public abstract int o();

    /** Reads a Parcelable. */
    public abstract <T extends Parcelable> T q();

    /** Reads a String. */
    public abstract String s();

    /** Starts the field with this id. */
    public abstract void w(int field);

    /** Writes a boolean. */
    public abstract void y(boolean val);
}
