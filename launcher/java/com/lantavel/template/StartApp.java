/*
 * Renders the app's first screen to an image without a device. MainActivity is driven through its
 * full start-up. The main looper is then run forward on Robolectric's clock instead of in real
 * time. Finally the decor view is drawn at its laid-out size into an ARGB bitmap, which native
 * graphics mode fills with real pixels.
 */
package com.lantavel.template;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lantavel.template.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in Robolectric, its host here: launches MainActivity as the launcher does, lets
 * the 12 s loading screen run out and saves the screen to target/screens/MainActivity.png.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Moves the paused clock forward, so the 12 s costs no real time and every task due by
        // then runs.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/screens/MainActivity.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
