package cc.mibevan.lizmarket.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 圆形ImageView<br/>
 * Draws its drawable, whatever its type, centre-cropped into the largest circle that fits the
 * padded view. The drawable is turned into a bitmap shader again on every image change and size
 * change.
 */
public class CircleImageView extends AppCompatImageView {

    /**
     * Created in init. ImageView's constructor already sets an XML src through setImageDrawable,
     * before these exist, so setup waits for them.
     */
    private Paint bitmapPaint;
    private Matrix shaderMatrix;

    private Bitmap bitmap;
    private float centerX;
    private float centerY;
    private float radius;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        shaderMatrix = new Matrix();
        setup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setup();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setup();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setup();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawCircle(centerX, centerY, radius, bitmapPaint);
    }

    private void setup() {
        if (bitmapPaint == null) {
            return;
        }
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        bitmap = getBitmapFromDrawable(getDrawable());
        if (bitmap == null || contentWidth <= 0 || contentHeight <= 0) {
            bitmapPaint.setShader(null);
            invalidate();
            return;
        }

        radius = Math.min(contentWidth, contentHeight) / 2f;
        centerX = getPaddingLeft() + contentWidth / 2f;
        centerY = getPaddingTop() + contentHeight / 2f;

        // Centre crop: scale the bitmap until it covers the circle's square, then centre it.
        float diameter = radius * 2f;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scale = Math.max(diameter / bitmapWidth, diameter / bitmapHeight);
        float dx = centerX - bitmapWidth * scale / 2f;
        float dy = centerY - bitmapHeight * scale / 2f;
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx, dy);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        invalidate();
    }

    /**
     * A BitmapDrawable gives its bitmap directly. Any other drawable (colour, vector, shape,
     * transition) is drawn into a new bitmap of its intrinsic size, or of the view size when it
     * has none.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            width = getWidth() - getPaddingLeft() - getPaddingRight();
            height = getHeight() - getPaddingTop() - getPaddingBottom();
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Drawn through a copy of the constant state where possible, so the bounds ImageView gave
        // the original are left alone.
        Drawable.ConstantState state = drawable.getConstantState();
        Drawable copy = state != null ? state.newDrawable(getResources()).mutate() : drawable;
        Rect oldBounds = copy.copyBounds();
        copy.setBounds(0, 0, width, height);
        copy.draw(canvas);
        if (copy == drawable) {
            drawable.setBounds(oldBounds);
        }
        return result;
    }
}
