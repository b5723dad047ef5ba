/*
 * Keeps all capture state in static fields, and start and hangup both lock the class, so the two
 * never interleave. The caller must set context and the two consent-result fields before calling
 * start. Images arrive on a dedicated HandlerThread, are throttled to at most one every
 * FRAME_INTERVAL_MS, are cropped into bitmaps and are handed to the current SignallingClient.
 * hangup null-checks each step, so it can run more than once: from start itself, from the
 * projection's stop callback and from MediaProjectionService.onDestroy.
 */
package com.pelbera.screenshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.pelbera.aidashboard.CustomDashboardApplication;

import java.io.ByteArrayOutputStream;

/**
 * Shares the screen into the signalling room: start() takes the MediaProjection granted by the
 * consent result, mirrors the screen into an ImageReader and sends each image as a JPEG frame;
 * hangup() stops the capture and leaves the room.
 */
public class StartStopScreenShare {
    private static final String TAG = "StartStopScreenShare";
    /**
     * With 500 ms, at most two frames a second are sent, however often the display redraws.
     */
    private static final long FRAME_INTERVAL_MS = 500;
    /**
     * A JPEG quality on the 0 to 100 scale of Bitmap.compress; lower values give smaller frames.
     */
    private static final int JPEG_QUALITY = 50;

    /**
     * Supplies the projection manager and the display metrics, so it must be set before start.
     */
    public static Context context;
    /**
     * The room id the user confirmed (the device serial).
     */
    public static String portNumber;
    /**
     * The resultCode and data Intent of the consent screen's activity result; getMediaProjection
     * needs both.
     */
    public static int mMediaProjectionPermissionResultCode;
    public static Intent mMediaProjectionPermissionResultData;

    private static MediaProjection mediaProjection;
    private static VirtualDisplay virtualDisplay;
    private static ImageReader imageReader;
    private static HandlerThread captureThread;
    /**
     * The elapsedRealtime at which the last frame was sent; only the capture thread reads and
     * writes it.
     */
    private static long lastFrameTime;

    public static synchronized void start() {
        // Tears down any earlier share first, so a second start does not leave an old display,
        // thread or room behind.
        hangup();
        // A null or empty portNumber falls back to the device serial, so a room name is still
        // chosen.
        SignallingClient.roomName = TextUtils.isEmpty(portNumber)
                ? CustomDashboardApplication.getSerialNumber() : portNumber;
        SignallingClient.connect(SignallingClient.roomName);

        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = manager.getMediaProjection(mMediaProjectionPermissionResultCode, mMediaProjectionPermissionResultData);
        // getMediaProjection returns null when the result code is not an OK result; start then
        // returns before creating any capture objects.
        if (mediaProjection == null) {
            Log.e(TAG, "start: no media projection");
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The reader and the virtual display both use the real screen size in pixels, so each
        // frame matches the screen.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // A separate looper receives the image and stop callbacks, which keeps the bitmap and JPEG
        // work off the main thread.
        captureThread = new HandlerThread(TAG);
        captureThread.start();
        Handler handler = new Handler(captureThread.getLooper());
        // acquireLatestImage needs maxImages of at least 2, one image held and one arriving;
        // RGBA_8888 gives four bytes per pixel, as the ARGB_8888 bitmap copy expects.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(reader -> onImageAvailable(reader, width, height), handler);
        // The user can end the projection from the system UI; that ends the share too.
        final MediaProjection projection = mediaProjection;
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                synchronized (StartStopScreenShare.class) {
                    // Only the projection made by this start triggers hangup; a stop from a
                    // projection that a later start has already replaced is ignored.
                    if (mediaProjection == projection) {
                        hangup();
                    }
                }
            }
        }, handler);
        // AUTO_MIRROR shows the default display on this virtual display, whose surface belongs to
        // the reader, so each screen update becomes an image.
        virtualDisplay = mediaProjection.createVirtualDisplay(TAG, width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, handler);
    }

    private static void onImageAvailable(ImageReader reader, int width, int height) {
        // Pending older images are dropped, so a slow send skips frames rather than queueing them.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            long now = SystemClock.elapsedRealtime();
            // Throttle: with lastFrameTime 1000 and now 1400, the gap of 400 is under 500 and the
            // image is dropped; at 1500 it is sent.
            if (now - lastFrameTime < FRAME_INTERVAL_MS) {
                return;
            }
            lastFrameTime = now;
            // RGBA output has a single plane.
            Image.Plane plane = image.getPlanes()[0];
            int pixelStride = plane.getPixelStride();
            // Rows may be padded: with width 1080, pixelStride 4 and rowStride 4352, the bitmap is
            // 1088 pixels wide so the buffer copies row for row; the crop below removes the 8
            // extra columns.
            Bitmap padded = Bitmap.createBitmap(plane.getRowStride() / pixelStride, height, Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(plane.getBuffer());
            sendFrame(Bitmap.createBitmap(padded, 0, 0, width, height));
        } finally {
            // Closing in finally frees the reader's slot even on the throttled path; without it
            // both slots fill and no more images arrive.
            image.close();
        }
    }

    /**
     * Sends one captured screen image to the room as a JPEG; does nothing when not sharing.
     */
    public static void sendFrame(Bitmap bitmap) {
        // The current room client, which is null once hangup or close has run.
        SignallingClient signallingClient = SignallingClient.getInstance();
        if (signallingClient == null) {
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
        signallingClient.sendFrame(jpeg.toByteArray());
    }

    public static synchronized void hangup() {
        if (virtualDisplay != null) {
            // The display is released before the reader whose surface it draws into.
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (mediaProjection != null) {
            // The field is cleared before stop, so the onStop callback finds a different
            // projection and does not run hangup a second time.
            MediaProjection projection = mediaProjection;
            mediaProjection = null;
            projection.stop();
        }
        if (captureThread != null) {
            // quitSafely lets the callbacks already queued finish, then ends the thread.
            captureThread.quitSafely();
            captureThread = null;
        }
        // The room is left last; close also clears SignallingClient's instance, so later sendFrame
        // calls do nothing.
        if (SignallingClient.getInstance() != null) {
            SignallingClient.getInstance().close();
        }
    }
}
