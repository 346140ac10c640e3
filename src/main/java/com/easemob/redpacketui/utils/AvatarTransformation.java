/*
 * A Glide bitmap transformation that turns each loaded image into a round avatar. transform hands
 * the bitmap to circleCrop, which cuts out the centred square, paints a light #F9F9F9 disc, then
 * paints the square through a shader as a circle over it. getId gives Glide a stable identity for
 * this transformation in its cache keys.
 */
package com.easemob.redpacketui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class AvatarTransformation extends BitmapTransformation {

    public AvatarTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output size follows the source's shorter side, not outWidth or outHeight.
        return circleCrop(pool, toTransform);
    }

    // Crops the centered square of the source into a circle drawn over a light background disc.
    private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // For a 200x120 source, size is 120, x is 40 and y is 0, which takes the middle 120x120
        // square.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // A pooled bitmap is reused when one is available. The pool can return null, so a new
        // bitmap is created in that case.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        float r = size / 2f;

        Canvas canvas = new Canvas(result);

        Paint BACKPaint = new Paint();
        BACKPaint.setColor(Color.parseColor("#F9F9F9"));
        BACKPaint.setStyle(Paint.Style.FILL);
        // The background disc is drawn first, so transparent pixels in the avatar show the light
        // fill instead of nothing.
        canvas.drawCircle(r, r, r,BACKPaint);
        BACKPaint.reset();
        Paint avatarPaint = new Paint();
        // squared and result are the same size, so the shader maps the image one to one inside the
        // circle. CLAMP only affects pixels outside the bitmap's bounds.
        BitmapShader shader = new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        avatarPaint.setShader(shader);
        avatarPaint.setAntiAlias(true);
        canvas.drawCircle(r, r, r, avatarPaint);
        return result;
    }

    @Override
    public String getId() {
        return getClass().getName();
    }
}
