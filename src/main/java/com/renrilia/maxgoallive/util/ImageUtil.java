/*
 * Two ways to make a round picture. roundedBitmapDrawable decodes a local resource and wraps it in
 * a circular RoundedBitmapDrawable. CircleTransform is a Picasso Transformation that first crops
 * the centre square, then paints it through a shader into a circular transparent bitmap.
 */
package com.renrilia.maxgoallive.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.squareup.picasso.Transformation;

public class ImageUtil {

    /**
     * The drawable resource (a bitmap) cut to a circle.
     */
    public static Drawable roundedBitmapDrawable(Context context, int drawable) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        rounded.setCircular(true);
        return rounded;
    }

    /**
     * Crops Picasso's picture to the circle in its centre.
     */
    public static class CircleTransform implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            // The crop is the largest centred square. E.g. 400×300 gives size 300 with offsets
            // (50, 0).
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                    (source.getHeight() - size) / 2, size, size);
            // Picasso requires the source to be recycled once a new bitmap is returned.
            if (squared != source) {
                source.recycle();
            }

            // ARGB_8888 keeps the area outside the circle transparent.
            Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The shader fills the drawn circle with the square's pixels. Because the circle lies
            // inside the square, the CLAMP edge mode never shows.
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // For size 300 the circle has radius 150 and centre (150, 150), touching all four
            // sides.
            float radius = size / 2f;
            new Canvas(circle).drawCircle(radius, radius, radius, paint);
            // squared is either the cropped copy or the source itself, and nothing reads it after
            // drawing.
            squared.recycle();
            return circle;
        }

        @Override
        public String key() {
            // Picasso adds this key to its cache key, so round and plain copies of a picture are
            // cached apart. A constant works because the transform takes no settings.
            return "circle";
        }
    }
}
