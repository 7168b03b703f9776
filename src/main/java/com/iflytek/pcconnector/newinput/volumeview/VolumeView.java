/*
 * Draws a microphone button with three concentric ring outlines whose radii grow with a volume
 * level of 0 to 3, in a dark or a light style chosen by the state. initDrawing derives the centre,
 * radii, scale and paints from the current view size, and onSizeChanged reruns it and then
 * pre-renders two view-sized bitmaps: a gray icon, and a white icon over a scaled background.
 * setLevel and setState only store values and post a message to InvalidateHandler, which calls
 * invalidate. onDraw then paints the bitmap for the state and the rings for the level, so it needs
 * onSizeChanged to have built the bitmaps first.
 */
package com.iflytek.pcconnector.newinput.volumeview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.pcconnector.R;

/**
 * 说话按钮的波纹效果
 */
public class VolumeView extends View {

	/**
	 * Ring alphas on the 0-255 scale, innermost ring first; dark rings are faint, light rings are
	 * more opaque, and the outermost ring of each set is 8.
	 */
	private static final int DEFAULT_DARK_ALPHA_1 = 26;
	private static final int DEFAULT_DARK_ALPHA_2 = 13;
	private static final int DEFAULT_DARK_ALPHA_3 = 8;
	private static final int DEFAULT_LIGHT_ALPHA_1 = 110;
	private static final int DEFAULT_LIGHT_ALPHA_2 = 69;
	private static final int DEFAULT_LIGHT_ALPHA_3 = 8;

	/**
	 * Only this value selects the dark paints and the gray icon; any other state selects the light
	 * set.
	 */
	private static final int STATE_NORMAL = -1;
	
	/**
	 * setLevel clamps to 0..MAX_VOLUME_LEVEL, so the level always indexes one of the four rows of
	 * radius.
	 */
	private static final int MAX_VOLUME_LEVEL = 3;

	private int viewWidth;
	private int viewHeight;
	private int[] center = new int[2];
	/**
	 * Row is the volume level 0-3, column is the ring from inner to outer.
	 */
	private final int[][] radius = new int[4][3];

	private int[] darkAlphas = new int[3];
	private int[] lightAlphas = new int[3];

	private Bitmap darkBitmap;
	private Bitmap lightBitmap;
	private Paint bitmapPaint;
	private Paint[] darkPaints = new Paint[3];
	private Paint[] lightPaints = new Paint[3];

	private int darkColor;
	private int lightColor;

	private int state = STATE_NORMAL;
	private int level = 0;
	/**
	 * Size factor for the background bitmap, picked from the shorter side of the view.
	 */
	private float scale;

	private Context context;
	
	/**
	 * The handler is bound to the looper of the thread that constructs the view, so invalidate
	 * runs there even when setLevel or setState is called from another thread.
	 */
	private Handler handler = new InvalidateHandler(this);

	public VolumeView(Context context) {
		super(context);
		this.context = context;
		initDrawing();
	}

