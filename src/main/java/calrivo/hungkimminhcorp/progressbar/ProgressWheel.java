/*
 * Draws a fixed loading indicator: a faint full ring with an accent-colored quarter arc on top.
 * Both strokes are 3 dp wide, and the drawing is redone from the view's current size on every
 * onDraw.
 */
package calrivo.hungkimminhcorp.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import calrivo.hungkimminhcorp.R;

// A progress wheel: a ring with an arc on it
public class ProgressWheel extends View {
    private Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns 3 dp into pixels, so a screen with density 2 gets a 6 px stroke.
        float width = 3 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        // ARGB color: alpha 0x33 is about 20% opaque black, which is the faint track.
        rimPaint.setColor(0x33000000);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = rimPaint.getStrokeWidth();
        // Pulls the oval in by one stroke width on every side, so the stroke, which is centred on
        // the oval's edge, stays inside the view.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Angle 0 is three o'clock, so -90 starts at twelve and a 90° sweep runs clockwise to
        // three. This arc is drawn after the rim so it sits on top.
        canvas.drawArc(bounds, -90, 90, false, barPaint);
    }
}
