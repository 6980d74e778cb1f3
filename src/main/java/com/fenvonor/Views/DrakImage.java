/*
 * An ImageView that, once attached to a window, loads a bitmap from the app's assets at the path
 * set earlier. It draws that bitmap through a color matrix into a new bitmap of the same size and
 * shows the gray result. The path must be set before attachment, because it is read only in
 * onAttachedToWindow. On detach, the gray bitmap is recycled and the reference is cleared, so the
 * image is rebuilt on the next attach.
 */
package com.fenvonor.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("AppCompatCustomView")
public class DrakImage extends ImageView {
    /**
     * Holds the gray copy between attach and detach; this view recycles it in
     * onDetachedFromWindow.
     */
    private Bitmap grayBitmap=null;
    private  String imgPath;

    public DrakImage(Context context) {
        super(context);
    }

    /**
     * Only stores the path; nothing loads until the next attach, so changing it on an attached
     * view shows no effect until it is reattached.
     */
    public void setImgPath(String imgPath){
        this.imgPath = imgPath;
    }




    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // 获取图片
        Bitmap bitmap = imgPath == null ? null : getImageFromAssetsFile(imgPath);
        // Null when no path is set or the asset cannot be opened or decoded; the view then gets no
        // new image.
        if (bitmap == null) {
            return;
        }

        // 创建和原始图片相同尺寸的空白位图
        grayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(grayBitmap);
        Paint paint = new Paint();
        // Each of red, green and blue becomes 0.33R+0.59G+0.11B, and alpha passes through
        // unchanged; e.g. pure red (255,0,0) becomes about (84,84,84).
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                0.33f, 0.59f, 0.11f, 0, 0f,
                0.33f, 0.59f, 0.11f, 0, 0f,
                0.33f, 0.59f, 0.11f, 0, 0f,
                0, 0, 0, 1, 0f
        });//设置颜色矩阵
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorFilter);
        //根据ColorMatrix 转换原图颜色到新图片中
        canvas.drawBitmap(bitmap, new Matrix(), paint);
        this.setImageBitmap(grayBitmap);
        //回收原始位图
        bitmap.recycle();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Null when onAttachedToWindow returned early without a bitmap.
        if (grayBitmap != null) {
            grayBitmap.recycle();
        }
        grayBitmap=null;
    }

    /**
     * Returns null when the asset cannot be opened (the IOException is printed) or when
     * decodeStream cannot decode it.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }
}
