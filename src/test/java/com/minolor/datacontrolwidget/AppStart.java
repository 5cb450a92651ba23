/*
 * Renders the app's two entry points in Robolectric with native graphics and writes each one as a
 * PNG under target. The settings screen is drawn from its window's decor view after the main
 * looper's clock moves 600 ms. The widget's view is not attached to a window, so it is measured
 * and laid out by hand and then drawn over a solid backdrop.
 */
package com.minolor.datacontrolwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric as Android does (README: the start command): LogActivity from
 * the launcher intent, then one widget placed through AppWidgetManager. Saves a picture of each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = Host.launcher().setup().get();
        View screen = activity.getWindow().getDecorView();
        draw(screen);
        // Runs main-looper work posted with delays of up to 600 ms before the saved picture is
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        save(draw(screen), "settings.png");

        View widget = Host.widget(Host.placeWidget());
        // The widget is exactly 480 px wide with an unconstrained height, so the picture is as
        // tall as its content needs.
        widget.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
        Bitmap picture = Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF5C7A99); // a home-screen backdrop behind the translucent widget
        widget.draw(new Canvas(picture));
        save(picture, "widget.png");
    }

    /**
     * The view must already be laid out, since Bitmap.createBitmap rejects a width or height of
     * zero.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The target directory must already exist, because FileOutputStream does not create it. PNG is
     * lossless, so the quality value of 100 has no effect.
     */
    private static void save(Bitmap bitmap, String name) throws Exception {
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
