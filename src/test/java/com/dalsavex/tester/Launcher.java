package com.dalsavex.tester;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on its host, Robolectric, as HostedTest sets the host up, and draws its window
 * into target/launch.png. Run it with the README's start command; the test run skips it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends HostedTest {

    /**
     * Native graphics mode makes the draw produce real pixels instead of an empty picture.
     */
    @Test
    public void launch() throws Exception {
        start();
        View window = activity.getWindow().getDecorView();
        // The window's size is known only after start() has laid it out.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target directory must already exist, or FileOutputStream throws.
        File file = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file.getAbsolutePath());
    }
}
