package com.evrorex.vibeplayerfree.run;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.IBinder;

import com.evrorex.vibeplayerfree.a.PlaybackService;
import com.evrorex.vibeplayerfree.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, for the launcher and the tests: what a device gives the app and
 * Robolectric does not. Registers the MediaStore stand-in over a folder of media files, gives it an
 * external storage (an empty temporary folder), grants the storage permissions (all-files access from
 * Android 11), gives the active network the internet, validated, as a device with a network has (the
 * pattern service is reached only then), and serves the binding of the playback service with a real
 * service. The launcher also installs audio decoders ({@link #installAudioDecoders}); tests that play through ExoPlayer install them themselves.
 */
public final class AppHost {
    private AppHost() {
    }

    public static MediaStoreProvider start(File media) {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider provider = MediaStoreProvider.install(media);
        ShadowEnvironment.setExternalStorageDirectory(ShadowEnvironment.addExternalDir("emulated/0").toPath());
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        // all-files access (Android 11+): Environment.isExternalStorageManager asks about the first external volume
        ShadowEnvironment.addExternalDir("external");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        servePlaybackService(app);
        return provider;
    }

    /** What a device's decoders give: one decoder per audio type of the sample folder, handing its input on. */
    public static void installAudioDecoders() {
        for (String mime : new String[]{"audio/mpeg", "audio/vorbis"}) {
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, mime);
            String name = "sample.decoder." + mime;
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build());
            ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> out.put(in)));
        }
    }

    /**
     * bindService(PlaybackService) connects to a real PlaybackService, created on the first binding request as Android does:
     * when the bound client first asks the binder for it (after the activity's onCreate has read the
     * saved settings that the service's onCreate uses).
     */
    private static void servePlaybackService(Application app) {
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class, new Intent(app, PlaybackService.class));
        IBinder binder = service.get().new PlaybackBinder() {
            private boolean created;

            @Override
            public PlaybackService getService() {
                if (!created) service.create();
                created = true;
                return super.getService();
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), binder);
    }
}
