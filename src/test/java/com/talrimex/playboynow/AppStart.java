/*
 * Walks through the app's first screens against the stub server. It starts LauncherActivity and
 * saves a picture, then follows the MainActivity the launcher opens. It waits until the feed lists
 * the stub's newest title, prints every visible text and saves a second picture.
 */
package com.talrimex.playboynow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talrimex.playboynow.launcher.LauncherActivity;
import com.talrimex.playboynow.main.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start command (README): launches the app against the stub server and shows what it shows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        LauncherActivity launcher = launch(LauncherActivity.class, new Intent());
        save(launcher, "1-launcher");
        await("main activity", () -> org.robolectric.Shadows.shadowOf(launcher).peekNextStartedActivity() != null);
        MainActivity main = follow(launcher, MainActivity.class);
        String newest = latestTitle(0);
        await("feed", () -> texts(main.getWindow().getDecorView()).contains(newest));
        System.out.println("The feed shows:");
        for (String text : texts(main.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        save(main, "2-feed");
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Native graphics mode, set on the class, makes this draw produce real pixels. The picture
        // takes the decor view's laid-out size. The folder is relative to the working directory,
        // and a picture with the same name is overwritten.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + new File(dir, name + ".png"));
    }
}
