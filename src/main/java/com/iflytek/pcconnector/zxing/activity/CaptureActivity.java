/*
 * onCreate prepares the CameraManager singleton before inflating the layout. Each onResume opens
 * the camera, then starts the preview at once if the surface already exists, or leaves that to
 * surfaceCreated. Frames are pulled one at a time: onResume asks for the first, and every
 * onPreviewFrame without a code asks for the next, so one request is always outstanding while
 * scanning. onPause releases the camera, and the next resume starts the whole open, preview and
 * request cycle again. hasSurface is the only state shared between the lifecycle and surface
 * callbacks.
 */
package com.iflytek.pcconnector.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.iflytek.pcconnector.R;
import com.iflytek.pcconnector.config.RequestCodes;
import com.iflytek.pcconnector.zxing.camera.CameraManager;
import com.iflytek.pcconnector.zxing.view.ViewfinderResultPointAdapter;
import com.iflytek.pcconnector.zxing.view.ViewfinderView;
import com.iflytek.util.log.DebugLog;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * The QR scanner that the main screen starts for a result. It shows the camera preview under
 * the viewfinder and decodes preview frames until one holds a QR code; the code's text goes
 * back in the extra "result" with RESULT_OK. A camera that can't be opened answers
 * RESULT_CAMERA_FAIL; back leaves RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";

	/**
	 * One reader is reused for every frame, and decode resets it after each attempt so that no
	 * state carries over from one frame to the next.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	/**
	 * Filled once in onCreate. The NEED_RESULT_POINT_CALLBACK hint makes the reader report the
	 * points it finds, which the adapter passes on to viewfinderView while scanning.
	 */
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	private ViewfinderView viewfinderView;

	/**
	 * True while the preview surface exists. surfaceCreated sets it and surfaceDestroyed clears
	 * it, and onResume uses it to decide whether to start the preview itself or wait for the
	 * callback.
	 */
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The viewfinder asks the camera manager for its frame as soon as it draws.
		CameraManager.init(getApplication());
		setContentView(R.layout.capture);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointAdapter(viewfinderView));
		hasSurface = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A failed open ends the screen with RESULT_CAMERA_FAIL. The return stops the surface
			// and frame setup from running with no camera open.
			CameraManager.get().openDriver();
		} catch (IOException e) {
			DebugLog.d(TAG, "camera open fail: " + e.getMessage());
			setResult(RequestCodes.RESULT_CAMERA_FAIL);
			finish();
			return;
		}
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// After a pause the surface can still exist, and then no surfaceCreated call will follow,
		// so the preview has to start here.
		if (hasSurface) {
			startPreview(holder);
		} else {
			// Otherwise surfaceCreated starts the preview later. SURFACE_TYPE_PUSH_BUFFERS is the
			// type older Android versions need for a camera preview, and newer ones ignore it.
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// A frame asked for before the preview starts comes once it runs.
		CameraManager.get().requestPreviewFrame(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// closeDriver also clears any pending one-shot callback and releases the camera for other
		// apps. onResume opens it again.
		CameraManager.get().closeDriver();
	}

	/**
	 * Binds the preview to the surface. An IOException ends the screen the same way a failed open
	 * does.
	 */
	private void startPreview(SurfaceHolder holder) {
		try {
			CameraManager.get().startPreview(holder);
		} catch (IOException e) {
			DebugLog.d(TAG, "preview fail: " + e.getMessage());
			setResult(RequestCodes.RESULT_CAMERA_FAIL);
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a second surfaceCreated, arriving without a surfaceDestroyed in between,
		// from starting the preview twice.
		if (!hasSurface) {
			hasSurface = true;
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * A preview frame (NV21 at the camera's preview size): a QR code in it ends the screen with
	 * its text, otherwise the next frame is asked for.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// A frame can still arrive after finish() was called for an earlier result or failure. It
		// is dropped so that setResult is not called again.
		if (isFinishing()) {
			return;
		}
		// The preview size gives the frame's dimensions, and the Y plane is its first width*height
		// bytes. For example, a 640x480 preview gives 307200 luminance bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		Result result = decode(data, size.width, size.height);
		if (result != null) {
			DebugLog.d(TAG, "scan result: " + result.getText());
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// No code was found in this frame. The one-shot callback is already used up, so it
			// must be armed again or scanning stops.
			CameraManager.get().requestPreviewFrame(this);
		}
	}

	/**
	 * Decodes a QR code from the whole frame's luminance (the Y plane of NV21), or null if
	 * the frame holds none.
	 */
	public Result decode(byte[] data, int width, int height) {
		// The crop covers the whole frame (left 0, top 0, full width and height), and false means
		// no horizontal mirroring. As a result, a code is found anywhere in the frame, not only
		// inside the viewfinder's framing rect.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		// HybridBinarizer thresholds the luminance in local blocks, which copes with uneven
		// lighting better than one global threshold.
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			return reader.decode(bitmap, hints);
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
