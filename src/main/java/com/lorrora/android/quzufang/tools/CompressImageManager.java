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
     * @return 压缩后图片的路径，位于应用缓存目录，失败时为 null
     */
    public String getimage(String srcPath, String destName, Context context, float width, float height) {
        Bitmap src = BitmapFactory.decodeFile(srcPath);
        if (src == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min(width / src.getWidth(), height / src.getHeight()));
        Bitmap dest = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                Math.max(1, Math.round(src.getHeight() * scale)), true);
        File file = new File(context.getCacheDir(), destName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            dest.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
