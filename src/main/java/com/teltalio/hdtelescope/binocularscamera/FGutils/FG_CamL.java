/*
 * Wraps the android.hardware.Camera API for one screen. The constructor picks the first
 * back-facing camera, and setGpuImageView must be called before openCamera. openCamera applies the
 * remembered white balance and exposure before handing the camera to GPUImage, which runs the
 * preview. switchCamera chains releaseCamera and openCamera, and saveState and restoreState carry
 * the camera choice and settings across runs through UserDefaults.
 */
package com.teltalio.hdtelescope.binocularscamera.FGutils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Opens, switches and releases the cameras, shows the open one's preview in a GPUImageView and
 * remembers the camera, exposure and white balance chosen.
 */
public class FG_CamL {
    /**
     * Read once in the constructor; switchCamera cycles ids modulo this count.
     */
    public int NumberOfCameras;
    private GPUImageView gpuImageView;
    private Camera camera;
    private int cameraId;
    private int currentExposure;
    private String currentWhiteBalance;

    public FG_CamL(Activity activity) {
        NumberOfCameras = Camera.getNumberOfCameras();
        cameraId = backCameraId();
    }

    /**
     * Returns the lowest id whose facing is back, or 0 when none is; e.g. with a front camera at 0
     * and a back one at 1 it returns 1.
     */
    private int backCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < NumberOfCameras; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return id;
            }
        }
        return 0;
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /** Opens the current camera with the remembered settings; throws when it cannot be opened. */
    public void openCamera() {
        camera = Camera.open(cameraId);

        Camera.Parameters parameters = camera.getParameters();
        List<String> whiteBalances = parameters.getSupportedWhiteBalance();
        // The mode is applied only when one was chosen and this camera lists it among its
        // supported modes; otherwise the camera keeps its own.
        if (currentWhiteBalance != null && whiteBalances != null && whiteBalances.contains(currentWhiteBalance)) {
            parameters.setWhiteBalance(currentWhiteBalance);
        }
        if (supportExposure()) {
            // Clamps the remembered value into this camera's range, e.g. with a range of -12 to 12
            // a stored 20 becomes 12 and -30 becomes -12.
            parameters.setExposureCompensation(Math.max(parameters.getMinExposureCompensation(),
                    Math.min(parameters.getMaxExposureCompensation(), currentExposure)));
        }
        camera.setParameters(parameters);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // The front camera's preview is mirrored, as a mirror shows the user.
        gpuImageView.getGPUImage().setUpCamera(camera, info.orientation,
                info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, false);
    }

    public void releaseCamera() {
        if (camera != null) {
            // The preview stops before release, and the field is cleared so a second call does
            // nothing.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public Camera getCamera() {
        return camera;
    }

    /** Back and front in turn, into the same view. */
    public void switchCamera() {
        releaseCamera();
        // e.g. with two cameras, id 1 wraps to (1 + 1) % 2 = 0.
        cameraId = (cameraId + 1) % NumberOfCameras;
        openCamera();
    }

    public void changeToPhoto() {
        setRecordingHint(false);
    }

    public void changeToVideo() {
        setRecordingHint(true);
    }

    private void setRecordingHint(boolean hint) {
        // Does nothing without an open camera, so a mode chosen before openCamera is not applied
        // here.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRecordingHint(hint);
            camera.setParameters(parameters);
        }
    }

    public boolean supportWhiteBalance() {
        List<String> modes = camera.getParameters().getSupportedWhiteBalance();
        return modes != null && !modes.isEmpty();
    }

    /**
     * Reads the open camera, so it needs openCamera first; a range of 0 to 0 means the camera
     * offers no exposure compensation.
     */
    public boolean supportExposure() {
        Camera.Parameters parameters = camera.getParameters();
        return parameters.getMinExposureCompensation() != 0 || parameters.getMaxExposureCompensation() != 0;
    }

    public int getCurrentExposure() {
        return currentExposure;
    }

    public void setCurrentExposure(int currentExposure) {
        this.currentExposure = currentExposure;
    }

    public void setCurrentWhiteBalance(String currentWhiteBalance) {
        this.currentWhiteBalance = currentWhiteBalance;
    }

    public void saveState(Context context) {
        UserDefaults.putInt(context, "cameraId", cameraId);
        UserDefaults.putInt(context, "currentExposure", currentExposure);
        UserDefaults.putString(context, "currentWhiteBalance", currentWhiteBalance);
    }

    public void restoreState(Context context) {
        // Each stored value falls back to the current field, so on a first run the back camera id,
        // exposure 0 and a null white balance stay.
        cameraId = UserDefaults.getInt(context, "cameraId", cameraId);
        currentExposure = UserDefaults.getInt(context, "currentExposure", currentExposure);
        currentWhiteBalance = UserDefaults.getString(context, "currentWhiteBalance", currentWhiteBalance);
    }
}
