/*
 * Lays out coloured dots in concentric rings whenever the size or the density changes. Hue follows
 * the angle, saturation rises from the centre outwards, and every dot is at full brightness.
 * onDraw outlines in black the dots whose colour equals the selected int. A touch selects the
 * closest dot and, when a field is attached, writes its colour there as hex. A colour set from
 * outside that matches no dot stays selected but has no outline.
 */
package com.evdenor.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A wheel of colour dots on rings around the centre: hue by angle, saturation by distance. A touch
 * selects the dot nearest to it.
 */
public class ccColorPickerView extends View {

    /**
     * FLOWER is the only constant.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }

    /**
     * This is the number of rings and defaults to 10.
     */
    private int ccdensity = 10;
    private int ccselectedColor = Color.WHITE;
    private EditText cccolorEdit;
    /** The dots laid out for the current size, all of one radius. */
    private final ArrayList<ccDot> ccdots = new ArrayList<ccDot>();
    private float ccdotRadius;
    private final Paint ccpaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ccColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int ccdensity) {
        this.ccdensity = ccdensity;
        // This lays out again at the current size. Before the view has its first size, the width
        // and height are 0, so every dot collapses to (0, 0) until onSizeChanged lays them out
        // again.
        layoutDots(getWidth(), getHeight());
    }

    public void setSelectedColor(int cccolor) {
        ccselectedColor = cccolor;
        invalidate();
    }

    public int getSelectedColor() {
        return ccselectedColor;
    }

    /** The field that shows the selected colour as #AARRGGBB. */
    public void setColorEdit(EditText cccolorEdit) {
        this.cccolorEdit = cccolorEdit;
        cccolorEdit.setText(toHex(ccselectedColor));
    }

    private static String toHex(int cccolor) {
        // %08X prints the int as unsigned hex. For example, opaque red 0xFFFF0000 gives
        // "#FFFF0000".
        return String.format(Locale.US, "#%08X", cccolor);
    }

    private static class ccDot {
        final float ccx, ccy;
        final int cccolor;

        ccDot(float ccx, float ccy, int cccolor) {
            this.ccx = ccx;
            this.ccy = ccy;
            this.cccolor = cccolor;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is set equal to the width the spec gives, so the wheel is always square.
        int ccsize = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(ccsize, ccsize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutDots(w, h);
    }

    private void layoutDots(int w, int h) {
        ccdots.clear();
        // For example, at 200x200 with density 10, the radius is 100, the ring step is 10 and each
        // dot's radius is 4.5, which leaves a gap between neighbouring dots.
        float ccradius = Math.min(w, h) / 2f;
        float ccstep = ccradius / ccdensity;
        ccdotRadius = ccstep * 0.45f;
        for (int ccring = 0; ccring < ccdensity; ccring++) {
            // Ring 0 has saturation 0 (white) and the last ring has saturation 1. With density 1
            // there is only the white centre dot.
            float ccsaturation = ccdensity == 1 ? 0 : ccring / (float) (ccdensity - 1);
            float ccdistance = ccring * ccstep;
            // Ring r has 6r dots, and ring 0 still has one. With density 10 that is 1 + 6 × 45 =
            // 271 dots.
            int cccount = Math.max(1, ccring * 6);
            for (int cci = 0; cci < cccount; cci++) {
                double ccangle = 2 * Math.PI * cci / cccount;
                // The hue in degrees is the dot's angle. For example, the dot at index 0 of each
                // ring sits at angle 0 and gets hue 0, which is red.
                int cccolor = Color.HSVToColor(new float[]{(float) Math.toDegrees(ccangle), ccsaturation, 1f});
                // Screen y grows downwards, so the hue grows clockwise on screen.
                ccdots.add(new ccDot(w / 2f + ccdistance * (float) Math.cos(ccangle),
                        h / 2f + ccdistance * (float) Math.sin(ccangle), cccolor));
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (ccDot ccdot : ccdots) {
            ccpaint.setStyle(Paint.Style.FILL);
            ccpaint.setColor(ccdot.cccolor);
            canvas.drawCircle(ccdot.ccx, ccdot.ccy, ccdotRadius, ccpaint);
            // Only an exact int match is outlined, alpha included.
            if (ccdot.cccolor == ccselectedColor) {
                ccpaint.setStyle(Paint.Style.STROKE);
                ccpaint.setColor(Color.BLACK);
                canvas.drawCircle(ccdot.ccx, ccdot.ccy, ccdotRadius, ccpaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ccDot ccnearest = null;
        double ccbest = Double.MAX_VALUE;
        for (ccDot ccdot : ccdots) {
            // Every touch event reselects, so a drag follows the finger. A touch outside the wheel
            // still picks the closest dot.
            double ccd = Math.hypot(ccdot.ccx - event.getX(), ccdot.ccy - event.getY());
            if (ccd < ccbest) {
                ccbest = ccd;
                ccnearest = ccdot;
            }
        }
        if (ccnearest != null) {
            setSelectedColor(ccnearest.cccolor);
            if (cccolorEdit != null) {
                // Writing into the field also fires any TextWatcher on it. The builder's watcher
                // parses this text and selects the same colour again.
                cccolorEdit.setText(toHex(ccselectedColor));
            }
        }
        return true;
    }
}
