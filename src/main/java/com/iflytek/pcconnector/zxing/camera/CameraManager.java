/*
 * A process-wide singleton. init replaces the instance and get returns it, which is null before
 * init runs. openDriver must come before startPreview and requestPreviewFrame, because those do
 * nothing while no camera is open. closeDriver releases the camera and allows a later open. The
 * framing rect is computed once from the display metrics and then kept for the instance's
 * lifetime.
 */
package com.iflytek.pcconnector.zxing.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Holds the camera for the capture screen: opens and releases it, runs the preview on the
 * surface, hands out preview frames one at a time and gives the viewfinder its framing rect.
 */
public final class CameraManager {

	/**
	 * Null until init runs, so a get() call before init returns null.
	 */
	private static CameraManager cameraManager;

	/**
	 * Always the application context (see init), so the singleton does not hold the activity that
	 * called init.
	 */
	private final Context context;

	/**
	 * Null whenever no camera is open. Every method checks it, which turns closing and the preview
	 * calls into no-ops when nothing is open.
	 */
	private Camera camera;

	/**
	 * Computed on first use and kept afterwards, so a later change in screen size is not picked
	 * up.
	 */
	private Rect framingRect;

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Called by the capture screen before its layout is inflated, since the viewfinder asks
	 * get() for the framing rect when it draws.
	 */
	public static void init(Context context) {
		cameraManager = new CameraManager(context.getApplicationContext());
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Opens the back camera. Camera.open() returns null on a device without one, and throws
	 * when the camera is missing, busy or refused.
	 */
	public void openDriver() throws IOException {
		// A call while a camera is already open leaves that camera as it is, so repeated onResume
		// calls never open twice.
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				throw new IOException("camera open failed", e);
			}
			if (camera == null) {
				throw new IOException("no camera");
			}
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous-picture focus is set only where the camera lists it as supported; other
			// cameras keep their default mode.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// The back camera's sensor lies landscape, so a portrait screen turns the preview.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				camera.setDisplayOrientation(90);
			}
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// Clearing the callback before stopping the preview stops further frames from being
			// delivered to the capture screen.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Setting the field back to null lets openDriver open the camera again.
			camera = null;
		}
	}

	public void startPreview(SurfaceHolder holder) throws IOException {
		if (camera != null) {
			// setPreviewDisplay can throw IOException, which the capture screen turns into
			// RESULT_CAMERA_FAIL.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		}
	}

	/**
	 * The next preview frame (NV21, the camera's preview size) goes to the callback, once.
	 */
	public void requestPreviewFrame(Camera.PreviewCallback callback) {
		if (camera != null) {
			camera.setOneShotPreviewCallback(callback);
		}
	}

	/**
	 * A centred square, three fifths of the screen's shorter side, in screen pixels.
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// On a 1080x1920 screen, side is 1080*3/5 = 648, left is (1080-648)/2 = 216 and top is
			// (1920-648)/2 = 636, which gives Rect(216, 636, 864, 1284).
			int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 5;
			int left = (metrics.widthPixels - side) / 2;
			int top = (metrics.heightPixels - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}
}
