package com.evrorex.vibeplayerfree.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.util.Locale;

/**
 * "Runs" the app without a device: starts an activity inside Robolectric (through JUnitCore),
 * prints what its screen shows and, where Robolectric's native graphics exist for this
 * platform, saves a PNG of the window.
 * Usage: RunApp [activity class] [png file] [graphics mode: auto | NATIVE | LEGACY]
 * with -Drun.media=FOLDER, the media files that the MediaStore stand-in serves (default stubs/media).
 */
public final class RunApp {
    public static void main(String[] args) {
        if (args.length > 0 && !args[0].isEmpty()) System.setProperty("run.activity", args[0]);
        if (args.length > 1 && !args[1].isEmpty()) System.setProperty("run.screenshot", args[1]);
        String mode = args.length > 2 && !args[2].isEmpty() ? args[2] : "auto";
        if (mode.equalsIgnoreCase("auto")) mode = nativeRuntimeShipped() ? "NATIVE" : "LEGACY";
        System.setProperty("robolectric.graphicsMode", mode.toUpperCase(Locale.ROOT));
        Result result = new JUnitCore().run(AppScreen.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** nativeruntime-dist-compat 1.0.19 has Linux x86_64, macOS and Windows libraries, no Linux aarch64 one. */
    static boolean nativeRuntimeShipped() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        arch = arch.equals("amd64") || arch.equals("x86_64") ? "x86_64"
                : arch.equals("aarch64") || arch.equals("arm64") ? "aarch64" : arch;
        String lib = os.contains("linux") ? "native/linux/" + arch + "/librobolectric-nativeruntime.so"
                : os.contains("mac") ? "native/mac/" + arch + "/librobolectric-nativeruntime.dylib"
                : "native/windows/" + arch + "/robolectric-nativeruntime.dll";
        return RunApp.class.getClassLoader().getResource(lib) != null;
    }
}
