/*
 * Supplies the main screen's ViewPager pages from a list of tab titles. Each title string picks
 * the fragment that getItem creates, and the page count is fixed to the size of the list at
 * construction. setPrimaryItem records the visible page so that getCurrentPosition can report it.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    private int currentPosition = 0;
    private int count;
    private List<String> titles;
    public MainPagerAdapter(FragmentManager fm, List<String> titles) {
        // Only the visible page's fragment is resumed; the other pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The count is read once, so later changes to the titles list do not change the number of
        // pages.
        this.count = titles.size();
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        this.currentPosition = position;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        switch (titles.get(position)) {
            case "Albums": return new AlbumsTabFragment();
            case "Authors": return new AuthorsFragment();
            case "Genres": return new GenresFragment();
            case "Folders": return new MusicFoldersFragment();
            case "Playlists": return new PlaylistsFragment();
            case "Videos": return new VideoFoldersFragment();
            case "Tracks": return new TrackListFragment();
            // An unknown title gets the same track list page as "Tracks".
            default: return new TrackListFragment();
        }
    }

    /** The page's live fragment (the one the pager holds, created if need be). */
    public Fragment getFragment(ViewPager pager, int position) {
        return (Fragment) instantiateItem(pager, position);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
