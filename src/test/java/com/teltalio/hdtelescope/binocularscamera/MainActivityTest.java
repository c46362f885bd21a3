/*
 * Drives MainActivity through Robolectric and checks its effects on the fake camera, files,
 * preferences, media store and views. Each test starts the screen and acts through clicks, drags,
 * sensor events and callbacks. Where the screen waits on a delay, the test advances the paused
 * main looper or real time. Helpers reach into the view tree by position and into MainActivity by
 * field name, so they depend on that layout and naming.
 */
package com.teltalio.hdtelescope.binocularscamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltalio.hdtelescope.binocularscamera.FGutils.FGF_Mnger;
import com.teltalio.hdtelescope.binocularscamera.FGutils.FG_CamL;
import com.teltalio.hdtelescope.binocularscamera.FGutils.UserDefaults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/** The jobs of the camera screen, on the Robolectric phone that Phone sets up. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application, used for permissions, strings, preferences and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the phone state that Phone.setUp makes.
        Phone.setUp();
    }

    private static MainActivity start() {
        // setup takes the activity through create, start and resume, so the camera is open when
        // this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given time; it does not pass real
        // time, which the tests that sleep need instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the event goes through the view's
        // listeners as a real touch would.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    private static Camera camera(MainActivity activity) {
        // Reads the private field named FGCamL, so renaming that field in MainActivity breaks
        // every test that uses this helper.
        return ((FG_CamL) ReflectionHelpers.getField(activity, "FGCamL")).getCamera();
    }

    private static GPUImageView preview(MainActivity activity) {
        // Expects the GPUImageView to be the first child of layRoot.
        return (GPUImageView) ((ViewGroup) activity.findViewById(R.id.layRoot)).getChildAt(0);
    }

    private static List<?> filters(MainActivity activity) {
        // Expects the preview filter to be a group; the tests treat index 0 as the zoom transform
        // and index 1 as the colour slot.
        return ((GPUImageFilterGroup) preview(activity).getFilter()).getFilters();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private File folder() {
        // The same folder that FGF_Mnger scans.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.folder_name));
    }

    @Test
    public void startShowsBackCameraPreviewInGpuImageView() {
        MainActivity activity = start();

        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        assertNotNull(preview(activity).getFilter());
        assertEquals("1.0x", text(activity, R.id.txtZoom));
    }

    @Test
    public void withoutPermissionsPermissionScreenAsksAndReturnsOnceGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // With the camera refused, MainActivity is expected to finish at once and start the
        // permission screen.
        MainActivity activity = start();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FG_PermActivity.class.getName(), next.getComponent().getClassName());

        FG_PermActivity perm = Robolectric.buildActivity(FG_PermActivity.class, next).setup().get();
        String[] asked = shadowOf(perm).getLastRequestedPermission().requestedPermissions;
        // Here -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED. FG_PermActivity ignores these
        // and checks the real state, which still lacks the camera, so the screen stays; after the
        // grant the same check passes.
        perm.onRequestPermissionsResult(300, asked, new int[]{-1, 0, 0});
        assertFalse(perm.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        perm.onRequestPermissionsResult(300, asked, new int[]{0, 0, 0});
        assertTrue(perm.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(perm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rollerZoomsCameraToRatioBelowThenTransformScalesTheRest() {
        MainActivity activity = start();
        View roll = activity.findViewById(R.id.roll);

        // A 150 px drag to the right is expected to read 2.5x, reached by the camera alone: zoom
        // index 2 and a transform x scale of 1.
        drag(roll, 100, 10, 250, 10);
        assertEquals("2.5x", text(activity, R.id.txtZoom));
        assertEquals(2, Phone.back.getZoom());
        GPUImageTransformFilter transform = (GPUImageTransformFilter) filters(activity).get(0);
        assertEquals(1f, transform.getTransform3D()[0], 0.001f);

        // After a 9000 px drag the label reads 45.0x; the camera stops at index 4 and the
        // transform scales the rest, 45 / 4 = 11.25.
        drag(roll, 0, 10, 9000, 10);
        assertEquals("45.0x", text(activity, R.id.txtZoom));
        assertEquals(4, Phone.back.getZoom());
        assertEquals(45f / 4, transform.getTransform3D()[0], 0.001f);

        // Dragging as far back returns to 1.0x, with the camera zoom at index 0.
        drag(roll, 9000, 10, 0, 10);
        assertEquals("1.0x", text(activity, R.id.txtZoom));
        assertEquals(0, Phone.back.getZoom());
    }

    @Test
    public void bwButtonTurnsPreviewGreyAndBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ImageView btnBW = activity.findViewById(R.id.btnBW);

        btnBW.performClick();
        // Black and white is expected to be a saturation filter of 0 in slot 1, with the selected
        // icon shown.
        assertEquals(0f, ((GPUImageSaturationFilter) filters(activity).get(1)).getSaturation(), 0f);
        assertEquals(R.drawable.ic_bw_selected, shadowOf(btnBW.getDrawable()).getCreatedFromResId());
        // Pausing and resuming must keep the grey filter in place.
        controller.pause().resume();
        assertTrue(filters(activity).get(1) instanceof GPUImageSaturationFilter);

        btnBW.performClick();
        // A second click puts a different filter in slot 1 and brings back the colour icon.
        assertFalse(filters(activity).get(1) instanceof GPUImageSaturationFilter);
        assertEquals(R.drawable.ic_color_selected, shadowOf(btnBW.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void photoIsSavedListedAndAddedToMediaStoreAfterFocus() {
        MainActivity activity = start();

        activity.findViewById(R.id.btnCapture).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.animation));
        // The capture is expected to wait for focus: the animation stays until the auto-focus
        // callback succeeds and 600 ms of looper time pass.
        shadowOf(camera(activity)).invokeAutoFocusCallback(true, camera(activity));
        idle(600);

        File[] saved = folder().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        // The manager and the gallery thumbnail are expected to point at the new file; startsWith
        // only checks that the thumbnail's loading uri begins with the file's uri.
        assertEquals("file://" + saved[0].getAbsolutePath(), FGF_Mnger.getInstance().getLastPhotoUri());
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) activity.findViewById(R.id.imgGallery))
                .startsWith("file://" + saved[0].getAbsolutePath()));
        // A second media store row, at index 1, is expected to hold the photo's path.
        assertEquals(2, Phone.mediaStore.rows.size());
        assertEquals(saved[0].getAbsolutePath(), Phone.mediaStore.rows.get(1).getAsString(MediaStore.Images.Media.DATA));
        assertEquals(View.GONE, visibility(activity, R.id.animation));
    }

    @Test
    public void modeSwitchSwapsButtonsAndIsKept() {
        MainActivity activity = start();

        // onoff switches to video mode, and a fresh start is expected to show the same mode.
        activity.findViewById(R.id.onoff).performClick();
        assertEquals(View.GONE, visibility(activity, R.id.btnCapture));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btnRecord));

        MainActivity again = start();
        assertEquals(View.GONE, visibility(again, R.id.btnCapture));
        assertEquals(View.VISIBLE, visibility(again, R.id.btnRecord));
    }

    @Test
    public void recordingWritesVideoCountsLocksAndIsListedWhenStopped() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.onoff).performClick();
        View btnRecord = activity.findViewById(R.id.btnRecord);

        btnRecord.performClick();
        // The file is expected to exist as soon as recording starts, named with VID_ and ending in
        // .mp4.
        File video = folder().listFiles()[0];
        assertTrue(video.getName().startsWith("VID_") && video.getName().endsWith(".mp4"));
        assertFalse(activity.findViewById(R.id.imgGallery).isEnabled());
        assertFalse(activity.findViewById(R.id.btnSwitchCamera).isEnabled());
        // Real sleep, then the due looper tasks, because the elapsed time shown is expected to
        // follow wall time; 1.5 s shows as 00:00:01.
        Thread.sleep(1500);
        idle(0);
        assertEquals("00:00:01", text(activity, R.id.txtDuration));

        btnRecord.performClick();
        assertTrue(activity.findViewById(R.id.imgGallery).isEnabled());
        assertEquals(View.GONE, visibility(activity, R.id.txtDuration));
        assertTrue(FGF_Mnger.getInstance().getMediaPaths().contains(video.getAbsolutePath()));
        // Stopping is expected to list the video and add it as the first media store row.
        assertEquals(video.getAbsolutePath(), Phone.mediaStore.rows.get(0).getAsString(MediaStore.Images.Media.DATA));

        // A third click starts a new recording; pausing is expected to end it, enable the gallery
        // again and add a second row.
        btnRecord.performClick();
        controller.pause().resume();
        assertTrue(activity.findViewById(R.id.imgGallery).isEnabled());
        assertEquals(2, Phone.mediaStore.rows.size());
    }

    @Test
    public void switchTurnsToFrontCamera() {
        MainActivity activity = start();

        activity.findViewById(R.id.btnSwitchCamera).performClick();
        // The switch is expected to act after a delay, so 600 ms of looper time pass before id 1
        // is checked.
        idle(600);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        assertEquals(View.VISIBLE, visibility(activity, R.id.btnSwitchCamera));
    }

    @Test
    public void switchIsHiddenWithOneCamera() {
        // Leaves only one camera, so the switch button is expected to be invisible and the
        // exposure bar gone.
        ShadowCamera.clearCameraInfo();
        Phone.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90, "100", "auto", 0, 0);

        MainActivity activity = start();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.btnSwitchCamera));
        assertEquals(View.GONE, visibility(activity, R.id.exposureSeekBar));
    }

    @Test
    public void galleryOpensWithSavedItemsNewestFirst() throws Exception {
        folder().mkdirs();
        File video = new File(folder(), "VID_1.mp4");
        File photo = new File(folder(), "2.jpg");
        assertTrue(video.createNewFile() && photo.createNewFile());
        // Modification times are in milliseconds and the video is newer, so the manager lists
        // photo then video, and the gallery reverses that to put the video first.
        assertTrue(video.setLastModified(2000000) && photo.setLastModified(1000000));
        MainActivity activity = start();

        activity.findViewById(R.id.imgGallery).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GF_Activity.class.getName(), next.getComponent().getClassName());
        GF_Activity gallery = Robolectric.buildActivity(GF_Activity.class, next).setup().get();
        android.widget.GridView grid = gallery.findViewById(R.id.gridGallery);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(video.getAbsolutePath(), grid.getAdapter().getItem(0));
        assertEquals(photo.getAbsolutePath(), grid.getAdapter().getItem(1));
    }

    @Test
    public void whiteBalanceListSetsCameraAndSecondTapCloses() {
        MainActivity activity = start();
        ViewGroup dialogContainer = activity.findViewById(R.id.dialogContainer);

        activity.findViewById(R.id.txtLightMode).performClick();
        ViewGroup list = (ViewGroup) dialogContainer.getChildAt(0);
        // Five rows, with the first marked selected; row 4 is Cloudy, whose camera value is
        // cloudy-daylight, and a tap on it is expected to set that value and close the list.
        assertEquals(5, list.getChildCount());
        assertTrue(list.getChildAt(0).isSelected());
        TextView cloudy = (TextView) list.getChildAt(4);
        assertEquals("Cloudy", cloudy.getText().toString());
        cloudy.performClick();
        assertEquals("cloudy-daylight", Phone.back.getWhiteBalance());
        assertEquals(0, dialogContainer.getChildCount());

        // After the arrow opens the list, a tap on the mode text is expected to close it rather
        // than add a second list.
        activity.findViewById(R.id.imgWBArrow).performClick();
        activity.findViewById(R.id.txtLightMode).performClick();
        assertEquals(0, dialogContainer.getChildCount());
    }

    @Test
    public void whiteBalanceHiddenWithoutSupport() {
        // With no white-balance modes listed, supportWhiteBalance is false and both controls are
        // expected to be gone.
        Phone.back.remove("whitebalance-values");

        MainActivity activity = start();
        assertEquals(View.GONE, visibility(activity, R.id.txtLightMode));
        assertEquals(View.GONE, visibility(activity, R.id.imgWBArrow));
    }

    @Test
    public void settingsAreKeptForTheNextStart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        drag(activity.findViewById(R.id.roll), 100, 10, 250, 10);
        activity.findViewById(R.id.btnBW).performClick();
        View bar = activity.findViewById(R.id.exposureSeekBar);
        // Dragging the upright bar to y 0 sets it to its max, expected to be 100, which maps to
        // compensation 12.
        drag(bar, 10, bar.getHeight() / 2f, 10, 0);
        assertEquals(12, Phone.back.getExposureCompensation());
        activity.findViewById(R.id.txtLightMode).performClick();
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.dialogContainer)).getChildAt(0)).getChildAt(3).performClick();
        controller.pause().stop().destroy();
        // The camera is reset after destroy, so the values seen on the next start must come from
        // what was saved.
        Phone.back.setExposureCompensation(0);
        Phone.back.setWhiteBalance("auto");
        Phone.back.setZoom(0);

        MainActivity again = start();
        assertEquals("2.5x", text(again, R.id.txtZoom));
        assertEquals(2, Phone.back.getZoom());
        assertTrue(filters(again).get(1) instanceof GPUImageSaturationFilter);
        assertEquals(12, Phone.back.getExposureCompensation());
        assertEquals(100, ((android.widget.SeekBar) again.findViewById(R.id.exposureSeekBar)).getProgress());
        assertEquals("daylight", Phone.back.getWhiteBalance());
        // Black and white comes back switched on, so one click turns it off.
        again.findViewById(R.id.btnBW).performClick();
        assertFalse(filters(again).get(1) instanceof GPUImageSaturationFilter);
    }

    @Test
    public void autoFocusRunsAfterMovementThenStillnessAndShowsResult() throws Exception {
        MainActivity activity = start();
        SensorManager sensors = (SensorManager) app.getSystemService(SensorManager.class);
        // A reading of 3 on x counts as movement. Auto focus is expected only after the phone has
        // been still long enough: not after 600 ms, but after 1800.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{3f, 0f, 0f}).build());
        Thread.sleep(600);
        idle(0);
        assertFalse(shadowOf(camera(activity)).hasRequestedAutoFocus());

        Thread.sleep(1200);
        idle(0);
        assertTrue(shadowOf(camera(activity)).hasRequestedAutoFocus());
        // A failed focus shows the failed icon, which is expected to hide again after 1000 ms of
        // looper time.
        shadowOf(camera(activity)).invokeAutoFocusCallback(false, camera(activity));
        ImageView imgFocus = activity.findViewById(R.id.imgFocus);
        assertEquals(View.VISIBLE, imgFocus.getVisibility());
        assertEquals(R.drawable.focus_failed, shadowOf(imgFocus.getDrawable()).getCreatedFromResId());
        idle(1000);
        assertEquals(View.GONE, imgFocus.getVisibility());
    }

    @Test
    public void tapFocusesThereOnlyWithAutoFocusOff() {
        MainActivity activity = start();
        GPUImageView preview = preview(activity);

        // While auto focus is on, which the test expects by default, a tap shows no focus mark.
        touch(preview, MotionEvent.ACTION_DOWN, preview.getWidth() / 2f, preview.getHeight() / 2f);
        assertEquals(View.GONE, visibility(activity, R.id.imgFocus));

        activity.findViewById(R.id.txtAutoFocus).performClick();
        touch(preview, MotionEvent.ACTION_DOWN, preview.getWidth() / 2f, preview.getHeight() / 2f);
        View imgFocus = activity.findViewById(R.id.imgFocus);
        assertEquals(View.VISIBLE, imgFocus.getVisibility());
        assertEquals(preview.getWidth() / 2, ((ViewGroup.MarginLayoutParams) imgFocus.getLayoutParams()).leftMargin);
        assertEquals(1, Phone.back.getFocusAreas().size());
        // Camera focus areas run from -1000 to 1000, so a tap in the middle of the preview is
        // expected to give a centre near 0, within 10.
        assertEquals(0, Phone.back.getFocusAreas().get(0).rect.centerX(), 10);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, Phone.back.getFocusMode());
    }

    @Test
    public void flashTurnsTorchOnAndOff() {
        MainActivity activity = start();
        View txtFlash = activity.findViewById(R.id.txtFlash);

        txtFlash.performClick();
        // The flash is a torch kept on rather than a flash per shot, and its label is marked
        // selected.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Phone.back.getFlashMode());
        assertTrue(txtFlash.isSelected());
        txtFlash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Phone.back.getFlashMode());
    }

    @Test
    public void phoneWithoutFlashGetsToast() {
        // Without the flash feature, the tap is expected to show the toast and leave the flash
        // off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        MainActivity activity = start();

        activity.findViewById(R.id.txtFlash).performClick();
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Phone.back.getFlashMode());
    }

    @Test
    public void refusedPermissionShowsInfoThatOpensSettingsAndBackCloses() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = start();
        ViewGroup layInfo = activity.findViewById(R.id.layInfo);

        // Request code 100 is taken as the capture request and 200 as the recording one; a refusal
        // shows the matching message in layInfo.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals(app.getString(R.string.capture_permission), text(activity, R.id.txtInfo));
        // Back is expected to close the info panel first instead of the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, layInfo.getVisibility());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.onoff).performClick();
        activity.findViewById(R.id.btnRecord).performClick();
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Recording asks for two permissions; a refusal of the second alone is enough to show the
        // record message.
        activity.onRequestPermissionsResult(200, shadowOf(activity).getLastRequestedPermission().requestedPermissions, new int[]{0, -1});
        assertEquals(View.VISIBLE, layInfo.getVisibility());
        assertEquals(app.getString(R.string.record_permission), text(activity, R.id.txtInfo));

        // Child 1 of layInfo is the button that opens the app's details page in system settings,
        // with the package as the data uri.
        layInfo.getChildAt(1).performClick();
        assertEquals(View.GONE, layInfo.getVisibility());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getData().getSchemeSpecificPart());
    }

    @Test
    public void adCountdownDropsOncePerProcessTenSecondsAfterResume() {
        start();
        idle(9000);
        // The countdown key reads 3 by default and drops by one 10 s after resume, not at 9 s; a
        // second start in the same process leaves it at 2.
        assertEquals(3, UserDefaults.getInt(app, "AdActivityRemained", 3));
        idle(1000);
        assertEquals(2, UserDefaults.getInt(app, "AdActivityRemained", 3));

        start();
        idle(10000);
        assertEquals(2, UserDefaults.getInt(app, "AdActivityRemained", 3));
    }
}
