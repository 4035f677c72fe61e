/*
 * Draws a three-stop horizontal gradient one third of the bounds wide and slides it across them,
 * driven by an endlessly repeating 0-to-1 animator. setShimmer must come first: it builds the
 * animator and the shader, and with no config, draw does nothing. maybeStartShimmer then starts
 * the sweep only when autoStart is set. Each animator frame just invalidates, so draw works out
 * the offset again.
 */
package shimmer;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.renmetor.myapplication2.utils.slidetogglelib.ShimmerConfig;

/** Draws a highlight band that sweeps across its bounds, as the ShimmerConfig says. */
public class ShimmerEffectDrawable extends Drawable {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ShimmerConfig config;
    public ValueAnimator animator;

    public void setShimmer(ShimmerConfig config) {
        this.config = config;
        if (config == null) {
            return;
        }
        // DST_IN scales the content already drawn by the band's alpha; with no xfermode, the band
        // is painted on top.
        paint.setXfermode(config.alphaEnabled ? new PorterDuffXfermode(PorterDuff.Mode.DST_IN) : null);
        // Cancels any earlier animator before replacing it, so two animators never drive this
        // drawable at once.
        stopShimmer();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(config.duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidateSelf();
            }
        });
        updateShader();
        invalidateSelf();
    }

    public void maybeStartShimmer() {
        // An animator that is already started is left alone, so repeated calls don't restart the
        // sweep.
        if (animator != null && config.autoStart && !animator.isStarted()) {
            animator.start();
        }
    }

    public void stopShimmer() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShader();
    }

    public void updateShader() {
        Rect b = getBounds();
        // Zero width means the bounds aren't set yet; onBoundsChange calls back here once they
        // are.
        if (config == null || b.width() == 0) {
            return;
        }
        // Alpha mode masks the content (base alpha outside the band); otherwise a white band is
        // drawn over it.
        int base = config.alphaEnabled ? (int) (config.baseAlpha * 255) << 24 : 0x00FFFFFF;
        // Example: highlightAlpha 1 gives 0xFFFFFFFF. baseAlpha 0.3 gives alpha 76 (0x4C) in alpha
        // mode, while outside alpha mode the base is fully transparent white.
        int high = (int) (config.highlightAlpha * 255) << 24 | 0xFFFFFF;
        // CLAMP carries the end stops past the band, so the rest of the rect stays at the base
        // color.
        paint.setShader(new LinearGradient(0, 0, b.width() / 3f, 0, new int[]{base, high, base}, null, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        if (config == null || paint.getShader() == null) {
            return;
        }
        Rect b = getBounds();
        float t = animator == null ? 0 : (Float) animator.getAnimatedValue();
        // At t=0 the band sits one band-width left of the bounds, and at t=1 it reaches the right
        // edge. For width 300, dx runs from -100 to 300.
        float dx = -b.width() / 3f + t * (b.width() * 4 / 3f);
        canvas.save();
        // The translation moves the shader; the rect is shifted back by dx so that it still covers
        // exactly the bounds.
        canvas.translate(dx, 0);
        canvas.drawRect(b.left - dx, b.top, b.right - dx, b.bottom, paint);
        canvas.restore();
    }

    /**
     * Alpha and color filter requests are ignored; the look comes only from the config.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
