/*
 * Lets at most one RecyclerView row show its expanded action panel. Each row's bind code calls
 * bindToggle, which shows or hides the panel from expandedPosition and installs a click handler;
 * the handler changes expandedPosition, starts a delayed transition on the list and asks the
 * adapter to rebind the clicked row and, if another row was last expanded, that row too. The item
 * animator is removed in the constructor so only the transition animates. reset collapses without
 * notifying the adapter, and release drops every held reference.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.evrorex.vibeplayerfree.R;

public class SelectionController {

    private RecyclerView recyclerView;
    
    private RecyclerView.Adapter adapter;
    
    private Resources resources;

    /**
     * -1 means no row is expanded.
     */
    private int expandedPosition = -1;
    
    /**
     * Set whenever an expanded row is bound and never cleared on collapse, so it can name a row
     * that is now closed.
     */
    private int selectedPosition = -1;

    public SelectionController(RecyclerView recyclerView, RecyclerView.Adapter adapter, Resources resources) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.resources = resources;

        recyclerView.setItemAnimator(null);
    }
    
    /**
     * A new transition is built for each click. It lasts 300 ms, and a fade-out is added
     * only when fadeButtons is true.
     */
    private TransitionSet createTransition(boolean fadeButtons) {

        TransitionSet transition = new TransitionSet();

        // TransitionSet passes this duration to each child, so with the fade added the two
        // children run 300 ms each, one after the other.
        transition.setDuration(300L);

        transition.setOrdering(TransitionSet.ORDERING_SEQUENTIAL);

        if (fadeButtons)
            transition.addTransition(new Fade(Fade.OUT));

        transition.addTransition(new ChangeBounds());

        transition.setInterpolator(new FastOutSlowInInterpolator());
        
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

                // swallow drag gestures while the transition runs
                recyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Consuming ACTION_MOVE blocks scrolling while rows change size; taps and
                        // other actions still pass through.
                        return event.getAction() == MotionEvent.ACTION_MOVE;
                    }
                });
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {

                // Returning false restores normal touch handling once the transition ends.
                recyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
        });

        return transition;
    }
    
    private void tintButtons(ImageButton... buttons) {
        
        for (ImageButton button : buttons)
            button.setColorFilter(ThemeSettings.expandableMenuActionsColor, PorterDuff.Mode.SRC_ATOP);
    }

    public void release() {

        recyclerView = null;
        adapter = null;
        resources = null;
    }
    
    public void reset() {
        
        expandedPosition = -1;
    }

    public void bindToggle(final int position, final ImageButton toggleButton, LinearLayout selectionPanel, ImageButton... buttons) {

        // Captured at bind time; the click handler relies on the rebind after each click to
        // refresh it.
        final boolean expanded = position == expandedPosition;
        
        if (expanded)
            tintButtons(buttons);
        
        selectionPanel.setVisibility(expanded ? View.VISIBLE : View.GONE);
        
        toggleButton.setImageDrawable(ResourcesCompat.getDrawable(resources,
                expanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more, null));
        
        toggleButton.setActivated(expanded);
        
        if (expanded)
            selectedPosition = position;

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // Example: with nothing expanded, clicking row 3 sets 3; after the rebind,
                // clicking row 3 again sets -1.
                expandedPosition = expanded ? -1 : position;

                // Example: row 2 was last expanded and row 5 is clicked, so the fade runs and rows
                // 2 and 5 are both rebound, closing row 2.
                boolean fadeButtons = selectedPosition != position;
                
                TransitionManager.beginDelayedTransition(recyclerView, createTransition(fadeButtons));

                if (fadeButtons)
                    adapter.notifyItemChanged(selectedPosition);
                
                adapter.notifyItemChanged(position);
            }
        });
    }
}
