/*
 * Starts the app the way a launcher would. It resolves the activity that answers a MAIN/LAUNCHER
 * intent for the app's own package and drives it to resumed with Robolectric. It then draws the
 * window's decor view into a bitmap, saves it as target/start-screen.png, and prints the visible
 * texts by walking the view tree. The class runs in Robolectric's native graphics mode, which the
 * drawing step relies on.
 */
package com.lordavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start command (README), not a test: the test command leaves it out by its name.
 * Starts the app in Robolectric as the system does (MyApp, then the manifest's launcher
 * activity), writes a picture of the screen to target/start-screen.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // This is the application Robolectric builds from the manifest. Its package name limits
        // the launcher lookup to this app.
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity gives null when no launcher activity is declared, and the next line
        // would then throw.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        // The cast is unchecked: the resolved class name is taken to be an Activity subclass.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // Passing the launch intent gives the activity the same getIntent() as a real launch.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Runs work the activity posted during startup, so its effects appear in the picture.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(app.getClass().getName() + " started " + type.getName() + "; screen: " + file.getAbsolutePath());
        printTexts(screen);
    }

    /**
     * A depth-first walk that prints each visible, non-empty text indented by two spaces. A view
     * that is not VISIBLE stops the walk for its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof Toolbar && !android.text.TextUtils.isEmpty(((Toolbar) view).getTitle())) {
            System.out.println("  " + ((Toolbar) view).getTitle());
        }
        // Children are visited in index order, so the output follows the view tree from the top
        // down.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
