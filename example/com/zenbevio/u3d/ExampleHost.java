package com.zenbevio.u3d;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the game's part, as Unity would: starts ClientActivity as the launcher does (with the
 * deep-link URI given as -Durl=...), then calls OnCallNative for each line "msgId content" of the
 * file given as -Dmessages=... and prints what it returns. The Unity stand-in prints every message
 * that reaches the game.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Without -Durl the activity starts from a plain launcher intent that carries no data.
        if (System.getProperty("url") != null) {
            launch.setData(Uri.parse(System.getProperty("url")));
        }
        ClientActivity activity = Robolectric.buildActivity(ClientActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("messages", "example/messages.txt")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // Splits only at the first space, so the content may hold spaces; a line with the id
            // alone sends empty content, and a first word that is not a number ends the run.
            String[] parts = line.trim().split(" ", 2);
            // These are the threads alive before the call, so only the threads this message starts
            // are waited for.
            Set<Thread> running = new HashSet<>(Thread.getAllStackTraces().keySet());
            System.out.println("> " + line.trim());
            System.out.println("< " + activity.OnCallNative(Integer.parseInt(parts[0]), parts.length > 1 ? parts[1] : ""));
            // Lets the photo-saving thread and the main looper finish what the message started.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!running.contains(thread) && !thread.isDaemon()) {
                    // Waits at most ten seconds per thread, so a hung thread cannot stall the run.
                    thread.join(10000);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
