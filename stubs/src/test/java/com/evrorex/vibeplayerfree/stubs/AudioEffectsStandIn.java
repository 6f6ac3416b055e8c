/*
 * Stand-in for a device's audio effects, whose Robolectric shadows report a level range of 0..0, no
 * presets, no band levels or frequencies and no strength support (so the equalizer screen would have no
 * band to move and no bass boost or virtualizer). What a device's equalizer reports instead: a level
 * range of -1500..1500 millibels over Robolectric's five bands (flat until set, centred on 60 Hz to
 * 14 kHz) and named presets; its bass boost and virtualizer support a strength. The effects keep the
 * values set on them (Robolectric's shadows); a preset keeps the band levels as they are. The launcher
 * and the tests that open the equalizer add it with
 * @Config(shadows = {AudioEffectsStandIn.DeviceEqualizer.class, ...DeviceBassBoost.class, ...DeviceVirtualizer.class}).
 */
package com.evrorex.vibeplayerfree.stubs;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;

public final class AudioEffectsStandIn {
    static final String[] PRESETS = {"Normal", "Classical", "Jazz", "Rock"};
    static final int[] CENTER_FREQUENCIES_MILLIHERTZ = {60_000, 230_000, 910_000, 3_600_000, 14_000_000};

    private AudioEffectsStandIn() {
    }

    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
            switch (key.getInt(0)) {
                case Equalizer.PARAM_LEVEL_RANGE:
                    return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -1500),
                            AudioEffect.shortToByteArray((short) 1500))));
                case Equalizer.PARAM_BAND_LEVEL:
                    return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 0)));
                case Equalizer.PARAM_CENTER_FREQ:
                    return Optional.of(ByteBuffer.wrap(AudioEffect.intToByteArray(CENTER_FREQUENCIES_MILLIHERTZ[key.getInt(4)])));
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) PRESETS.length)));
                case Equalizer.PARAM_GET_PRESET_NAME:
                    // the name as the platform gives it: ISO-8859-1, ended by a zero byte
                    byte[] name = PRESETS[key.getInt(4)].getBytes(StandardCharsets.ISO_8859_1);
                    return Optional.of(ByteBuffer.wrap(Arrays.copyOf(name, name.length + 1)));
                default:
                    return super.getDefaultParameter(parameter);
            }
        }
    }

    @Implements(BassBoost.class)
    public static class DeviceBassBoost extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            return strengthSupported(parameter, BassBoost.PARAM_STRENGTH_SUPPORTED);
        }
    }

    @Implements(Virtualizer.class)
    public static class DeviceVirtualizer extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            return strengthSupported(parameter, Virtualizer.PARAM_STRENGTH_SUPPORTED);
        }
    }

    private static Optional<ByteBuffer> strengthSupported(ByteBuffer parameter, int param) {
        boolean asked = parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0) == param;
        return asked ? Optional.of(ByteBuffer.wrap(AudioEffect.intToByteArray(1))) : Optional.empty();
    }
}
