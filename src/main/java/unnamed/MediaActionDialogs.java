package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.vibeplayerfree.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

// Dialogs for playlist, delete, rename and restart actions on tracks and images.
public class MediaActionDialogs {

    // Progress dialog shown while a delete task runs
    private static ProgressDialog progressDialog;

    // =========================================================================
    // ================================== INTERFACES ===========================
    // =========================================================================

    // RenameListener receives rename completion events.
    public interface RenameListener {
        /**
         * Called after a rename has been stored; never called on an empty name, an unchanged name
         * or a failed rename.
         */
        void onRenamed();
    }

    // DeleteListener receives deletion events
    public interface DeleteListener {
        /**
         * Called before the delete work starts, and only from the OK or delete action, never on
         * cancel.
         */
        void onDeleteStart();
        /**
         * The count is 0 after a full delete and 1 when only the vibration file was removed.
         */
        void onDeleteFinish(int removedCount);
    }

    // PlaylistAddListener receives the table name of a playlist that tracks were added to.
    public interface PlaylistAddListener {
        /**
         * Receives the table name, which is the user's typed name for a new playlist.
         */
        void onPlaylistAdded(String tableName);
    }

    // showRestartDialog
    // Prompt the user to restart VibePlayer.
    public static void showRestartDialog(Context activity) {
        // The dialog cannot be dismissed by touching outside; the user must answer yes or no.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeSettings.alertDialogStyle);
        builder.setTitle(R.string.dialogue_restart_title);
        builder.setMessage(R.string.dialogue_restart_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialogue_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Restarts the app from the context passed in, so that context must still be valid
                // when Yes is tapped.
                AppState.restartApp(activity);
            }
        });
        builder.setNegativeButton(R.string.dialogue_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // No action required
            }
        });
        builder.show();
    }

    // addTracksToPlaylist
    // Append tracks to a playlist using the tablename given from user choice
    private static void addTracksToPlaylist(WeakReference<Context> contextReference, View containerView, String tableName, ArrayList<Long> audioIds, boolean allAudio, PlaylistAddListener listener) {
        // The reference is not checked for null; a collected context fails at getString below.
        Context callingContext = contextReference.get();
        // add tracks to playlist
        AppState.library.addTracksToPlaylist(callingContext, tableName, audioIds);
        // The listener is told before the snackbar is built, so it runs even if the message step
        // fails.
        listener.onPlaylistAdded(tableName);
        Snackbar messageSnackbar;
        // message plural or singular depending on track count
        if (allAudio) {
            // A count of 1 picks the singular string and any larger count picks the plural string.
            String message = callingContext.getString(audioIds.size() > 1 ? R.string.tabs_playlist_tracks_added : R.string.tabs_playlist_track_added);
            messageSnackbar = ThemeSettings.makeSnackbarWithText(containerView, message + " " + playlistDisplayName(contextReference, tableName), Snackbar.LENGTH_LONG);
        // message when some selected tracks were not added
        } else {
            // Some selected tracks had no audio id, so no playlist name is shown in this message.
            messageSnackbar = ThemeSettings.makeSnackbar(containerView, R.string.tabs_playlist_mixed_tracks, Snackbar.LENGTH_LONG);
        }
        messageSnackbar.show();
    }

    // showNewPlaylistDialog
    // Prompt for a new playlist name and add the tracks if no playlist of that name exists.
    // - appending the selected tracks and showing a snackbar message.
    private static void showNewPlaylistDialog(WeakReference<Context> contextReference, View containerView, ArrayList<Long> audioIds, boolean allAudio, PlaylistAddListener listener) {
        // create new playlist dialogue
        Context callingContext = contextReference.get();
        // The context is read only once, when the dialog is built.
        AlertDialog.Builder builder = new AlertDialog.Builder(callingContext, ThemeSettings.alertDialogStyle);
        builder.setTitle(R.string.dialogue_new_playlist);
        final EditText nameInput = DialogInputHelper.createEditTextView(callingContext, builder, 0,null,null);
        ThemeSettings.styleEditText(nameInput);
        // Add OK button to dialogue
        builder.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The input is trimmed, so a name made only of spaces counts as empty.
                String userInput = nameInput.getText().toString().trim();
                Snackbar messageSnackbar;
                if (userInput.equals("")) {
                    messageSnackbar = ThemeSettings.makeSnackbar(containerView, R.string.tabs_invalid_name, Snackbar.LENGTH_LONG);
                } else {
                    // Check if playlist name already exists
                    if (AppState.library.findPlaylistByName(userInput) == null) {
                        // Returns early because addTracksToPlaylist shows its own snackbar.
                        addTracksToPlaylist(contextReference, containerView, userInput, audioIds, allAudio, listener);
                        // Finished here
                        return;
                    } else {
                        messageSnackbar = ThemeSettings.makeSnackbar(containerView, R.string.playlist_creation_playlist_exists, Snackbar.LENGTH_LONG);
                    }
                }
                // Shown for an empty name or a duplicate name; the dialog closes either way.
                messageSnackbar.show();
            }
        });
        // Add negative button to cancel
        builder.setNegativeButton(R.string.dialogue_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    // addTracksToNamedPlaylist
    // Resolve selected tracks to audio ids and append them to the given playlist.
    public static void addTracksToNamedPlaylist(Context activity, View rootView, String tableName, ArrayList<Track> selectedTracks, PlaylistAddListener listener) {
        WeakReference<Context> contextReference = new WeakReference<>(activity);
        // Tracks that resolve to no audio id are dropped, so filesCount can be less than the
        // selection size.
        ArrayList<Long> audioIds = AppState.library.getAudioTrackIds(selectedTracks);
        int filesCount = audioIds.size();
        // Nothing to add, so the listener is not called.
        if (filesCount == 0) {
            ThemeSettings.makeSnackbar(rootView, R.string.tabs_playlist_no_audio_files, Snackbar.LENGTH_LONG).show();
            return;
        }
        // allAudio is true only when every selected track resolved to an id.
        addTracksToPlaylist(contextReference, rootView, tableName, audioIds, selectedTracks.size() == filesCount, listener);
    }

    // showAddToPlaylistDialog
    // Resolve selected tracks to audio ids, then prompt the user which playlist to use.
    // - A new playlist is named in showNewPlaylistDialog()
    public static void showAddToPlaylistDialog(Context activity, View rootView, ArrayList<Track> selectedTracks, PlaylistAddListener listener) {
        WeakReference<Context> contextReference = new WeakReference<>(activity);
        final ArrayList<Long> audioIds = AppState.library.getAudioTrackIds(selectedTracks);
        int filesCount = audioIds.size();
        if (filesCount == 0) {
            ThemeSettings.makeSnackbar(rootView, R.string.tabs_playlist_no_audio_files, Snackbar.LENGTH_LONG).show();
        } else {
            // table names matching the listed playlists
            final ArrayList<String> tableNames = AppState.library.getPlaylistNames();
            // user selectable playlist names
            final ArrayList<String> itemList = AppState.library.getPlaylistTitles();
            // true if every selected track resolved to an audio id
            final boolean allAudio = selectedTracks.size() == filesCount;

            // add option for new playlist to start of list
            itemList.add(0, contextReference.get().getString(R.string.dialogue_new_playlist));
            // convert array list to char sequence
            CharSequence[] playlistChoices = itemList.toArray(new String[0]);
            AlertDialog.Builder builder = new AlertDialog.Builder(contextReference.get(), ThemeSettings.alertDialogStyle);
            builder.setTitle(R.string.tracks_add_track_dialogue_title);
            builder.setItems(playlistChoices, new DialogInterface.OnClickListener() {
                // user selected a playlist
                @Override
                public void onClick(DialogInterface dialog, int playlistIndex) {
                    // Index 0 is the "new playlist" entry added above.
                    if (playlistIndex == 0) {
                        showNewPlaylistDialog(contextReference, rootView, audioIds, allAudio, listener);
                    } else {
                        // Example: tapping the third item (index 2) uses tableNames.get(1).
                        addTracksToPlaylist(contextReference, rootView, tableNames.get(playlistIndex - 1), audioIds, allAudio, listener);
                    }
                }
            });
            builder.show();
        }
    }

    // =========================================================================
    // ============================= LIBRARY DELETE ============================
    // =========================================================================

    // deleteImageFilesWithProgress
    // Runs the delete task for an image bucket, showing its progress in a dialog.
    private static void deleteImageFilesWithProgress(WeakReference<Context> activity, View rootView, ImageBucket bucket, DeleteListener listener) {
        // Every delete dialog writes to the same static progressDialog, so only one delete may run
        // at a time.
        DeleteTask.ScanCallback uiListener = new DeleteTask.ScanCallback() {
            @Override
            public void onStart(int total) {
                // Show progress bar
                progressDialog = new ProgressDialog(activity.get(), ThemeSettings.dialogThemeId);
                progressDialog.setMessage(activity.get().getString(R.string.images_deleting_images_found));
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(total);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The dialog cannot be cancelled, so it stays until onFinished dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            @Override
            public void onProgress(int count) {
                // Update progress bar
                progressDialog.setProgress(count);
            }
            @Override
            public void onFinished() {
                progressDialog.dismiss();
                listener.onDeleteFinish(0);
                ThemeSettings.makeSnackbar(rootView, R.string.images_delete_images_found, Snackbar.LENGTH_LONG).show();
                // Cleared after the dismiss so that a stale dialog is not kept between runs.
                progressDialog = null;
            }
        };
        // Run task for user to watch progress
        new DeleteTask(activity.get(), bucket.getBucketId(), bucket.getImageCount(), uiListener).execute();
    }

    // deleteImageListWithProgress
    // Runs the delete task for a list of images, showing its progress in a dialog.
    private static void deleteImageListWithProgress(WeakReference<Context> activity, View rootView, ArrayList<Image> images, DeleteListener listener) {
        // Get the folder from the first image
        String folderPath = images.size() > 0 ? images.get(0).getFolderPath(): null;

        DeleteTask.ScanCallback uiListener = new DeleteTask.ScanCallback() {
            @Override
            public void onStart(int total) {
                // Show progress bar
                progressDialog = new ProgressDialog(activity.get(), ThemeSettings.dialogThemeId);
                progressDialog.setMessage(activity.get().getString(R.string.images_deleting_images_found));
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(total);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            @Override
            public void onProgress(int count) {
                // Update progress bar
                progressDialog.setProgress(count);
            }
            @Override
            public void onFinished() {
                progressDialog.dismiss();
                listener.onDeleteFinish(0);
                ThemeSettings.makeSnackbar(rootView, R.string.images_delete_images_found, Snackbar.LENGTH_LONG).show();
                progressDialog = null;
            }
        };
        // Run task for user to watch progress
        new DeleteTask(activity.get(), folderPath, images, uiListener).execute();
    }

    // deleteTrackListWithProgress
    // Runs the delete task for a list of tracks, showing its progress in a dialog.
    private static void deleteTrackListWithProgress(WeakReference<Context> activity, View rootView, ArrayList<Track> tracks, boolean audio, DeleteListener listener) {
        DeleteTask.ScanCallback uiListener = new DeleteTask.ScanCallback() {
            @Override
            public void onStart(int total) {
                // Show progress bar
                progressDialog = new ProgressDialog(activity.get(), ThemeSettings.dialogThemeId);
                progressDialog.setMessage(activity.get().getString(R.string.tracks_deleting_tracks_found));
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(total);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            @Override
            public void onProgress(int count) {
                // Update progress bar
                progressDialog.setProgress(count);
            }
            @Override
            public void onFinished() {
                progressDialog.dismiss();
                listener.onDeleteFinish(0);
                ThemeSettings.makeSnackbar(rootView, R.string.tracks_delete_tracks_found, Snackbar.LENGTH_LONG).show();
                progressDialog = null;
            }
        };
        // Run task for user to watch progress
        new DeleteTask(activity.get(), tracks, audio, uiListener).execute();
    }

    // confirmDeleteImageList
    // Asks the user to confirm deleting the given images.
    public static void confirmDeleteImageList(Context activity, final View rootView, final ArrayList<Image> images, DeleteListener listener) {
        final WeakReference<Context> contextReference = new WeakReference<>(activity);
        final Context context = contextReference.get();

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, ThemeSettings.alertDialogStyle);
        builder.setTitle(R.string.tabs_delete_title);
        // Example message: the confirm text followed by "12" and the images word, with the number
        // locale-formatted.
        builder.setMessage(context.getString(R.string.dialogue_confirm_remove) + " " + LocaleUtils.formatInt(images.size()) + " " + context.getString(R.string.dialogue_images));
        builder.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // onDeleteStart runs before the progress dialog appears.
                listener.onDeleteStart();
                deleteImageListWithProgress(contextReference, rootView, images, listener);
            }
        });
        // cancel
        builder.setNegativeButton(R.string.dialogue_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    // confirmDeleteImageFiles
    // Asks the user to confirm deleting the images of the given bucket.
    public static void confirmDeleteImageFiles(Context activity, final View rootView, final ImageBucket bucket,DeleteListener listener) {
        final WeakReference<Context> contextReference = new WeakReference<>(activity);
        final Context context = contextReference.get();

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, ThemeSettings.alertDialogStyle);
        builder.setTitle(R.string.tabs_delete_title);
        // get count from bucket
        int count = bucket.getCount();
        // The count shown comes from the bucket, the same value that is passed to the delete task.
        builder.setMessage(context.getString(R.string.dialogue_confirm_remove) + " " + LocaleUtils.formatInt(count) + " " + context.getString(R.string.dialogue_images));
        builder.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                listener.onDeleteStart();
                deleteImageFilesWithProgress(contextReference, rootView, bucket,listener);
            }
        });
        // cancel
        builder.setNegativeButton(R.string.dialogue_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    // confirmDeleteImage
    // Asks the user to confirm deleting the image, or only its vibration file.
    public static void confirmDeleteImage(Context activity, final View rootView, final Image image, DeleteListener listener) {
        final WeakReference<Context> contextReference = new WeakReference<>(activity);
        final Context context = contextReference.get();

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, ThemeSettings.alertDialogStyle);
        builder.setTitle(R.string.tabs_delete_title);
        builder.setMessage(context.getString(R.string.dialogue_confirm_remove) + " \"" + image.getName() + "\"");

        builder.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                listener.onDeleteStart();
                // The delete runs on the click thread, with no progress dialog.
                AppState.library.deleteImage(context, image.getId());
                listener.onDeleteFinish(0);
                ThemeSettings.makeSnackbar(rootView, R.string.images_delete_image_found, Snackbar.LENGTH_LONG).show();
            }
        });
        // delete vibration file only
        builder.setNeutralButton(R.string.dialogue_vibration, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Delete any vibration file kept for this image
                boolean foundVibration = deleteVibrationFile(image.getPath());
                // Called with 1 even when no vibration file was found.
                listener.onDeleteFinish(1);
                int messageId = foundVibration ? R.string.tracks_delete_vibration_found: R.string.tracks_delete_vibration_not_found;
                ThemeSettings.makeSnackbar(rootView, messageId, Snackbar.LENGTH_LONG).show();
            }
        });
        // cancel
        builder.setNegativeButton(R.string.dialogue_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }


    // confirmDeleteTrackList
    // Asks the user to confirm deleting the given tracks.
    public static void confirmDeleteTrackList(Context activity, final View rootView, final ArrayList<Track> tracks, final boolean audio, DeleteListener listener) {
        final WeakReference<Context> contextReference = new WeakReference<>(activity);
        final Context context = contextReference.get();

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, ThemeSettings.alertDialogStyle);
        builder.setTitle(R.string.tabs_delete_title);
        builder.setMessage(context.getString(R.string.dialogue_confirm_remove) + " " + LocaleUtils.formatInt(tracks.size()) + " " + context.getString(R.string.dialogue_tracks));
        builder.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                listener.onDeleteStart();
                deleteTrackListWithProgress(contextReference, rootView, tracks, audio, listener);
            }
        });
        // cancel
        builder.setNegativeButton(R.string.dialogue_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    // confirmDeleteTrack
    // Asks the user to confirm deleting the track, or only its vibration file.
    public static void confirmDeleteTrack(Context activity, final View rootView, final Track track, final boolean audioTrack, DeleteListener listener) {
        final WeakReference<Context> contextReference = new WeakReference<>(activity);
        final Context context = contextReference.get();

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, ThemeSettings.alertDialogStyle);
        builder.setTitle(R.string.tabs_delete_title);
        builder.setMessage(context.getString(R.string.dialogue_confirm_remove) + " \"" + track.getTitle() + "\"");

        builder.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Stop track if in use
                if ((AppState.playerService.getCurrentTrack() != null) && (track.getId() == AppState.playerService.getCurrentTrack().getId())) {
                    AppState.playerService.clearCurrentTrack();
                }
                listener.onDeleteStart();
                // Audio tracks and video tracks are removed through different database calls.
                if (audioTrack) {
                    AppState.library.deleteTrack(context, track);
                } else {
                    AppState.library.deleteVideo(context, track);
                }
                listener.onDeleteFinish(0);
                ThemeSettings.makeSnackbar(rootView, R.string.tracks_delete_track_found, Snackbar.LENGTH_LONG).show();
            }
        });
        // delete vibration file only
        builder.setNeutralButton(R.string.dialogue_vibration, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Delete any vibration file kept for this track
                boolean foundVibration = deleteVibrationFile(track.getPath());
                listener.onDeleteFinish(1);
                int messageId = foundVibration ? R.string.tracks_delete_vibration_found: R.string.tracks_delete_vibration_not_found;
                ThemeSettings.makeSnackbar(rootView, messageId, Snackbar.LENGTH_LONG).show();
            }
        });
        // cancel
        builder.setNegativeButton(R.string.dialogue_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Returns true if either vibration location held a file, whether or not the delete call
     * succeeded.
     */
    private static boolean deleteVibrationFile(String sourcePath) {
        // Delete the vibration files kept for the source; true if any was found
        boolean foundVibration = false;
        // With no "/" the index is -1, so the whole path becomes the name.
        int separatorIndex = sourcePath.lastIndexOf("/");
        // Example: "/music/a.mp3" gives the name "a.mp3".
        String sourceName = sourcePath.substring(separatorIndex + 1);
        // vibration file stored beside the source file
        File besideSource = new File(sourcePath + ".vibe");
        // vibration file in the shared VibePlayer folder
        File fileVibration = new File(Environment.getExternalStorageDirectory() + "/VibePlayer/data/vibration/" + sourceName + ".vibe");
        if (besideSource.exists()) {
            besideSource.delete();
            foundVibration = true;
        }
        if (fileVibration.exists()) {
            fileVibration.delete();
            foundVibration = true;
        }
        return foundVibration;
    }

    private static String playlistDisplayName(WeakReference<Context> contextReference, String tableName) {
        // User playlists are shown quoted; the two fixed tables use localized names with no
        // quotes.
        String returnName = "\"" + tableName + "\"";
        if (tableName.equals("VibePlayer Favorites")) {
            returnName = contextReference.get().getString(R.string.playlist_notification_favorites);
        } else if (tableName.equals("VibePlayer Queue")) {
            returnName = contextReference.get().getString(R.string.playlist_notification_queue);
        }
        return returnName;
    }

    // showRenameImage
    // Prompt user for a new image name.
    // Add alert name to dialog and buttons then show it.
    public static void showRenameImage(final Context activity, View rootView, Image image, RenameListener listener) {
        final WeakReference<Context> contextReference = new WeakReference<>(activity);
        final Context context = contextReference.get();
        final String name = image.getName();
        final long imageId =  image.getId();
        // Create rename dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, ThemeSettings.alertDialogStyle);
        builder.setTitle(R.string.tabs_rename_title);

        // Add edit text for name input
        final EditText alertName = DialogInputHelper.createEditTextView(context, builder, 0,name,null);
        ThemeSettings.styleEditText(alertName);

        // Add positive response button for rename action
        builder.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String userInput = alertName.getText().toString().trim();
                Snackbar messageSnackbar;
                if (userInput.equals("")) {
                    messageSnackbar = ThemeSettings.makeSnackbar(rootView, R.string.tabs_invalid_name, Snackbar.LENGTH_LONG);
                } else if (userInput.equals(name)) {
                    messageSnackbar = ThemeSettings.makeSnackbar(rootView, R.string.tabs_rename_same_name, Snackbar.LENGTH_LONG);
                } else {
                    boolean renameSuccess = AppState.library.renameImage(context, imageId, userInput);
                    if (renameSuccess) {
                        listener.onRenamed();
                        String message = context.getString(R.string.tabs_image_rename_renamed) + " \"" + userInput + "\"";
                        messageSnackbar = ThemeSettings.makeSnackbarWithText(rootView, message, Snackbar.LENGTH_LONG);
                    } else {
                        // Android 10 and later use a separate failure message.
                        int message = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? R.string.android_failed_rename : R.string.image_failed_rename;
                        messageSnackbar = ThemeSettings.makeSnackbar(rootView, message, Snackbar.LENGTH_LONG);
                    }
                }
                // show alert in Snackbar
                messageSnackbar.show();
            }
        });
        // Add negative response button for cancel action
        builder.setNegativeButton(R.string.dialogue_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Show dialogue. The result message appears in a Snackbar.
        builder.show();
    }

    // showRenameTrack
    // Prompt user for a new track name.
    // - Setup and show the rename dialog
    // Does not check whether the track is currently playing.
    // Add alert name to dialog and buttons then show it.
    public static void showRenameTrack(final Context activity, View rootView, Track track, RenameListener listener) {
        final WeakReference<Context> contextReference = new WeakReference<>(activity);
        final Context context = contextReference.get();
        final String name = track.getTitle();
        final long trackId = track.getId();
        final long sourceType = track.getGenreId();
        // Create rename dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, ThemeSettings.alertDialogStyle);
        builder.setTitle(R.string.tabs_rename_title);

        // Add edit text for name input
        final EditText alertName = DialogInputHelper.createEditTextView(context, builder, 0,name,null);
        ThemeSettings.styleEditText(alertName);

        // Add positive response button for rename action
        builder.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String userInput = alertName.getText().toString().trim();
                Snackbar messageSnackbar;
                if (userInput.equals("")) {
                    messageSnackbar = ThemeSettings.makeSnackbar(rootView, R.string.tabs_invalid_name, Snackbar.LENGTH_LONG);
                } else if (userInput.equals(name)) {
                    messageSnackbar = ThemeSettings.makeSnackbar(rootView, R.string.tabs_rename_same_name, Snackbar.LENGTH_LONG);
                } else {
                    boolean renameSuccess = false;
                    // The rename flags depend on the kind of source the track comes from
                    if (sourceType >= -1L) {
                        renameSuccess = AppState.library.renameTrack(context, trackId, userInput, true, true);
                    } else if (sourceType == -10L) {
                        renameSuccess = AppState.library.renameTrack(context, trackId, userInput, false, true);
                    } else if (sourceType == -50L) {
                        renameSuccess = AppState.library.renameTrack(context, trackId, userInput, true, false);
                    } else if (sourceType == -100L) {
                        renameSuccess = AppState.library.renameTrack(context, trackId, userInput, false, false);
                    }
                    if (renameSuccess) {
                        listener.onRenamed();
                        String message = context.getString(R.string.tabs_track_rename_renamed) + " \"" + userInput + "\"";
                        messageSnackbar = ThemeSettings.makeSnackbarWithText(rootView, message, Snackbar.LENGTH_LONG);
                    } else {
                        int message = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? R.string.android_failed_rename : R.string.track_failed_rename;
                        messageSnackbar = ThemeSettings.makeSnackbar(rootView, message, Snackbar.LENGTH_LONG);
                    }
                }
                // show alert in Snackbar
                messageSnackbar.show();
            }
        });
        // Add negative response button for cancel action
        builder.setNegativeButton(R.string.dialogue_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Show dialogue. The result message appears in a Snackbar.
        builder.show();
    }
}
