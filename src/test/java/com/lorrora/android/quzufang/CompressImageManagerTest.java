/*
 * Checks that CompressImageManager.getimage fits a picture inside a 200 by 200 box.
 * assertCompressed writes a blank PNG of the given size into the cache directory, compresses it to
 * c.jpg and reads back only the output's dimensions; the test then feeds in a text file and
 * expects no output at the returned path.
 */
package com.lorrora.android.quzufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorrora.android.quzufang.tools.CompressImageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressImageManagerTest {

    @Test
    public void fitsWithinTheBoundKeepingTheAspect() throws Exception {
        // Each case scales by the longer side: 1000x250 becomes 200x50; 300x900 gives 300 * 200 /
        // 900 = 66.7, expected as 67; 1600x1200 becomes 200x150; 120x80 already fits and is kept,
        // not enlarged.
        assertCompressed(1000, 250, 200, 50);
        assertCompressed(300, 900, 67, 200);
        assertCompressed(1600, 1200, 200, 150);
        assertCompressed(120, 80, 120, 80);

        Context context = RuntimeEnvironment.getApplication();
        File text = new File(context.getCacheDir(), "not-a-picture.jpg");
        Files.write(text.toPath(), "no image".getBytes());
        // A file that does not decode as an image must leave nothing at the returned path.
        assertFalse(new File(CompressImageManager.getInstance().getimage(text.getPath(), "c.jpg", context, 200, 200)).exists());
    }

    private static void assertCompressed(int width, int height, int expectedWidth, int expectedHeight) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File src = new File(context.getCacheDir(), "src.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String path = CompressImageManager.getInstance().getimage(src.getPath(), "c.jpg", context, 200, 200);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads width and height without decoding the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The input size is the failure message, naming the case that broke.
        assertEquals(width + "x" + height, expectedWidth + "x" + expectedHeight, options.outWidth + "x" + options.outHeight);
    }
}
