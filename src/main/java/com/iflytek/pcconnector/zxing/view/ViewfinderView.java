/*
 * Draws the scanning overlay on top of the camera preview, using the framing rectangle from
 * CameraManager as the only geometry source. Each onDraw dims everything outside that rectangle,
 * then paints either the result bitmap or, while scanning, a frame image, a centred tip, and a
 * scan line whose alpha pulses. Points reported through addPossibleResultPoint collect in a set,
 * which each scanning frame swaps out. While no result bitmap is set, each draw asks to redraw the
 * frame area again after ANIMATION_DELAY.
 */
package com.iflytek.pcconnector.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.iflytek.pcconnector.R;
import com.iflytek.pcconnector.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the scanner line animation.
 */
public final class ViewfinderView
    extends View
{
    /**
     * 刷新界面的时间
     */
    private static final long ANIMATION_DELAY = 100L;
    
    /**
     * Alpha ramp for the scan line, read one entry per frame: it rises to fully opaque and falls
     * back, so the line pulses over 8 frames, about 800 ms at the 100 ms redraw delay.
     */
    private static final int[] alphaTable = {0, 64, 128, 192, 255, 192,
            128, 64};
    
    private final Paint paint;
    
    /**
     * When non-null, onDraw switches to result mode: mask in resultColor, this bitmap drawn at the
     * frame's top-left, and no further scheduled redraws.
     */
    private Bitmap resultBitmap;
    
    private final int maskColor;
    
    private final int resultColor;
    
    private final int frameColor;
    
    private final int laserColor;
    
    /**
     * Position in alphaTable, advanced and wrapped once per scanning frame.
     */
    private int scannerAlphaIndex;
    
    private Collection possibleResultPoints;
    
    private Collection lastPossibleResults;
    
    private float density;
    
    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        // Scale factor used to turn the text size and text offset into pixels.
        density = context.getResources().getDisplayMetrics().density;
        
        paint = new Paint();
        paint.setAntiAlias(true);
        
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        frameColor = resources.getColor(R.color.viewfinder_frame);
        laserColor = resources.getColor(R.color.viewfinder_laser);
        scannerAlphaIndex = 0;
        possibleResultPoints = new HashSet<ResultPoint>(5);
    }
    
    public final void clearResultBitmap()
    {
        resultBitmap = null;
        // Redraw at once so the overlay returns to scanning mode and the animation loop restarts.
        invalidate();
    }
    
    public final void addPossibleResultPoint(ResultPoint point)
    {
        // Points go into the current set; onDraw later swaps it out, so points arriving after a
        // draw land in the fresh set.
        possibleResultPoints.add(point);
    }
    
    @Override
    public final void onDraw(Canvas canvas)
    {
        // 取景框内的左上，右下坐标
        Rect frame = CameraManager.get().getFramingRect();
        
        // Without a framing rectangle nothing is drawn and no redraw is scheduled, so the
        // animation stops until another invalidate.
        if (frame == null)
        {
            return;
        }
        // 获取画布的宽和高
        int width = canvas.getWidth();
        
        int height = canvas.getHeight();
        
        if (resultBitmap != null)
        {
            paint.setColor(resultColor);
        }
        else
        {
            paint.setColor(maskColor);
        }
        
        // Four bands cover the area outside the frame. Rect right and bottom are exclusive, so the
        // +1 keeps the frame's last row and column uncovered; with frame (100,200,400,500) on
        // 480x800 the bands are rows 0-200, columns 0-100 and 401-480 for rows 200-501, and rows
        // 501-800.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
            paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        
        if (resultBitmap != null)
        {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(255);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
            
        }
        else
        {
            // Frame image, text and scan line are all drawn at about two-thirds opacity until the
            // scan line overrides it.
            paint.setAlpha(170);
            Rect rect = new Rect();
            rect.left = frame.left;
            rect.bottom = frame.bottom;
            rect.right = frame.right;
            rect.top = frame.top;
            
            Bitmap frameBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.scanner_frame)).getBitmap();
            canvas.drawBitmap(frameBitmap, null, rect, paint);
            
            // 绘制提示信息
            paint.setColor(Color.WHITE);
            paint.setTextSize(17.5f * density);
            paint.setAlpha(170);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            String text = getResources().getString(R.string.camera_tip_new);
            float textWidth = paint.measureText(text);
            // Text is centred horizontally and placed 45 dp below the frame; at density 2 that is
            // 90 px below, in 35 px type.
            canvas.drawText(
                text,
                (width - textWidth) / 2,
                rect.bottom + (45 * density),
                paint);
            
            // The current alpha is used before the index advances; after index 7 the modulo wraps
            // it to 0.
            paint.setAlpha(alphaTable[scannerAlphaIndex]);
            scannerAlphaIndex = (scannerAlphaIndex + 1) % alphaTable.length;
            // 扫描条的中间位置
            int middle = frame.height() / 2 + frame.top;
            
            // An 8 px high strip, inset 2 px on each side, centred vertically; a frame with top
            // 200 and height 300 gives middle 350 and rows 346 to 354.
            Rect lineRect = new Rect();
            lineRect.left = frame.left + 2;
            lineRect.right = frame.right - 2;
            lineRect.top = middle - 4;
            lineRect.bottom = middle + 4;
            Bitmap lineBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.scanner_line)).getBitmap();
            // 画扫描条
            canvas.drawBitmap(lineBitmap, null, lineRect, paint);
            
            // Swap the collected possible result points into the last-results collection
            Collection currentPossible = possibleResultPoints;
            // The set is replaced only when it holds points, so an empty frame leaves
            // lastPossibleResults null.
            if (currentPossible.isEmpty())
            {
                lastPossibleResults = null;
            }
            else
            {
                possibleResultPoints = new HashSet<ResultPoint>(5);
                lastPossibleResults = currentPossible;
            }
            
            // Request another update at the animation interval, but don't repaint the entire viewfinder
            // mask.
            postInvalidateDelayed(ANIMATION_DELAY,
                frame.left,
                frame.top,
                frame.right,
                frame.bottom);
        }
    }
}
