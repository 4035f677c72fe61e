/*
 * Opens the camera in onResume and releases it in onPause. The preview starts only once both the
 * camera and the surface exist, and these can appear in either order, so onResume and
 * surfaceCreated both try to start it. Every preview frame goes to ZXing's MultiFormatReader. The
 * first frame that decodes vibrates the phone, returns the text and finishes the screen.
 */
package com.renmetor.myapplication2.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.renmetor.myapplication2.R;

import java.io.IOException;

/**
 * Scans a QR or bar code from the camera preview; returns RESULT_OK with the text as "result".
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public Camera camera;
    public SurfaceHolder holder;
    public final MultiFormatReader reader = new MultiFormatReader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Camera.open() without an id opens the first back-facing camera.
        camera = Camera.open();
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callback is cleared before release so no frame is delivered for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public void startPreview() {
        if (camera != null && holder != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Nulling holder keeps startPreview from using a destroyed surface on the next resume.
        this.holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The default NV21 preview format begins with a width by height luminance plane, which is
        // all decode reads.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        // A frame with no code yields null and is dropped; scanning simply continues with the next
        // frame.
        if (text != null) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        }
    }

    /** The code in a preview frame (its luminance plane), null when there is none. */
    public String decode(byte[] data, int width, int height) {
        try {
            // Scans the whole frame, crop origin 0,0 at full size, without mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            // Runs whether or not a code was found, clearing state the reader keeps between
            // decodes.
            reader.reset();
        }
    }
}
