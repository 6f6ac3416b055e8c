/*
 * Inflates item and drop-down views for a cursor-backed adapter from one layout resource given to
 * the constructor.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

public abstract class CursorAdapterBase extends CursorAdapter {
    private int mLayout;
    private LayoutInflater mInflater;

    /**
     * Set only in the constructor, so drop-down rows always use the same layout as normal rows.
     */
    private int mDropDownLayout;

    @Deprecated
    public CursorAdapterBase(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mLayout = mDropDownLayout = layout;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(mLayout, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(mDropDownLayout, parent, false);
    }
}