	public VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initDrawing();
	}

	/**
	 * 初始化
	 */
	private void initDrawing() {
		// Before layout the size is zero, so the sizes and radii stay at zero until
		// onSizeChanged calls this again.
		viewWidth = getWidth();
		viewHeight = getHeight();

		// Example: a 400x600 view has a shorter side of 400, which falls in the second band, so
		// scale becomes 1.12.
		int minSide = viewWidth > viewHeight ? viewHeight : viewWidth;
		if (minSide < 320) {
			scale = 1.08f;
		} else if (minSide < 480) {
			scale = 1.12f;
		} else if (minSide < 720) {
			scale = 1.25f;
		} else {
			scale = 1.35f;
		}
		center[0] = viewWidth / 2;
		center[1] = viewHeight / 2;

		// Half the shorter side, so the rings fit inside the view in both orientations.
		float sideRadius = viewWidth > viewHeight ? viewHeight / 2f : viewWidth / 2f;

		int r = (int) (sideRadius * 0.63f);
		int spaceR = (int) (sideRadius * 0.12f);

		// Each level pushes the inner rings out by half a gap. Example: with a shorter side of
		// 400, sideRadius is 200, r is 126 and spaceR is 24, giving rings of 126/150/174 at level
		// 0, 138/150/174 at level 1, 150/162/174 at level 2 and 162/174/186 at level 3.
		radius[0][0] = r;
		radius[0][1] = radius[0][0] + spaceR;
		radius[0][2] = radius[0][1] + spaceR;

		radius[1][0] = radius[0][0] + spaceR / 2;
		radius[1][1] = radius[0][1];
		radius[1][2] = radius[0][2];

		radius[2][0] = radius[1][0] + spaceR / 2;
		radius[2][1] = radius[1][1] + spaceR / 2;
		radius[2][2] = radius[0][2];

		radius[3][0] = radius[2][0] + spaceR / 2;
		radius[3][1] = radius[2][1] + spaceR / 2;
		radius[3][2] = radius[0][2] + spaceR / 2;

		darkAlphas[0] = DEFAULT_DARK_ALPHA_1;
		darkAlphas[1] = DEFAULT_DARK_ALPHA_2;
		darkAlphas[2] = DEFAULT_DARK_ALPHA_3;

		lightAlphas[0] = DEFAULT_LIGHT_ALPHA_1;
		lightAlphas[1] = DEFAULT_LIGHT_ALPHA_2;
		lightAlphas[2] = DEFAULT_LIGHT_ALPHA_3;

		darkColor = Color.BLACK;
		lightColor = Color.WHITE;

		Paint paint = new Paint();
		// The stroke is 1/60 of the width, not of the shorter side.
		paint.setStrokeWidth(viewWidth / 60f);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);

		// The colour goes on the template before copying because setColor also sets alpha; each
		// copy's alpha is then overridden with its ring's value.
		paint.setColor(darkColor);
		for (int i = 0; i < 3; i++) {
			darkPaints[i] = new Paint(paint);
			darkPaints[i].setAlpha(darkAlphas[i]);
		}

		paint.setColor(lightColor);
		for (int i = 0; i < 3; i++) {
			lightPaints[i] = new Paint(paint);
			lightPaints[i].setAlpha(lightAlphas[i]);
		}

		bitmapPaint = new Paint();
	}

	/**
	 * 释放位图
	 */
	public final void recycleBitmaps() {
		// Each field is nulled after recycling, so a second call does nothing; only the next
		// onSizeChanged creates new bitmaps.
		if (lightBitmap != null && !lightBitmap.isRecycled()) {
			lightBitmap.recycle();
			lightBitmap = null;
		}

		if (darkBitmap != null && !darkBitmap.isRecycled()) {
			darkBitmap.recycle();
			darkBitmap = null;
		}
	}

	public final void setState(int newState) {
		state = newState;
		// A redraw is queued on every call, even when the state is unchanged.
		this.handler.sendEmptyMessage(0);
	}

	/**
	 * @param volLevel
	 *            音量等级，取值 0 到 3
	 */
	public final void setLevel(int volLevel) {		
		// The raw value is compared with the stored, already clamped level. Example: with level 3,
		// setLevel(7) stores 7, clamps it back to 3 and still queues a redraw; setLevel(-2)
		// becomes 0.
		if (level != volLevel) {
			this.level = volLevel;
			if (this.level > MAX_VOLUME_LEVEL) {
				this.level = MAX_VOLUME_LEVEL;
			} else if (this.level < 0) {
				this.level = 0;
			}
			
			// Dropping pending redraws first keeps rapid level changes from piling up messages.
			this.handler.removeMessages(0);
			this.handler.sendEmptyMessage(0);		
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int[] curRadius = radius[level];
		Paint[] curPaints;

		if (state == STATE_NORMAL) {
			curPaints = darkPaints;
			// The bitmap is drawn before the rings so the rings appear on top of the icon.
			canvas.drawBitmap(darkBitmap, 0, 0, bitmapPaint);
		} else {
			curPaints = lightPaints;
			canvas.drawBitmap(lightBitmap, 0, 0, bitmapPaint);
		}

		// Three rings from inner to outer, each with the paint of matching alpha.
		for (int i = 0; i < 3; i++) {
			canvas.drawCircle(center[0], center[1], curRadius[i], curPaints[i]);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Bitmap bitmap1;
		Bitmap bitmap2;
		Bitmap background;

		// This resets the radii and scale from the new size, which the view already has here.
		initDrawing();
		viewWidth = w;
		viewHeight = h;

		Resources r = context.getResources();
		// Both buffers match the view size; the dark one uses 4 bits per channel and the light one
		// 8 bits.
		darkBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444);
		lightBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas();
		// Icons scale by the shorter side relative to 720 and are damped to 3/4 above 720.
		// Example: a shorter side of 480 gives 0.667, and 1080 gives 1.5 * 0.75 = 1.125.
		float scaleBitmap = viewWidth > viewHeight 
				? (viewHeight > 720 ? viewHeight / 720f * 3f / 4f : viewHeight / 720f) 
				: (viewWidth > 720 ? viewWidth / 720f * 3f / 4f : viewWidth / 720f);
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.postScale(scaleBitmap, scaleBitmap);

		Bitmap bitmap = BitmapFactory.decodeResource(r, R.drawable.mic_icon_gray);
		bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
		// createBitmap can return the source itself when nothing changes, so the source is
		// recycled only when a new bitmap was made.
		if (bitmap != bitmap1 && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		Bitmap bitmap3 = BitmapFactory.decodeResource(r, R.drawable.mic_icon_white);
		bitmap2 = Bitmap.createBitmap(bitmap3, 0, 0, bitmap3.getWidth(), bitmap3.getHeight(), scaleMatrix, true);
		if (bitmap2 != bitmap3 && !bitmap3.isRecycled()) {
			bitmap3.recycle();
		}
		Bitmap curBitmap = BitmapFactory.decodeResource(r, R.drawable.volume_view_pressed_blue_background);
		Matrix bitmapMatrix = new Matrix();
		// The background's width becomes scale times the shorter side. Example: with a shorter
		// side of 400 and scale 1.12, it is 448 pixels wide, so left3 is -24 and the edges are
		// cropped.
		float bitmapScale = viewWidth < viewHeight ? scale * viewWidth / curBitmap.getWidth()
				: scale * viewHeight / curBitmap.getWidth();
		bitmapMatrix.postScale(bitmapScale, bitmapScale);
		background = Bitmap.createBitmap(curBitmap, 0, 0, curBitmap.getWidth(), curBitmap.getHeight(), bitmapMatrix, true);

		if (curBitmap != background && !curBitmap.isRecycled()) {
			curBitmap.recycle();
		}

		// These offsets centre each bitmap in the view and turn negative when the bitmap is larger
		// than the view.
		final int left1 = (int) ((viewWidth - bitmap1.getWidth()) / 2f);
		final int top1 = (int) ((viewHeight - bitmap1.getHeight()) / 2f);

		final int left3 = (int) ((viewWidth - background.getWidth()) / 2f);
		final int top3 = (int) ((viewHeight - background.getHeight()) / 2f);

		// The dark buffer receives only the gray icon, while the light buffer gets the background
		// first and then the white icon on top. Each temporary bitmap is recycled once drawn,
		// because only the two composites are kept.
		canvas.setBitmap(darkBitmap);
		canvas.drawBitmap(bitmap1, left1, top1, new Paint());

		if (!bitmap1.isRecycled()) {
			bitmap1.recycle();
		}

		final int left2 = (int) ((viewWidth - bitmap2.getWidth()) / 2f);
		final int top2 = (int) ((viewHeight - bitmap2.getHeight()) / 2f);

		canvas.setBitmap(lightBitmap);
		canvas.drawBitmap(background, left3, top3, new Paint());
		canvas.drawBitmap(bitmap2, left2, top2, new Paint());

		if (!background.isRecycled()) {
			background.recycle();
		}

		if (!bitmap2.isRecycled()) {
			bitmap2.recycle();
		}
	}
}
