/*
 * Shrinks an image file to fit within a given width and height and writes it as JPEG into the app
 * cache under the given name. It first decodes at a reduced power-of-two sample to limit memory,
 * then scales exactly to fit, never enlarging.
 */
package com.lorrora.android.quzufang.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：按比例缩小到指定宽高以内，存为 JPEG
 */
public class CompressImageManager {

    private static final CompressImageManager INSTANCE = new CompressImageManager();

    public static CompressImageManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return 压缩后图片的路径，位于应用缓存目录；失败时该文件不存在（调用方以 exists() 判断）
     */
    public String getimage(String srcPath, String destName, Context context, float width, float height) {
        File file = new File(context.getCacheDir(), destName);
        // Deleting first means a file left by an earlier call cannot be mistaken for success when
        // this decode fails.
        file.delete();
        // 先只读尺寸，按 2 的幂缩小解码（不小于目标尺寸），免得整张大图占满内存
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample while the next halving still meets both targets. A 4000×3000 source
        // with a 1000×1000 target stops at 2, because 3000/4 = 750 < 1000; it decodes at
        // 2000×1500.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap src = BitmapFactory.decodeFile(srcPath, options);
        // An unreadable source returns the path of the file that was just deleted, so exists()
        // reports the failure.
        if (src == null) {
            return file.getAbsolutePath();
        }
        // Uses the tighter ratio, capped at 1: 2000×1500 into 1000×1000 takes min(0.5, 0.667) =
        // 0.5, giving 1000×750. Math.max keeps each side at least 1 px.
        float scale = Math.min(1f, Math.min(width / src.getWidth(), height / src.getHeight()));
        Bitmap dest = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                Math.max(1, Math.round(src.getHeight() * scale)), true);
        try (FileOutputStream out = new FileOutputStream(file)) {
            dest.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
        return file.getAbsolutePath();
    }
}
