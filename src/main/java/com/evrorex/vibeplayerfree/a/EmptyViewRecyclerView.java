/*
 * A RecyclerView that trades places with a supplied text view whenever its adapter has no items.
 * setAdapter registers an observer and runs it once immediately, so visibility is right from the
 * start. Afterwards only full onChanged notifications reapply it.
 */
package com.evrorex.vibeplayerfree.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.ThemeSettings;

public class EmptyViewRecyclerView extends RecyclerView {
    /**
     * Stays null until setEmptyView is called, and while null the observer does nothing.
     */
    private TextView emptyView;

    public EmptyViewRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);

        // Shows the empty view instead of the list while the adapter has no items
        AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                Adapter adapter = getAdapter();

                if (adapter != null && emptyView != null) {
                    if (adapter.getItemCount() == 0) {
                        emptyView.setTextColor(ThemeSettings.recyclerViewMainTextColor);
                        emptyView.setVisibility(View.VISIBLE);
                        setVisibility(View.GONE);

                    } else {
                        emptyView.setVisibility(View.GONE);
                        setVisibility(View.VISIBLE);

                    }
                }
            }
        };

        // With a null adapter the observer is still run once below, but it does nothing because
        // getAdapter returns null.
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }

        // Runs at once so the empty state shows before any notification. If setEmptyView is called
        // after setAdapter, this first pass is skipped.
        observer.onChanged();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = (TextView) emptyView;
    }
}
