/*
 * Shows a live camera preview in a SurfaceView that registers itself as its own holder callback.
 * The Camera and WindowManager come from the caller. Surface creation starts the preview. Each
 * surface change with a live surface stops it, works out the display orientation from the screen
 * rotation and the sensor orientation of camera id 1, fixes the preview size and starts it again.
 * Errors on both paths are swallowed, so a failed start just leaves no preview.
 */
package app.overlay.ui;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    public final Camera camera;
    /**
     * Starts at 90 and is replaced by the computed value on each surface change that reaches the
     * orientation step.
     */
    public int orientation;
    public String TAG;
    public final SurfaceHolder surfaceHolder = getHolder();
    public final WindowManager windowManager;

    public final String getTAG() {
        return this.TAG;
    }

    public final void setTAG(String str) {
        this.TAG = str;
    }

    public CameraPreview(Context context, Camera camera2, WindowManager windowManager2) {
        super(context);
        this.camera = camera2;
        this.windowManager = windowManager2;
        this.surfaceHolder.addCallback(this);
        this.surfaceHolder.setType(3);
        this.TAG = "CameraPreview";
        this.orientation = 90;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder2) {
        try {
            this.camera.setPreviewDisplay(surfaceHolder2);
            this.camera.startPreview();
        } catch (IOException unused) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder2) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder2, int i, int i2, int i3) {
        if (this.surfaceHolder.getSurface() != null) {
            try {
                this.camera.stopPreview();
            } catch (Exception unused) {
            }
            // Maps display rotation 1, 2 and 3 to 90, 180 and 270 degrees; 0 and any other value
            // give 0.
            int rotation = this.windowManager.getDefaultDisplay().getRotation();
            int i4 = 0;
            if (rotation != 0) {
                if (rotation == 1) {
                    i4 = 90;
                } else if (rotation != 2) {
                    i4 = rotation != 3 ? 0 : 270;
                } else {
                    i4 = 180;
                }
            }
            Camera camera2 = this.camera;
            try {
                // Front camera: mirror the combined sensor and display rotation
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(1, cameraInfo);
                // Example: screen rotation 90 with sensor 270 gives (90+270)%360 = 0, so 0. An
                // upright screen with sensor 270 gives 360-270 = 90.
                this.orientation = (360 - ((i4 + cameraInfo.orientation) % 360)) % 360;
                Camera.Parameters parameters = camera2.getParameters();
                parameters.setPreviewSize(640, 480);
                camera2.setDisplayOrientation(this.orientation);
                camera2.setParameters(parameters);
                camera2.setPreviewDisplay(this.surfaceHolder);
                camera2.startPreview();
            } catch (Exception unused2) {
            }
        }
    }
}
