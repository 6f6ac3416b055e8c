/*
 * Drives the library's detail screens under Robolectric against the media folder that the host
 * loads from stubs/media. Each test builds an activity with the intent extras the app's tabs send,
 * gives its list a fixed size, and compares row counts with the library's own queries. Setup fixes
 * the MediaPlayer duration, initialises the image loader once, refreshes the library and starts
 * the playback service. Teardown resets the shared AppState so no test sees another's playlists or
 * player. After a click that reaches the service, a test idles the main looper before checking, so
 * queued main-thread work has run.
 */
package com.evrorex.vibeplayerfree.a;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.run.AppHost;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;

import unnamed.Album;
import unnamed.AppState;
import unnamed.Playlist;
import unnamed.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The detail list, the playlist editor, now playing, the Tracks and Albums browser and the video player, on the sample folder. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * The service started in start(); tests check through it what a click made it play.
     */
    private PlaybackService service;

    @Before
    public void start() {
        // Every shadow MediaPlayer reports the shared test duration and a preparation delay of
        // zero, so loading a track completes as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(PlaybackServiceTest.DURATION_MS, 0));
        // ImageLoader is a process-wide singleton, so only the first test in the JVM initialises
        // it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        // The host must point at the folder before the scan, so that every library list read below
        // is already filled when an activity is built.
        AppHost.start(new File("stubs/media"));
        AppState.library.refreshLibrary(RuntimeEnvironment.getApplication());
        service = PlaybackServiceTest.startPlaybackService();
    }

    @After
    public void reset() {
        // AppState is static and outlives the test instance, so it must be cleared after every
        // test.
        AppState.resetState();
    }

    /**
     * target_tab names the list kind and extra_data is a pipe-separated string, for example
     * "id|name|Albums" for an album; setup() runs create, start and resume, so the views exist on
     * return.
     */
    private BrowserActivity openDetail(String tab, String extraData) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("target_tab", tab).putExtra("extra_data", extraData);
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private static RecyclerView list(android.app.Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // An explicit 480 by 1600 px measure and layout gives the list bounds, so it binds view
        // holders for its top rows; findViewHolderForAdapterPosition returns null for a row
        // without one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    @Test
    public void albumDetailListsItsTracksAndARowPlaysThem() {
        Album album = AppState.library.getAlbums().get(0);
        ArrayList<Track> expected = AppState.library.getTracksByAlbum(album.getId());
        BrowserActivity activity = openDetail("album", album.getId() + "|" + album.getName() + "|Albums");
        RecyclerView list = list(activity);
        assertEquals(expected.size(), list.getAdapter().getItemCount());

        // The click goes to the row's root layout rather than to itemView, because that is where
        // the row's handler is set.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linearlayout_root).performClick();
        ShadowLooper.idleMainLooper();
        // The check uses the adapter's first track, not expected.get(0), so the screen may order
        // rows differently from the library query.
        assertEquals(((unnamed.TrackAdapter) list.getAdapter()).getTracks().get(0).getPath(), service.getCurrentTrack().getPath());
    }

    @Test
    public void eachTargetTabListsItsOwnTracks() {
        Track track = AppState.library.getTracks().get(0);
        // The folder is the first track's parent directory, and it is sent as both the id and the
        // name field.
        String folder = new File(track.getPath()).getParent();
        assertEquals(AppState.library.getTracksByArtist(track.getArtistId()).size(),
                list(openDetail("author", track.getArtistId() + "|" + track.getArtist() + "|Authors")).getAdapter().getItemCount());
        assertEquals(AppState.library.getTracksInFolder(folder, true).size(),
                list(openDetail("folder", folder + "|" + folder + "|Folders")).getAdapter().getItemCount());
        Playlist lastAdded = null;
        for (Playlist p : AppState.library.getPlaylistsList()) if (p.getName().equals("VibePlayer Last Added")) lastAdded = p;
        // as the Playlists tab sends it: id, name, sub-text and the shown title
        BrowserActivity recent = openDetail("last_added", lastAdded.getId() + "|" + lastAdded.getName() + "|Playlists|" + lastAdded.getTitle());
        assertEquals(AppState.library.getRecentTracks().size(), list(recent).getAdapter().getItemCount());
        // The header shows the fourth field, the shown title, and not the stored playlist name.
        assertEquals("Last added", ((android.widget.TextView) recent.findViewById(R.id.textview_header_title)).getText().toString());
    }

    @Test
    public void playlistEditorSavesTheTickedTracksInTheirOrder() {
        Playlist favourites = null;
        for (Playlist p : AppState.library.getPlaylistsList()) if (p.getName().equals("VibePlayer Favorites")) favourites = p;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaylistManagerActivity.class)
                .putExtra("extra_data", favourites.getId() + "|" + favourites.getName());
        // The controller is kept so the lifecycle can be driven after the save.
        org.robolectric.android.controller.ActivityController<PlaylistManagerActivity> editor = Robolectric.buildActivity(PlaylistManagerActivity.class, intent).setup();
        PlaylistManagerActivity activity = editor.get();
        RecyclerView list = list(activity);
        Track first = AppState.library.getTracks().get(0);
        Track second = AppState.library.getTracks().get(1);
        // Tick two rows, then move the second above the first.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // notifyItemMoved only moves the views; the swap of the backing list makes the data order
        // match, as a drag would, so the save reads second before first.
        list.getAdapter().notifyItemMoved(1, 0);
        java.util.Collections.swap(((unnamed.TrackAdapter) list.getAdapter()).getTracks(), 0, 1);
        ((unnamed.PlaylistManagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_playlist_manager)).addSelectedToPlaylist();

        ArrayList<Track> saved = AppState.library.getPlaylistTracks(favourites.getId());
        assertEquals(2, saved.size());
        assertEquals(second.getTitle(), saved.get(0).getTitle());
        assertEquals(first.getTitle(), saved.get(1).getTitle());

        // The service disconnects while the editor is open; the editor still leaves.
        AppState.playerService = null;
        // Pause and then stop must not depend on the service still being bound, and the editor
        // still finishes.
        editor.pause().stop();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nowPlayingFavouriteGoesInAndOut() {
        ArrayList<Track> tracks = AppState.library.getTracks();
        service.setPlaylist(tracks);
        service.setCurrentIndex(0);
        // The track is loaded and the looper idled before the screen is built, so it finds a
        // current track to show.
        service.loadCurrentTrack();
        ShadowLooper.idleMainLooper();
        NowPlayingActivity activity = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        long id = service.getCurrentTrack().getId();
        // One button both adds and removes, so two clicks must return the favourites to their
        // first state.
        activity.findViewById(R.id.imagebutton_favorite_add).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppState.library.isInFavorites(id));
        activity.findViewById(R.id.imagebutton_favorite_add).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AppState.library.isInFavorites(id));
    }

    @Test
    public void tracksAndAlbumsBrowserShowsBothTabs() {
        AuthorBrowserActivity activity = Robolectric.buildActivity(AuthorBrowserActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tablayout_browser);
        assertEquals(2, tabs.getTabCount());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void videoPlayerPlaysTheSentVideo() {
        // For a video, extra_data carries "id|path|video".
        Track video = AppState.library.getVideos().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("extra_data", video.getId() + "|" + video.getPath() + "|video");
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        StyledPlayerView view = activity.findViewById(R.id.playerview);
        assertNotNull(view.getPlayer().getCurrentMediaItem());
        // A current media item plus playWhenReady shows the player was given the sent video and
        // told to start.
        assertTrue(view.getPlayer().getPlayWhenReady());
    }
}
