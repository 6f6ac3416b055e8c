package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.evrorex.vibeplayerfree.a.ImageAlbumsActivity;
import com.evrorex.vibeplayerfree.a.ImageFilesActivity;
import com.evrorex.vibeplayerfree.data.ImageThumbnail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes the gallery thumbnails that the adapters ask for, a few at a time in the background. A
 * request is only worked on while its row is still on screen (the host's handleFragmentAction).
 * The thumbnail is written under files/thumbnails and set on the Image; from API 29 it is also
 * kept in the ImageThumbnail table, which MediaLibrary reads back on the next start. In the
 * "images" screen the row is then redrawn (ImageFilesActivity.setFragmentItem).
 */
public class ItemActionHandler {
    private static final int THUMBNAIL_SIZE = 512;

    private Activity host;
    private final String kind;
    private final int maxPending;
    private final int threads;
    private ExecutorService executor;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Made here, on the main thread: the options hold a Handler of the thread that builds them
    private final DisplayImageOptions options = ImageOptionsFactory.createMemoryOnlyOptions();
    // Waiting requests by image id, oldest first
    private final LinkedHashMap<Long, Integer> pending = new LinkedHashMap<>();
    private int running = 0;
    private boolean paused = false;

    public ItemActionHandler(Activity host, String kind, int maxPending, int threads) {
        this.host = host;
        this.kind = kind;
        this.maxPending = maxPending;
        this.threads = threads;
        this.executor = Executors.newFixedThreadPool(threads);
    }

    public void requestThumbnail(long imageId, int position) {
        if (executor == null) return;
        pending.remove(imageId);
        pending.put(imageId, position);
        // Requests beyond the limit are dropped, oldest first: their rows have long scrolled away
        if (pending.size() > maxPending) pending.remove(pending.keySet().iterator().next());
        // Adapters ask while their rows are being laid out: the rows are looked at afterwards
        handler.post(new Runnable() {
            @Override
            public void run() {
                startNext();
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        startNext();
    }

    public void release() {
        pending.clear();
        if (executor != null) executor.shutdownNow();
        executor = null;
        host = null;
    }

    private boolean isRowShown(int position) {
        if (host instanceof ImageFilesActivity) return ((ImageFilesActivity) host).handleFragmentAction(position);
        if (host instanceof ImageAlbumsActivity) return ((ImageAlbumsActivity) host).handleFragmentAction(position);
        return false;
    }

    private void startNext() {
        while (!paused && executor != null && running < threads && !pending.isEmpty()) {
            final long imageId = pending.keySet().iterator().next();
            final int position = pending.remove(imageId);
            final Image image = AppState.library.findImageById(imageId);
            if (image == null || !isRowShown(position)) continue;
            running++;
            final File folder = new File(host.getFilesDir(), "thumbnails");
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final String path = makeThumbnail(folder, image);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            running--;
                            if (path != null) {
                                image.setThumbnailPath(path);
                                if (kind.equals("images") && host instanceof ImageFilesActivity) ((ImageFilesActivity) host).setFragmentItem(imageId, position);
                            }
                            startNext();
                        }
                    });
                }
            });
        }
    }

    // Runs in the background: returns the thumbnail file's path, or null when the image can't be read
    private String makeThumbnail(File folder, Image image) {
        try {
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync("content://media/external/images/media/" + image.getId(),
                    new ImageSize(THUMBNAIL_SIZE, THUMBNAIL_SIZE), options);
            if (bitmap == null) return null;
            folder.mkdirs();
            File file = new File(folder, image.getId() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
            if (Build.VERSION.SDK_INT >= 29 && AppState.database != null)
                AppState.database.insertOrReplace(new ImageThumbnail(image.getId(), file.getPath(), image.getDateAdded()));
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
