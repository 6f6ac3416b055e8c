/*
 * Sets up a detail screen's collapsing header once, in the constructor, from views already in the
 * activity's layout. It themes the toolbar and makes it the action bar, fills the title and
 * subtitle from extraData, shows the track count, wires the play-all button and loads the cover.
 * Search filters the list only after setupMenu has been given the options menu. release drops the
 * activity and toolbar, so updateTrackCount would then fail on the null activity and the header
 * should not be used after it.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.evrorex.vibeplayerfree.R;

/**
 * The detail list's collapsing header: the cover, the list's title and subtitle from extra_data
 * ("id|title|subtitle", or "id|name|subtitle|title" for a playlist), its track count, a play-all button and the search of the toolbar menu.
 */
public class BrowserHeader {

    public interface PlayAllListener {
        void onPlayAll();
    }

    public interface FilterListener {
        void onFilter(String query);
    }

    private Toolbar toolbar;
    private TextView countText;
    private SearchMenuHandler searchHandler;
    private DetailsTransitionHelper transitionHelper;
    private Activity activity;
    private FilterListener filterListener;

    public BrowserHeader(Activity activity, boolean transition, String tab, String coverArtPath, String extraData,
                         int position, int count, final PlayAllListener playAllListener, FilterListener filterListener) {
        this.activity = activity;
        this.filterListener = filterListener;
        // split takes a regex, so the pipe is escaped, and it drops trailing empty fields, which
        // is why each index below is checked against parts.length. For example, "7|Rock|12 albums"
        // gives the title Rock and the subtitle 12 albums.
        String[] parts = extraData.split("\\|");
        toolbar = activity.findViewById(R.id.toolbar);
        ThemeSettings.styleToolbar(toolbar, false, false);
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) activity).getSupportActionBar().setTitle(null);
        CollapsingToolbarLayout collapsingToolbar = activity.findViewById(R.id.collapsingtoolbarlayout);
        // CollapsingToolbarLayout paints the scrim colour over the toolbar once the header has
        // collapsed.
        collapsingToolbar.setContentScrimColor(ThemeSettings.coverHeaderToolbarBackgroundColor);
        activity.findViewById(R.id.linearlayout_details).setBackgroundColor(ThemeSettings.coverHeaderBackgroundColor);
        TextView titleText = activity.findViewById(R.id.textview_header_title);
        // A playlist sends "id|name|label|title": its title is the shown, localized name.
        titleText.setText(parts.length > 3 ? parts[3] : parts.length > 1 ? parts[1] : "");
        titleText.setTextColor(ThemeSettings.coverHeaderMainTextColor);
        TextView subtitleText = activity.findViewById(R.id.textview_header_subtitle);
        subtitleText.setText(parts.length > 2 ? parts[2] : "");
        subtitleText.setTextColor(ThemeSettings.coverHeaderSubTextColor);
        countText = activity.findViewById(R.id.textview_header_count);
        countText.setTextColor(ThemeSettings.coverHeaderOtherTextsColor);
        // updateTrackCount ignores its mode, so this call simply writes the starting count.
        updateTrackCount(1, count);
        ImageButton playAll = activity.findViewById(R.id.imagebutton_header_play_all);
        playAll.setColorFilter(ThemeSettings.coverHeaderOptionsColor);
        playAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAllListener.onPlayAll();
            }
        });
        ImageView cover = activity.findViewById(R.id.imageview_header_cover);
        // A null path skips loading and leaves the image view as it was inflated.
        if (coverArtPath != null) ImageLoader.getInstance().displayImage(coverArtPath, cover);
        // setTransitionName exists only from API 21, so older devices get no shared-element
        // transition. The tab string becomes the cover's transition name.
        if (transition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cover.setTransitionName(tab);
            // transitionHelper stays null when there is no transition, which is why release checks
            // it.
            transitionHelper = new DetailsTransitionHelper(activity, activity.findViewById(R.id.recyclerview), tab);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setupMenu(Menu menu) {
        // Only submitted queries reach filterListener; expanding or collapsing the search does
        // nothing here.
        searchHandler = new SearchMenuHandler(activity, menu, new SearchMenuHandler.SearchListener() {
            @Override
            public void search(String query) {
                filterListener.onFilter(query);
            }

            @Override
            public void onSearchExpanded() {
            }

            @Override
            public void onSearchCollapsed() {
            }
        });
    }

    /** mode 0 after a delete, 1 after a (re)load: both show the new count. */
    public void updateTrackCount(int mode, int count) {
        // The count is formatted by LocaleUtils and followed by the localized word for tracks, so
        // a count of 12 shows as "12" plus a space and that word.
        countText.setText(LocaleUtils.formatLong(count) + " " + activity.getString(R.string.tabs_sub_text_tracks));
    }

    public void resetSearch() {
        // This does nothing until setupMenu has created the handler.
        if (searchHandler != null) searchHandler.collapseSearch();
    }

    /**
     * The handler and helper are released before their fields are cleared. countText and
     * filterListener are kept.
     */
    public void release() {
        if (searchHandler != null) searchHandler.release();
        if (transitionHelper != null) transitionHelper.clear();
        searchHandler = null;
        transitionHelper = null;
        activity = null;
        toolbar = null;
    }
}
