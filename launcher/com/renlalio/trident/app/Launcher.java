/*
 * The start for a person at a terminal: runs the app's launcher activity under Robolectric, its
 * host here, and writes the screen as a PNG after each command. The host stands in for the
 * sensor too: it writes a week of readings and a few notes into the app's database first.
 * A dialog that the app shows is drawn over the screen, and an activity that it starts (such as
 * a share chooser) is printed, its shared image copied to target/share.png.
 * Commands: "tap <id name>" clicks that view (in a showing dialog first; app ids, then Android's),
 * "touch <x> <y>" taps the screen at that pixel, "quit" ends.
 */
package com.renlalio.trident.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class Launcher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w400dp-h760dp")
    public static class Session {
        private static final File SCREEN = new File("target/screen.png");
        private static final File SHARE = new File("target/share.png");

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
                    if (id == 0) {
                        id = activity.getResources().getIdentifier(words[1], "id", "android");
                    }
                    Dialog dialog = showingDialog();
                    View view = id == 0 || dialog == null ? null : dialog.findViewById(id);
                    if (id != 0 && view == null) {
                        view = activity.findViewById(id);
                    }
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
                printStartedActivities();
                // Drawable transitions (such as a radio button's check) run on the render thread,
                // which the host does not tick: show them as they end.
                screen.jumpDrawablesToCurrentState();
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                screen.draw(canvas);
                Dialog dialog = showingDialog();
                if (dialog != null) {
                    // Dimmed behind, centred, as a device shows a dialog.
                    View dialogView = dialog.getWindow().getDecorView();
                    canvas.drawColor(0x99000000);
                    canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f,
                            (bitmap.getHeight() - dialogView.getHeight()) / 2f);
                    dialogView.draw(canvas);
                }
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

        /**
         * Lets the background loads finish and their results reach the screen, moving the main
         * looper's clock on so that animations finish too.
         */
        private static void settle() throws InterruptedException {
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }

        /** The dialog the app shows now, or null. */
        private static Dialog showingDialog() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog : null;
        }

        /** Prints each activity the app started; for a chooser, the intent it wraps. */
        private static void printStartedActivities() throws Exception {
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("Started activity: " + started.getAction());
                Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
                if (send == null) {
                    continue;
                }
                Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
                System.out.println("  wraps: " + send.getAction() + "\n  type: " + send.getType()
                        + "\n  subject: " + send.getStringExtra(Intent.EXTRA_SUBJECT)
                        + "\n  text: " + send.getStringExtra(Intent.EXTRA_TEXT) + "\n  stream: " + stream);
                if (stream != null) {
                    try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)) {
                        Files.copy(in, SHARE.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    System.out.println("  shared image copied to " + SHARE.getAbsolutePath());
                }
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
