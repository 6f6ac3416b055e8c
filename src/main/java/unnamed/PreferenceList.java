package unnamed;

/**
 * A group with layout type 1 and three fixed items, in the order shown.
 */
public class PreferenceList extends PreferenceGroup2 {

    public PreferenceList() {
        buildItems();
    }

    /**
     * The order of addItem calls sets the order of the items.
     */
    private void buildItems() {
        setLayoutType(1);

        this.addItem(new PreferenceItem(2));
        this.addItem(new PreferenceToggle());
        this.addItem(new PreferenceItem(1));
    }
}
