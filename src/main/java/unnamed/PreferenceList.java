package unnamed;

/**
 * A group with layout type 1 and three fixed items, in the order shown.
 */
public class PreferenceList extends androidx.transition.TransitionSet {

    public PreferenceList() {
        buildItems();
    }

    /**
     * The order of addItem calls sets the order of the items.
     */
    private void buildItems() {
        setOrdering(1);

        this.addTransition(new androidx.transition.Fade(2));
        this.addTransition(new androidx.transition.ChangeBounds());
        this.addTransition(new androidx.transition.Fade(1));
    }
}
