/*
 * Reads a table from a ByteBuffer whose vtable is found through a signed int offset. init must run
 * first and locates the vtable; fieldOffset maps a vtable slot to an offset within the table;
 * indirect, vectorStart and vectorLength follow stored relative int offsets.
 */
package unnamed;

import java.nio.ByteBuffer;

public class Table
{
    protected int offset;
    protected ByteBuffer buffer;

    private int vtableOffset;
    private int vtableLength;

    public Table()
    {
        Platform.getInstance();
    }

    protected int indirect(int offset)
    {
        return offset + buffer.getInt(offset);
    }

    protected int fieldOffset(int vtableOffset)
    {
        // A slot at or past the vtable length reads as 0, e.g. length 8, slot 10 gives 0.
        return vtableOffset < vtableLength ? buffer.getShort(this.vtableOffset + vtableOffset) : 0;
    }

    protected void init(int offset, ByteBuffer buffer)
    {
        this.buffer = buffer;

        short vtableLength = 0;

        if (buffer != null) {
            this.offset = offset;

            // E.g. a table at 100 holding 12 gives a vtable at 88.
            vtableOffset = offset - buffer.getInt(offset);

            vtableLength = buffer.getShort(this.vtableOffset);
        } else {
            // With no buffer the vtable length is 0, so every fieldOffset call returns 0.
            this.offset = 0;
            vtableOffset = 0;
        }

        this.vtableLength = vtableLength;
    }

    protected int vectorStart(int vectorOffset)
    {
        vectorOffset += offset;
        vectorOffset += buffer.getInt(vectorOffset);

        // E.g. table at 100, field 8: position 108 holding 20 gives 128, where the length int
        // sits; data starts at 132.
        return vectorOffset + 4;
    }

    protected int vectorLength(int vectorOffset)
    {
        vectorOffset += offset;
        vectorOffset += buffer.getInt(vectorOffset);

        return buffer.getInt(vectorOffset);
    }
}
