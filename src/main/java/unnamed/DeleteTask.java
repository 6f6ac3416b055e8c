/*
 * Deletes media in the background and reports progress to a ScanCallback. The constructor fixes
 * mediaType, which picks one of four AppState.library removals in doInBackground; each removal
 * returns the file paths to delete. Those paths go to MediaScannerConnection.scanFile, and for
 * each scanned path the completion listener deletes the content-resolver row (when a uri came
 * back) and then the file, and publishes whether that file was the player's current track.
 * onProgressUpdate runs on the UI thread, clears the current track when flagged, and counts
 * completions against fileCount until it calls onFinished. The callback hears onStart first, from
 * onPreExecute.
 */
package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Progress is one Boolean per deleted file; doInBackground returns before the scans end, so
 * completion is signalled through onProgressUpdate rather than onPostExecute.
 */
public class DeleteTask extends AsyncTask<Void, Boolean, Void> {

    public interface ScanCallback {

        void onStart(int itemCount);

        void onFinished();

        void onProgress(int counter);
    }

    /**
     * Held weakly: get() yields null once the context is collected, and in doInBackground the
     * resulting exception is caught and ends in notifyFinished.
     */
    private WeakReference<Context> contextRef;
    private String mediaType;
    private String folderPath;
    private ScanCallback callback;
    /**
     * Only passed to onStart: the caller's count for an album, otherwise the size of the given
     * list.
     */
    private int itemCount;
    private ArrayList<Image> items;
    private int fileCount = 0;
    private int processedCount = 0;
    private ArrayList<Track> tracks;

    /**
     * Album form: no list is kept, and doInBackground asks the library for every image in the
     * bucket.
     */
    public DeleteTask(Context context, String albumPath, int count, ScanCallback scanCallback) {
        contextRef = new WeakReference<>(context);

        folderPath = albumPath;
        itemCount = count;
        callback = scanCallback;

        mediaType = "images_album";
    }

    public DeleteTask(Context context, String albumPath, ArrayList<Image> imageList, ScanCallback scanCallback) {
        contextRef = new WeakReference<Context>(context);

        folderPath = albumPath;
        items = imageList;
        itemCount = imageList.size();
        callback = scanCallback;

        mediaType = "images";
    }

    public DeleteTask(Context context, ArrayList<Track> itemList, boolean isAudio, ScanCallback scanCallback) {

        contextRef = new WeakReference<Context>(context);

        tracks = itemList;
        itemCount = itemList.size();
        callback = scanCallback;

        mediaType = isAudio ? "audio_tracks" : "video_tracks";
    }

    /**
     * Clears callback after onFinished returns, so a later call throws on null and that exception
     * is swallowed; exceptions thrown inside the callback are swallowed too.
     */
    private void notifyFinished() {

        try {

            callback.onFinished();

            callback = null;

        } catch (Exception ex) {

        }
    }

    private void notifyProgress(int counter) {

        try {

            callback.onProgress(counter);

        } catch (Exception ex) {

        }
    }

    @Override
    protected Void doInBackground(Void... voids) {

        String[] paths = null;

        switch (mediaType) {

            case "images_album":

                ArrayList<Image> imageList = AppState.library.getImagesInBucket(folderPath);
                paths = AppState.library.removeImagesFromBucket(folderPath, imageList);
                break;

            case "images":

                paths = AppState.library.removeImagesFromBucket(folderPath, items);
                break;

            case "audio_tracks":

                paths = AppState.library.removeTracks(tracks, true);

                break;

            case "video_tracks":

                paths = AppState.library.removeTracks(tracks, false);

                break;
        }

        //delete the files one at a time
        if (paths != null) {

            fileCount = paths.length;

            try {

                //scan
                MediaScannerConnection.scanFile(contextRef.get().getApplicationContext(), paths, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, Uri uri) {

                                // Checked before the file is deleted; a null current track counts
                                // as not playing.
                                boolean playingFile = AppState.playerService.getCurrentTrack() != null && path.equals(AppState.playerService.getCurrentTrack().getPath());

                                //get the match and delete all rows for the file
                                if (uri != null) {

                                    //delete original
                                    contextRef.get().getApplicationContext().getContentResolver().delete(uri, null, null);
                                }

                                //now delete the file from the fs
                                File deleteFile = new File(path);
                                deleteFile.delete();

                                //report progress, flagging whether the current track was deleted
                                publishProgress(playingFile);
                            }
                        });

            } catch (Exception throwable) {
                notifyFinished();
            }

        } else {

            notifyFinished();
        }

        return null;
    }

    //called once for each deleted file
    @Override
    protected void onProgressUpdate(Boolean... values) {
        super.onProgressUpdate(values);

        if (values != null && values.length > 0)

            if (values[0]) AppState.playerService.clearCurrentTrack();

        processedCount++;

        // With fileCount 3 the updates give onProgress(1), onProgress(2) and then onFinished, so
        // onProgress never receives fileCount itself.
        if (processedCount < fileCount) {

            notifyProgress(processedCount);

        } else {

            notifyFinished();
        }
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        try {

            callback.onStart(itemCount);

        } catch (Exception ex) {

        }
    }
}
