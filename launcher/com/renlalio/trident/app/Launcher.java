/*
 * The start for a person at a terminal: runs the app's launcher activity under Robolectric, its
 * host here, and writes the screen as a PNG after each command. The host stands in for the
 * sensor too: it writes a week of readings and a few notes into the app's database first.
 * Commands: "tap <id name>" clicks that view, "touch <x> <y>" taps the screen at that pixel,
 * "quit" ends.
 */
package com.renlalio.trident.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

public class Launcher {
    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Session.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w400dp-h760dp")
    public static class Session {
        private static final File SCREEN = new File("target/screen.png");

        @Test
        public void run() throws Exception {
            writeSensorData();
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            View screen = activity.getWindow().getDecorView();
            BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
            String line = "";
            do {
                String[] words = line.trim().split("\\s+");
                if (words[0].equals("tap") && words.length == 2) {
                    int id = activity.getResources().getIdentifier(words[1], "id", activity.getPackageName());
                    View view = id == 0 ? null : activity.findViewById(id);
                    System.out.println(view == null ? "No view " + words[1] : "Tapped " + words[1]);
                    if (view != null) {
                        view.performClick();
                    }
                } else if (words[0].equals("touch") && words.length == 3) {
                    touch(screen, Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                } else if (!line.isEmpty()) {
                    System.out.println("Commands: tap <id name>, touch <x> <y>, quit");
                }
                settle();
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new android.graphics.Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(SCREEN)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screen written to " + SCREEN.getAbsolutePath() + "; next command (tap <id name>, touch <x> <y>, quit):");
            } while ((line = input.readLine()) != null && !line.trim().equals("quit"));
        }

        private static void touch(View screen, float x, float y) {
            long now = SystemClock.uptimeMillis();
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }

        /** Lets the background loads finish and their results reach the screen. */
        private static void settle() throws InterruptedException {
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        /** Readings every 15 minutes over the last week, a scan every 4 hours, and three notes. */
        private static void writeSensorData() {
            long now = System.currentTimeMillis();
            for (long time = now - 7 * 86_400_000L; time < now; time += 900_000L) {
                double hour = (time / 3_600_000.0) % 24;
                int mgdl = (int) (130 + 60 * Math.sin(hour / 24 * 2 * Math.PI) + 15 * Math.sin(time / 5_400_000.0));
                TestData.reading(time, mgdl, (time / 900_000L) % 16 == 0);
            }
            TestData.note(now - 5 * 3_600_000L, "Breakfast");
            TestData.note(now - 2 * 3_600_000L, "Walk");
            TestData.note(now - 2 * 3_600_000L, "Insulin");
        }
    }
}
