package com.dravolio.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): LaunchActivity in its host Robolectric, as the launcher starts it.
 * Agrees to the consent dialog, lets the splash pass, then prints the texts of the first screen
 * the user sees and saves a PNG of it. Not a test (surefire skips the name); run it with
 * {@code mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        System.out.println("API stand-in: " + AppDriver.server().baseUrl()
                + "  (seeded account: stubs/server/account.json)");
        Intent next = AppDriver.launch();
        Activity screen = AppDriver.start(next);
        // The condition is always true and the limit is 0, so the wait returns at once.
        AppDriver.waitUntil(() -> true, 0);
        View root = screen.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at 1080x1920 so that it has a size to
        // draw at.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap is transparent, so anything the views leave unpainted would come
        // out transparent in the PNG.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project root.
        File png = new File(System.getProperty("user.dir"), "target/start/screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppDriver.texts(root)) {
            System.out.println("  " + text);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }
}
