package unnamed;

/**
 * A sequential set of three transitions: fade out, change bounds, fade in.
 */
public class PreferenceList extends androidx.transition.TransitionSet {

    public PreferenceList() {
        buildItems();
    }

    /**
     * The order of the addTransition calls sets the order in which they run.
     */
    private void buildItems() {
        setOrdering(ORDERING_SEQUENTIAL);

        this.addTransition(new androidx.transition.Fade(androidx.transition.Fade.OUT));
        this.addTransition(new androidx.transition.ChangeBounds());
        this.addTransition(new androidx.transition.Fade(androidx.transition.Fade.IN));
    }
}
