/*
 * Stores VersionedParcel fields in an android.os.Parcel. When writing, setOutputField records
 * where a header starts and writes a size placeholder and the id, the values follow, and
 * closeField patches the size. When reading, readField hops from header to header by each size
 * until it meets the wanted id, leaving the parcel at that field's data. A sub-parcel shares the
 * Parcel but keeps its own bounds, header map and read state.
 */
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
class VersionedParcelParcel extends VersionedParcel {

    private final int end;
    private final Parcel parcel;
    private final String prefix;
    private final int offset;
    /**
     * Field id to header position, kept for closeField.
     */
    private final SparseIntArray positionLookup = new SparseIntArray();

    private int nextRead;
    /**
     * -1 means no field is open, so closeField then does nothing.
     */
    private int currentField = -1;
    /**
     * -1 until a header is read; also the id readField checks on entry.
     */
    private int fieldId = -1;

    VersionedParcelParcel(Parcel parcel) {
        // Covers from the current position to the data size, so a reader must rewind the Parcel
        // before it is created.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "",
                new ArrayMap<>(), new ArrayMap<>(), new ArrayMap<>());
    }

    /**
     * offset and end bound the readable range. nextRead is the next field header to read, fieldId
     * the id last read, and currentField the field being written.
     */
    private VersionedParcelParcel(Parcel parcel, int start, int end, String prefix, ArrayMap<String, Method> writeMethods, ArrayMap<String, Method> readMethods, ArrayMap<String, Class> readClasses) {
        super(writeMethods, readMethods, readClasses);
        this.parcel = parcel;
        this.offset = start;
        this.end = end;
        this.nextRead = this.offset;
        this.prefix = prefix;
    }

    @Override
    public void writeByteArray(byte[] b) {

        if (b != null) {
            // The length written first lets readByteArray size the array before
            // Parcel.readByteArray fills it.
            parcel.writeInt(b.length);
            parcel.writeByteArray(b);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    protected void writeCharSequence(CharSequence cs) {
        TextUtils.writeToParcel(cs, parcel, 0);
    }

    @Override
    public void writeInt(int val) {
        parcel.writeInt(val);
    }

    @Override
    public void writeParcelable(Parcelable p) {
        // readParcelable resolves the class with this class's loader, so the Parcelable must be
        // loadable by it.
        parcel.writeParcelable(p, 0);
    }

    @Override
    public void writeString(String val) {
        parcel.writeString(val);
    }

    @Override
    public void closeField() {
        // Closes the open field by patching its size slot. Example: header at 100 and data ending
        // at 132 writes 32, which includes the 8 header bytes.
        if (currentField >= 0) {
            int fieldStart = positionLookup.get(currentField);
            int fieldEnd = parcel.dataPosition();
            parcel.setDataPosition(fieldStart);
            parcel.writeInt(fieldEnd - fieldStart);
            parcel.setDataPosition(fieldEnd);
        }
    }

    @Override
    protected VersionedParcel createSubParcel() {
        // A nested parcel starts here. It ends at the next unread header, or at this parcel's end
        // if no field has been read yet.
        return new VersionedParcelParcel(parcel, parcel.dataPosition(), nextRead == offset ? end : nextRead,
                prefix + "  ", writeMethods, readMethods, readClasses);
    }

    @Override
    public boolean readBoolean() {
        return parcel.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        int size = parcel.readInt();
        // A negative length decodes as null, matching the -1 that writeByteArray writes for a null array.
        if (size < 0) {
            return null;
        } else {
            byte[] b = new byte[size];
            parcel.readByteArray(b);
            return b;
        }
    }

    @Override
    protected CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public boolean readField(int field) {

        // Skip over stored fields until the requested id or the end is reached
        while (nextRead < end) {
            // A field already found returns at once without moving the parcel, so a repeated call
            // leaves the read position where it is.
            if (fieldId == field) {
                return true;
            }

            // Ids are compared as decimal strings, so a stored id sorting after the requested one
            // ends the search. For example "10" sorts before "9".
            if (String.valueOf(fieldId).compareTo(String.valueOf(field)) > 0) {
                // Fields must be asked for in stored order: once field 2 is current, readField(1)
                // compares "2" with "1" and returns false.
                return false;
            }

            // Example from the start: fieldId is -1 and "-1" sorts before "1", so the first header
            // is read, fieldId becomes 1 and the next pass returns true.
            parcel.setDataPosition(nextRead);
            int size = parcel.readInt();
            fieldId = parcel.readInt();
            // The size includes the header, so this lands on the next header.
            nextRead += size;
        }

        // Reached when the scan hits end; true only if the last header read carries the wanted id.
        return fieldId == field;
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return parcel.readParcelable(getClass().getClassLoader());
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public void setOutputField(int field) {
        closeField();
        currentField = field;
        positionLookup.put(currentField, parcel.dataPosition());
        // Size placeholder, overwritten when closeField runs for this field.
        writeInt(0);
        writeInt(field);
    }

    @Override
    public void writeBoolean(boolean val) {
        parcel.writeInt(val ? 1 : 0);

    }
}
