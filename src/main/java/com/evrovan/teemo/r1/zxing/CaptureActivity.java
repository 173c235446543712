/*
 * Runs a QR scan from two sources that end in the same place. Camera preview frames are decoded
 * one at a time on a single background thread. A still image, from the launch intent or the
 * gallery, is decoded on the UI thread. Both go through the static decode. The camera opens in
 * onResume, or once permission is granted, and closes in onPause; the preview starts only when
 * both the camera and the surface exist, whichever arrives second. The first successful decode
 * calls deliver, which sets delivered, so later frames, resumes and permission answers do nothing
 * and the text leaves at most once.
 */
package com.evrovan.teemo.r1.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.business.inital.adddevice.AddDeviceActivity;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans a QR code. Frames come from the camera preview when there is a camera (and the CAMERA
 * permission); an image can be given instead, as the extra "image" (a file path or a file/content
 * Uri string) or picked from the gallery. The decoded text is returned as the extra "result" with
 * RESULT_OK to a caller that started this for a result; started plainly (from the home screens),
 * it hands the text to AddDeviceActivity, which binds the device.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_IMAGE = "image";

    /**
     * Request codes that tell the gallery result apart from the camera permission answer.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    /**
     * Images are scaled down so that their longer side is at most this many pixels before decoding.
     */
    private static final int MAX_IMAGE_SIDE = 1024;

    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; openCamera reads it to decide whether it
     * can start the preview itself or must wait for the surface.
     */
    private boolean hasSurface;
    /**
     * Non-null only while open; openCamera and closeCamera both test it, so calling either twice
     * is harmless.
     */
    private Camera camera;
    /**
     * One thread, so frame decodes never overlap and run in order; shut down in onDestroy.
     */
    private ExecutorService decodeExecutor;
    /**
     * Only one preview frame is decoded at a time; frames arriving meanwhile are dropped.
     */
    private volatile boolean decoding;
    /**
     * Set only by deliver on the UI thread; once true, the camera is never reopened and no further
     * frame is taken.
     */
    private boolean delivered;
    /**
     * The permission is asked once; answering the dialog resumes this activity again.
     */
    private boolean permissionAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        TextView tv_nav_title = (TextView) findViewById(R.id.activity_base_title_tv);
        tv_nav_title.setText("扫一扫");
        findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        findViewById(R.id.tv_album).setOnClickListener(this);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        decodeExecutor = Executors.newSingleThreadExecutor();

        // A value starting with "content:" or "file:" is parsed as a Uri; anything else, such as
        // "/sdcard/qr.png", is treated as a plain path and wrapped with Uri.fromFile.
        String image = getIntent().getStringExtra(EXTRA_IMAGE);
        if (image != null) {
            Uri uri = image.startsWith("content:") || image.startsWith("file:")
                    ? Uri.parse(image) : Uri.fromFile(new File(image));
            decodeImage(uri);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a gallery image that was just decoded keeps
        // the camera from reopening here.
        if (delivered) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!permissionAsked) {
            permissionAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Queued frame decodes are discarded without running.
        decodeExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was interrupted; this is treated like a denial.
        // openCamera's own null check makes it harmless if onResume also opens the camera after
        // the dialog.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && !delivered) {
            openCamera();
        }
    }

    /**
     * Without a camera (none on the device, or it is busy) only images can be scanned.
     */
    private void openCamera() {
        // Returns early when the camera is already open, for example after both onResume and the
        // permission answer, or when the device has no camera.
        if (camera != null || Camera.getNumberOfCameras() == 0) {
            return;
        }
        try {
            // Camera.open opens the first back-facing camera and returns null when there is none,
            // hence the check below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "open camera failed:" + e.getMessage());
            camera = null;
            return;
        }
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is used only where it is listed; otherwise the camera keeps its default
        // focus mode.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Rotates only the on-screen preview for portrait; frames given to onPreviewFrame keep the
        // sensor orientation, which QR decoding tolerates.
        camera.setDisplayOrientation(90);
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // The callback is set before the preview starts so the first frames are not missed.
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException e) {
            LogUtils.e(TAG, "start preview failed:" + e.getMessage());
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before release so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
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
     * Preview frames are NV21, whose first width*height bytes are the luminance plane.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // While one frame is being decoded, every other frame is dropped rather than queued, so at
        // most one decode is pending.
        if (decoding || delivered || data == null) {
            return;
        }
        // The preview size is read per frame to give the luminance source the real width and
        // height of this byte array.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        // Set on the callback thread before the hand-off, so the next frame is already rejected
        // while the task waits to run.
        decoding = true;
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The crop covers the whole frame, with no horizontal mirroring.
                final String text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
                if (text != null) {
                    // deliver touches the camera, the activity result and navigation, so it is
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deliver(text);
                        }
                    });
                } else {
                    // Reset only on failure so the next frame is accepted; on success it stays
                    // true until the activity finishes.
                    decoding = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.tv_album:
                // The chosen image comes back in onActivityResult; the camera is closed meanwhile
                // by onPause.
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pick, REQUEST_PICK_IMAGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data is ignored, and scanning by camera resumes in
        // onResume.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            decodeImage(data.getData());
        }
    }

    /**
     * Runs on the calling thread, the UI thread here, with TRY_HARDER on an image whose longer
     * side loadBitmap has cut to about MAX_IMAGE_SIDE.
     */
    private void decodeImage(Uri uri) {
        String text = null;
        Bitmap bitmap = loadBitmap(uri);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            text = decode(new RGBLuminanceSource(width, height, pixels));
        }
        if (text != null) {
            deliver(text);
        } else {
            // The activity stays open, so the user can pick again or use the camera.
            ViewUtils.showToast("未识别到二维码");
        }
    }

    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sampleSize = 1;
            // Halves until the longer side fits; for example, 4000x3000 gives 4000, then 2000,
            // then 1000 ≤ 1024, so sampleSize is 4 and the bitmap is about 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIDE) {
                sampleSize *= 2;
            }
            // Fresh options, so inJustDecodeBounds is false and the second pass decodes pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            LogUtils.e(TAG, "load image failed:" + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the text of the QR code in the source, or null when none is found.
     */
    static String decode(LuminanceSource source) {
        // A new reader and hint map per call, because this is called both from the decode thread
        // and from the UI thread.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            // Resets the reader whether or not a code was found.
            reader.reset();
        }
    }

    private void deliver(String text) {
        if (delivered) {
            return;
        }
        delivered = true;
        closeCamera();
        LogUtils.d(TAG, "decoded:" + text);
        // Non-null only when the caller used startActivityForResult; the caller then receives the
        // text, otherwise AddDeviceActivity is started with it under the same extra key.
        if (getCallingActivity() != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT, text);
            setResult(Activity.RESULT_OK, data);
        } else {
            Intent intent = new Intent(this, AddDeviceActivity.class);
            intent.putExtra(EXTRA_RESULT, text);
            startActivity(intent);
        }
        // Both paths finish, so this activity never stays open after a result.
        finish();
    }
}
