/*
 * Prepares the Robolectric device that the app expects to find. It registers a back and a front
 * camera with zoom, white balance, exposure and torch parameters, adds an accelerometer, reports a
 * camera flash, grants the permissions and installs MediaStoreProvider under the media store
 * authority. StartApp calls setUp before it builds any activity. The filled Parameters and the
 * provider stay in static fields, so tests can read them afterwards.
 */
package com.teltalio.hdtelescope.binocularscamera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

/** What a phone has and Robolectric lacks, set up for the start and the tests. */
public final class Phone {
    /**
     * Filled by setUp for camera 0 and camera 1, and null until it runs.
     */
    static Camera.Parameters back;
    static Camera.Parameters front;
    /**
     * The instance that answers MediaStore.AUTHORITY, so a test can read the rows the app
     * inserted.
     */
    static MediaStoreProvider mediaStore;
    /**
     * All of these are granted together in setUp, so the app's permission checks find them
     * granted.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Back and front cameras, an accelerometer, a torch, the permissions and a media store. */
    public static void setUp() {
        // Back camera: id 0, mounted at 90 degrees, with five zoom ratios (so max-zoom is 4), five
        // white balances and exposure steps from -12 to 12.
        back = addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90, "100,150,200,300,400",
                "auto,incandescent,fluorescent,daylight,cloudy-daylight", -12, 12);
        // Front camera: id 1, mounted at 270 degrees, with two zoom ratios (so max-zoom is 1), two
        // white balances and exposure steps from -6 to 6.
        front = addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270, "100,200", "auto,daylight", -6, 6);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((SensorManager) app.getSystemService(SensorManager.class))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Makes hasSystemFeature report a camera flash.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // setupContentProvider creates the provider and registers it under the media store
        // authority, so content resolver calls on MediaStore uris reach it.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * zoomRatios and whiteBalances are comma-separated lists, and the length of zoomRatios sets
     * max-zoom.
     */
    static Camera.Parameters addCamera(int id, int facing, int orientation, String zoomRatios,
                                       String whiteBalances, int minExposure, int maxExposure) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // ShadowCamera's getNumberOfCameras and getCameraInfo answer from the info registered
        // here.
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        // These keys are the flat parameter names that Camera.Parameters getters such as
        // isZoomSupported, getZoomRatios and getMaxExposureCompensation parse.
        parameters.set("zoom-supported", "true");
        parameters.set("zoom-ratios", zoomRatios);
        // max-zoom is the last index into zoom-ratios. For example, "100,150,200,300,400" splits
        // into 5 entries, so max-zoom is 4, and each ratio is in hundredths, so 400 means 4x.
        parameters.set("max-zoom", zoomRatios.split(",").length - 1);
        parameters.set("zoom", 0);
        parameters.set("whitebalance-values", whiteBalances);
        parameters.set("whitebalance", "auto");
        parameters.set("min-exposure-compensation", minExposure);
        parameters.set("max-exposure-compensation", maxExposure);
        // Torch is the only flash mode offered besides off.
        parameters.set("flash-mode-values", "off,torch");
        parameters.set("flash-mode", "off");
        camera.release();
        return parameters;
    }
}
