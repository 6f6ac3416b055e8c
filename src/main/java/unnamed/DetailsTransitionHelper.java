/*
 * Sets up the window transitions of a details screen whose header image takes part in a shared
 * element transition. The constructor finds the views, installs a fade for window enter and exit,
 * and gives the header cover the supplied transition name. While the shared element enters, the
 * toolbar is moved into the decor view's overlay and the details layout and list are hidden. When
 * the transition ends, pauses or is cancelled, the toolbar goes back into the collapsing toolbar;
 * on end or cancel the content also becomes visible again.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.transition.Fade;
import android.transition.Transition;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.evrorex.vibeplayerfree.R;

public class DetailsTransitionHelper {

    private CollapsingToolbarLayout collapsingToolbar;
    private LinearLayout detailsLayout;
    private String transitionName;
    private ImageView headerCover;
    private RecyclerView recyclerView;
    private ViewGroup decorView;
    private Toolbar toolbar;

    public DetailsTransitionHelper(final Activity activity,
                                   final RecyclerView recyclerView,
                                   final String transitionName) {

        this.transitionName = transitionName;

        final Window window = activity.getWindow();

        decorView = (ViewGroup) window.getDecorView();
        toolbar = activity.findViewById(R.id.toolbar);
        collapsingToolbar = activity.findViewById(R.id.collapsingtoolbarlayout);
        headerCover = activity.findViewById(R.id.imageview_header_cover);
        detailsLayout = activity.findViewById(R.id.linearlayout_details);
        this.recyclerView = recyclerView;

        setupFadeTransitions(window);
        setupSharedElementListener(activity);
    }

    /**
     * Adding the toolbar to the overlay detaches it from its parent so it draws above the moving
     * shared element; the transition APIs used here need API 21.
     */
    @TargetApi(21)
    private void addToolbarToOverlay() {
        decorView.getOverlay().add(toolbar);
    }

    @TargetApi(21)
    private void setupSharedElementListener(final Activity activity) {

        // The header cover must carry the same transition name as the source view, or the
        // framework cannot pair the two.
        headerCover.setTransitionName(transitionName);

        activity.getWindow().getSharedElementEnterTransition()
                .addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionCancel(final Transition transition) {
                        // The end, cancel and pause callbacks each remove this listener, so it
                        // serves only one transition.
                        transition.removeListener(this);
                        restoreToolbar();
                        detailsLayout.setAlpha(1.0f);
                        recyclerView.setAlpha(1.0f);
                    }

                    @Override
                    public void onTransitionEnd(final Transition transition) {
                        transition.removeListener(this);
                        restoreToolbar();

                        // Content fades in over 200 ms, starting 100 ms after the transition ends;
                        // on cancel it is shown at once instead.
                        detailsLayout.animate().alpha(1.0f).setStartDelay(100).setDuration(200).setListener(null);
                        recyclerView.animate().alpha(1.0f).setStartDelay(100).setDuration(200).setListener(null);
                    }

                    @Override
                    public void onTransitionPause(final Transition transition) {
                        transition.removeListener(this);
                        restoreToolbar();
                    }

                    @Override
                    public void onTransitionResume(final Transition transition) {
                    }

                    @Override
                    public void onTransitionStart(final Transition transition) {
                        addToolbarToOverlay();

                        detailsLayout.setAlpha(0.0f);
                        recyclerView.setAlpha(0.0f);
                    }
                });

    }

    @TargetApi(21)
    private void setupFadeTransitions(final Window window) {

        final Fade fade = new Fade();

        // The system bar backgrounds and the player controls are excluded so they stay in place
        // while the rest of the window fades.
        fade.excludeTarget(android.R.id.statusBarBackground, true);
        fade.excludeTarget(android.R.id.navigationBarBackground, true);
        fade.excludeTarget(R.id.playercontrolview, true);
        fade.excludeTarget(R.id.playercontrolview_root, true);

        window.setEnterTransition(fade);
        window.setExitTransition(fade);
    }

    @TargetApi(21)
    private void restoreToolbar() {
        // Exceptions are ignored, for example adding a toolbar that already has a parent again.
        try {
            decorView.getOverlay().remove(toolbar);
            collapsingToolbar.addView(toolbar);
        } catch (final Exception exception) {
        }
    }

    /**
     * Drops every view reference. The transition callbacks read these fields, so they must not
     * fire after this.
     */
    public void clear() {

        transitionName = null;

        decorView = null;
        toolbar = null;
        collapsingToolbar = null;
        headerCover = null;
        detailsLayout = null;
        recyclerView = null;
    }
}
