/*
 * Abstract parcel whose values are grouped into numbered fields. A writer calls setOutputField
 * with an id, writes values and ends with closeField; a reader calls readField with the same id
 * and then reads the same types in the same order. Subclasses provide the storage, and
 * createSubParcel nests a parcel at the current position that shares the three caches.
 */
package androidx.versionedparcelable;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * A parcel of fields written and read by id. The write and read methods and the read classes are
 * cached in maps shared with every nested parcel.
 */
public abstract class VersionedParcel {
    /**
     * The same map instances go to every nested parcel, so all levels of one parcel share a single
     * cache.
     */
    protected final ArrayMap<String, Method> writeMethods;
    protected final ArrayMap<String, Method> readMethods;
    protected final ArrayMap<String, Class> readClasses;

    /**
     * Keeps the references given, without copying, which is what lets nested parcels share them.
     */
    public VersionedParcel(ArrayMap<String, Method> writeMethods, ArrayMap<String, Method> readMethods, ArrayMap<String, Class> readClasses) {
        this.writeMethods = writeMethods;
        this.readMethods = readMethods;
        this.readClasses = readClasses;
    }

    /** Writes a byte array, null included. */
    public abstract void writeByteArray(byte[] b);

    /** Writes a CharSequence. */
    protected abstract void writeCharSequence(CharSequence cs);

    /** Writes an int. */
    public abstract void writeInt(int val);

    /** Writes a Parcelable. */
    public abstract void writeParcelable(Parcelable p);

    /** Writes a String. */
    public abstract void writeString(String val);

    /** Closes the field being written. */
    public abstract void closeField();

    /** A parcel nested at the current position. */
    protected abstract VersionedParcel createSubParcel();

    /** Reads a boolean. */
    public abstract boolean readBoolean();

    /** Reads a byte array. */
    public abstract byte[] readByteArray();

    /** Reads a CharSequence. */
    protected abstract CharSequence readCharSequence();

    /** Moves to the field with this id; false when it is not there. */
    public abstract boolean readField(int field);

    /** Reads an int. */
    public abstract int readInt();

    /** Reads a Parcelable. */
    public abstract <T extends Parcelable> T readParcelable();

    /** Reads a String. */
    public abstract String readString();

    /** Starts the field with this id. */
    public abstract void setOutputField(int field);

    /** Writes a boolean. */
    public abstract void writeBoolean(boolean val);
}
