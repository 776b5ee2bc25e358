/*
 * An ImageView that replaces the normal image drawing with a disc filled by the drawable as a
 * bitmap shader, inside the padding box, plus an optional stroked ring. Border settings are read
 * once in the constructor. onDraw recomputes the centre, radius, scale and shader on every draw
 * and turns any drawable that is not a BitmapDrawable into a bitmap first. There is no
 * single-argument constructor, so the view is built from XML attributes.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melrenia.android.safenavi.R;

/**
 * 圆形头像
 * <p>
 * Draws its image cropped to the largest circle that fits, centred, with a ring of border_width in
 * border_color (styleable CircularImage) around it; no border when border_width is 0.
 */
public class CircleImageView extends ImageView {
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    private int mBorderWidth;
    private int mBorderColor;

    public CircleImageView(Context context, AttributeSet attrs) {
        // Passes a default style attribute of 0, so only the XML attributes and the theme supply
        // values.
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImage, defStyle, 0);
        // With the attribute absent the width is 0, which leaves the ring out; the colour falls
        // back to white.
        mBorderWidth = a.getDimensionPixelSize(R.styleable.CircularImage_border_width, 0);
        mBorderColor = a.getColor(R.styleable.CircularImage_border_color, Color.WHITE);
        a.recycle();
        // A stroke is drawn centred on its circle's path, which the ring radius in onDraw allows
        // for.
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap(getDrawable());
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn when there is no drawable or before layout gives a positive content
        // size.
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float outer = Math.min(width, height) / 2f;
        // Example: a 100x80 content box gives outer 40; with a border of 4 the image disc has
        // radius 36 and the ring covers 36..40.
        float radius = outer - mBorderWidth;

        // Scale the image to cover the circle and centre it on the circle.
        float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        // The larger ratio makes the image cover the disc: a 200x100 bitmap at radius 36 gives
        // max(0.36, 0.72) = 0.72, so 144x72, and the circle cuts off the side overflow.
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // A new shader each draw lets a changed drawable show on the next invalidate; the clamped
        // edges stay hidden because the scaled image covers the disc.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, mBitmapPaint);

        if (mBorderWidth > 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // Because the stroke is centred, outer minus half the width places the ring exactly
            // between the disc radius and outer.
            canvas.drawCircle(cx, cy, outer - mBorderWidth / 2f, mBorderPaint);
        }
    }

    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, which is clamped to 1 so createBitmap
        // gets a valid size.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
