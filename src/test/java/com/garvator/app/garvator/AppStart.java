/*
 * Robolectric run that starts WelcomeActivity through AppTestSupport, lets it settle, prints every
 * visible non-empty text and saves the window as a PNG. The looper advances in 100 ms steps for
 * three seconds of real time, so answers from worker threads can land before the view tree is
 * walked and drawn. The PNG path comes from the start.png system property.
 */
package com.garvator.app.garvator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvator.app.garvator.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (see README.md): WelcomeActivity under Robolectric with the stand-in server, the
 * screen's visible texts printed and a PNG screenshot written to target/start-screen.png.
 * Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        WelcomeActivity activity = AppTestSupport.start();
        // Lets the home screen's requests answer and its pictures arrive.
        long end = System.currentTimeMillis() + 3000;
        // Each pass also moves the looper clock by 100 ms, so simulated time runs well ahead of
        // the three real seconds.
        while (System.currentTimeMillis() < end) {
            AppTestSupport.idleFor(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== Visible texts of the screen ==");
        printTexts(root);

        // Uses the laid-out size; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start-screen.png"));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + png.getAbsolutePath() + " ==");
    }

    private static void printTexts(View view) {
        // isShown also checks ancestors, so a hidden view skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
