package com.briretix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briretix.server.BackendServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waiting for the app's background work, the backend stand-in, and a private field's value. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper, its delayed tasks too, until condition holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A new folder holding the named files, each with its name as content. */
    public static File folderWith(String... names) throws IOException {
        File folder = Files.createTempDirectory("recordings").toFile();
        for (String name : names) {
            Files.write(new File(folder, name).toPath(), name.getBytes());
        }
        return folder;
    }

    public static BackendServer startServer(File folder, boolean ali) throws IOException {
        BackendServer server = new BackendServer(folder, ali);
        server.start();
        return server;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, Class<?> declaring, String name) {
        try {
            Field field = declaring.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
