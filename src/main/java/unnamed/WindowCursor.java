/*
 * Presents a CursorWindow as a read-only Cursor. The typed getters read the cell at the current
 * position and the given column straight from the window, and the move methods keep position
 * within 0 to count - 1. Most other Cursor methods throw UnsupportedOperationException, among them
 * close, every column-name lookup and observer registration, so columns must be addressed by
 * index.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

public final class WindowCursor implements Cursor {

    /**
     * Row count read once at construction; getCount asks the window each time, so the two differ
     * if the window's rows change.
     */
    private final int count;
    private final CursorWindow window;
    /**
     * Starts at 0, not before the first row, so getters read row 0 before any move and isFirst is
     * already true.
     */
    private int position;

    public WindowCursor(CursorWindow cw) {
        window = cw;
        count = cw.getNumRows();
    }

    /**
     * Cursor is Closeable, so using this object in try-with-resources throws when the block exits.
     */
    public void close() {
        throw new UnsupportedOperationException();
    }

    public void copyStringToBuffer(int column, CharArrayBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    public void deactivate() {
        throw new UnsupportedOperationException();
    }

    public byte[] getBlob(int column) {
        return window.getBlob(position, column);
    }

    public int getColumnCount() {
        throw new UnsupportedOperationException();
    }

    public int getColumnIndex(String name) {
        throw new UnsupportedOperationException();
    }

    public int getColumnIndexOrThrow(String name) {
        throw new UnsupportedOperationException();
    }

    public String getColumnName(int column) {
        throw new UnsupportedOperationException();
    }

    public String[] getColumnNames() {
        throw new UnsupportedOperationException();
    }

    public int getCount() {
        return window.getNumRows();
    }

    public double getDouble(int column) {
        return window.getDouble(position, column);
    }

    public Bundle getExtras() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setExtras(Bundle extras) {
        throw new UnsupportedOperationException();
    }

    public float getFloat(int column) {
        return window.getFloat(position, column);
    }

    public int getInt(int column) {
        return window.getInt(position, column);
    }

    public long getLong(int column) {
        return window.getLong(position, column);
    }

    public Uri getNotificationUri() {
        // No notification uri can be set, since setNotificationUri throws, so this returns null.
        return null;
    }

    public int getPosition() {
        return position;
    }

    public short getShort(int column) {
        return window.getShort(position, column);
    }

    public String getString(int column) {
        return window.getString(position, column);
    }

    public int getType(int column) {
        throw new UnsupportedOperationException();
    }

    public boolean getWantsAllOnMoveCalls() {
        throw new UnsupportedOperationException();
    }

    public boolean isAfterLast() {
        throw new UnsupportedOperationException();
    }

    public boolean isBeforeFirst() {
        throw new UnsupportedOperationException();
    }

    public boolean isClosed() {
        throw new UnsupportedOperationException();
    }

    public boolean isFirst() {
        return position == 0;
    }

    public boolean isLast() {
        // With count 0 this compares position with -1, so it is false for an empty window.
        return position == count - 1;
    }

    public boolean isNull(int column) {
        return window.isNull(position, column);
    }

    public boolean move(int offset) {
        // Relative move through moveToPosition: at position 2, move(-3) targets -1, returns false
        // and leaves position at 2.
        return moveToPosition(position + offset);
    }

    public boolean moveToFirst() {
        // Sets position to 0 even on an empty window, where it still returns false.
        position = 0;
        return count > 0;
    }

    public boolean moveToLast() {
        if (count > 0) {
            position = count - 1;
            return true;
        } else return false;
    }

    public boolean moveToNext() {
        // Stops on the last row instead of stepping past it, so no after-last state exists.
        if (position < count - 1) {
            ++position;
            return true;
        } else return false;
    }

    public boolean moveToPosition(int position) {
        // Out-of-range targets are refused without changing the current position.
        if (position < 0 || position >= count) return false;

        this.position = position;

        return true;
    }

    public boolean moveToPrevious() {
        // Stops at row 0; there is no before-first state either.
        if (position > 0) {
            --position;
            return true;
        } else return false;
    }

    public void registerContentObserver(ContentObserver observer) {
        throw new UnsupportedOperationException();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        throw new UnsupportedOperationException();
    }

    public boolean requery() {
        throw new UnsupportedOperationException();
    }

    public Bundle respond(Bundle extras) {
        throw new UnsupportedOperationException();
    }

    public void setNotificationUri(ContentResolver cr, Uri uri) {
        throw new UnsupportedOperationException();
    }

    public void unregisterContentObserver(ContentObserver observer) {
        throw new UnsupportedOperationException();
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        throw new UnsupportedOperationException();
    }
}
