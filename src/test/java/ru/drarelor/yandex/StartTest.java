package ru.drarelor.yandex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import ru.drarelor.yandex.view.pages.secure.CompanySmsActivationActivity;

/**
 * The start command: the backend stand-in, App and SplashScreen; follows the app to the screen it
 * shows, prints that screen's texts and saves its picture to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void startShowsActivation() throws Exception {
        Activity screen = start();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : screen()) System.out.println("  " + text);
        View root = screen.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels are drawn only under the NATIVE graphics mode set on the class.
        root.draw(new Canvas(picture));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality 100 is ignored for it.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
        // A fresh app asks for activation.
        assertEquals(CompanySmsActivationActivity.class, screen.getClass());
    }
}
