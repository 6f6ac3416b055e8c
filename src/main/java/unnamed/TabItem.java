package unnamed;

/**
 * One main-screen tab in the library tabs chooser: its key (the name saved in
 * pref_library_tabs_selected, e.g. "Tracks"), its shown title and whether it is checked.
 */
public class TabItem {
    private String name;
    private String title;
    private boolean checked = false;

    public TabItem(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
