/*
 * Runs a full-screen camera screen whose preview is drawn through a GPUImage filter chain. It
 * offers drag-roller zoom, exposure and white-balance controls, flash, tap or motion-triggered
 * focus, photo capture and video recording. onCreate binds views and listeners and restores saved
 * settings; onResume checks permissions, builds the GPUImageView, opens the camera through FGCamL
 * and applies the colour or black-and-white chain, and onPause tears all of that down and saves
 * settings again. Zoom is split between the camera's hardware zoom steps and a scale transform in
 * the filter chain. Saved photos and videos are registered with FGF_Mnger and the system media
 * store, and they refresh the gallery thumbnail.
 */
package com.teltalio.hdtelescope.binocularscamera;

import android.Manifest;
import android.animation.Animator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltalio.hdtelescope.binocularscamera.FGutils.FGF_Mnger;
import com.teltalio.hdtelescope.binocularscamera.FGutils.FG_CamL;
import com.teltalio.hdtelescope.binocularscamera.FGutils.UserDefaults;
import com.teltalio.hdtelescope.binocularscamera.whiteballance.EffectItem;
import com.teltalio.hdtelescope.binocularscamera.whiteballance.EffectsContainer;
import com.teltalio.hdtelescope.binocularscamera.whiteballance.EffectsDialog;
import com.teltalio.hdtelescope.binocularscamera.widgets.RollerView;
import com.teltalio.hdtelescope.binocularscamera.widgets.VerticalSeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        SensorEventListener {

    private static final long AdInterval = 60000L;
    ImageView onoff;
    LottieAnimationView animationView;
    RelativeLayout animation;
    ads ads;
    private VerticalSeekBar exposureSeekBar;
    private OrientationEventListener myOrientationEventListener;
    private TextView txtLightMode;
    private ImageView imgWBArrow;
    private RelativeLayout dialogContainer;
    private ImageView imgFocus;
    private RelativeLayout layRoot;
    private TextView txtZoom;
    private TextView txtFlash;
    private TextView txtAutoFocus;
    private ImageView btnCapture;
    private ImageView btnRecord;
    private ImageView btnColorCamera;
    private ImageView btnBW;
    private ImageView btnSwitchCamera;
    private ImageView imgGallery;
    private ImageView imgAnim;
    private View viewAnim;
    /**
     * Set by needFocus(); the 500 ms timer from startTimer calls autoFocus once this is true and
     * more than a second has passed since lastNeedFocus.
     */
    private boolean needFocus;
    private long lastNeedFocus;
    /**
     * Replaced every time setFilter or setBWFilter builds a chain. startRecording and
     * stopRecording use whichever instance is current, and the black-and-white button is disabled
     * while recording, so the chain is not rebuilt mid-recording.
     */
    private GPUImageMovieWriter mMovieWriter;
    /**
     * Transform stage of the active chain; updateZoom writes currentScale into its matrix.
     */
    private GPUImageTransformFilter scaleFilter;
    private long lastCapture;
    private View layInfo;
    private TextView txtDuration;
    private TimerTask tTask;
    /**
     * Seconds elapsed in the current recording; the video timer task counts it up and
     * stopVideoTimer resets it.
     */
    private long duration;
    private File recordFile;
    private Timer timerVideo;
    private TextView txtInfo;
    /**
     * currentZoom is the requested total magnification, kept within 1..TOTAL_ZOOM. currentScale is
     * the part of it left to the GPU scale filter after the camera's own zoom step, and updateZoom
     * computes it.
     */
    private float currentScale;
    private float currentZoom;
    AdView mAdView;
    private GPUImageView mGPUImageView;
    private FG_CamL FGCamL;
    private Handler focusHandler;
    private Runnable focusRunnable;
    private boolean autoFocusEnabled;
    private boolean isBW;
    private int screenWidth;
    private int screenHeight;
    private float mLastX;
    private float mLastY;
    private float mLastZ;
    private Sensor mAccel;
    private SensorManager mSensorManager;
    /**
     * Focus polling timer; it is non-null only between startTimer and stopTimer.
     */
    private Timer timer;
    private int screenDegree;
    private long lastAdShown;
    private boolean isRecording;
    /**
     * Blocks further switch-camera taps until the pending switch has finished.
     */
    private boolean isFlipping;
    private boolean isFlashOn;
    private boolean hasFlash;
    private float startX;
    private static final float TOTAL_ZOOM = 45.0f; // 1 -  45

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults that apply until the saved values are restored further down.
        currentScale = 1.0f;
        currentZoom = 1.0f;
        duration = 0;
        // Handler and runnable that hide the focus indicator after a delay; touchFocus removes
        // pending runs before it shows a new indicator.
        focusHandler = new Handler();
        focusRunnable = new Runnable() {
            @Override
            public void run() {
                imgFocus.setVisibility(View.GONE);
            }
        };
        mLastX = 0;
        mLastY = 0;
        mLastZ = 0;
        screenDegree = 0;
        // Tablets, as flagged by the isTablet resource, are locked to landscape.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // requestWindowFeature must run before setContentView, so the window is configured before
        // the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
          /*fullscreen*/ getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        onoff=findViewById(R.id.onoff);
        ads=new ads(getApplication());
        ads.loadInterstitial();
        animationView=findViewById(R.id.animation_view);


        animationView.setAnimation(R.raw.bouncy_balls);
        initScreenSize();
        lastAdShown = System.currentTimeMillis();

        layInfo = findViewById(R.id.layInfo);
        animation=findViewById(R.id.animation);
        txtInfo = findViewById(R.id.txtInfo);
        txtZoom = findViewById(R.id.txtZoom);
        txtAutoFocus = findViewById(R.id.txtAutoFocus);
        txtLightMode = findViewById(R.id.txtLightMode);
        imgWBArrow = findViewById(R.id.imgWBArrow);
        txtDuration = findViewById(R.id.txtDuration);
        dialogContainer = findViewById(R.id.dialogContainer);
        viewAnim = findViewById(R.id.viewAnim);
        layRoot = findViewById(R.id.layRoot);
        imgFocus = findViewById(R.id.imgFocus);
        txtFlash = findViewById(R.id.txtFlash);
        btnCapture = findViewById(R.id.btnCapture);
        btnRecord = findViewById(R.id.btnRecord);
        imgGallery = findViewById(R.id.imgGallery);
        imgAnim = findViewById(R.id.imgAnim);
        btnColorCamera = findViewById(R.id.btnColorCamera);
        btnBW = findViewById(R.id.btnBW);
        imgWBArrow.setOnClickListener(this);
        txtLightMode.setOnClickListener(this);
        txtAutoFocus.setOnClickListener(this);
        txtFlash.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        btnColorCamera.setOnClickListener(this);
        btnBW.setOnClickListener(this);

        // The accelerometer is registered only in onResume and unregistered in onPause; through
        // onSensorChanged its readings drive needFocus.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        FGCamL = new FG_CamL(this);

        btnSwitchCamera = findViewById(R.id.btnSwitchCamera);
        btnSwitchCamera.setOnClickListener(this);
        // Switching needs at least two cameras, so the button is hidden otherwise; INVISIBLE keeps
        // its layout space.
        if (FGCamL.NumberOfCameras < 2) {
            btnSwitchCamera.setVisibility(View.INVISIBLE);
        }

        /**
         * Tracks the device orientation in screenDegree
         */
        myOrientationEventListener = new OrientationEventListener(MainActivity.this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN comes, for example, when the device lies flat; the last
                // known screenDegree is kept then.
                if (orientation != ORIENTATION_UNKNOWN) {
                    // Readings are bucketed into 90-degree sectors centred on 0, 90, 180 and 270.
                    // For example, 100 gives 90 and 250 gives 270, and 180 falls into the third
                    // sector, which also sets 0.
                    if (orientation >= 315 || orientation < 45)
                    {
                        screenDegree = 0;
                    } else {
                        if (orientation >= 45 && orientation < 135)
                        {
                            screenDegree = 90;
                        } else {
                            if (orientation >= 135 && orientation < 225)
                            {
                                screenDegree = 0;
                            } else {
                                if (orientation >= 225 && orientation < 315)
                                {
                                    screenDegree = 270;
                                }
                            }
                        }
                    }
                }
            }
        };

        // Runs after layout, when the views have real sizes. It removes itself first, so later
        // layouts do not move the arrow again.
        imgWBArrow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imgWBArrow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    imgWBArrow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                int[] out = new int[2];
                txtLightMode.getLocationInWindow(out);
                // Centres the arrow horizontally under txtLightMode: a label at x 300 with width
                // 120 and an arrow of width 40 puts the arrow at 300 + (120 - 40) / 2 = 340.
                imgWBArrow.setX(out[0] + (txtLightMode.getWidth() - imgWBArrow.getWidth()) / 2);
            }
        });

        // Looked up once; the flash button checks it before touching the camera.
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // recording video is not supported below Android 4.3
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            btnRecord.setVisibility(View.GONE);
        }

        // Single timer thread for the recording-duration task, cancelled in onDestroy.
        timerVideo = new Timer();

        final RollerView roller = findViewById(R.id.roll);

        roller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                try {
                    // Only the distance since the previous event is used, so startX is reset on
                    // every move.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startX = event.getX();

                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        float deltaX = event.getX() - startX;

                        startX = event.getX();

                        // Moves under one pixel are ignored and not consumed. Because startX has
                        // already advanced, they are not accumulated either.
                        if (Math.abs(deltaX) < 1) {
                            return false;
                        }

                        // A 50 px drag to the right adds 0.5 to currentZoom (see zoomIn). The
                        // roller graphic turns only while the zoom is strictly between 1 and
                        // TOTAL_ZOOM, so it stops at either limit.
                        zoomIn(deltaX);
                        if(currentZoom>1 && currentZoom<TOTAL_ZOOM){
                            roller.setStep(deltaX);
                            roller.invalidate();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        });


        // Photo or video mode is kept as the boolean "value" in the "RingTone" preferences; true
        // shows the record button in place of the capture button.
        SharedPreferences prefs = getApplication().getSharedPreferences("RingTone", MODE_PRIVATE);
        boolean videoMode = prefs.getBoolean("value", false);
        if (videoMode) {
            btnCapture.setVisibility(View.GONE);
            btnRecord.setVisibility(View.VISIBLE);
            onoff.setBackgroundResource(R.drawable.ptb);
        }

        onoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored flag is read again on each tap, so the preference rather than a field
                // holds the current mode. commit writes synchronously, so the next tap reads the
                // new value.
                SharedPreferences prefs = getApplication().getSharedPreferences("RingTone", MODE_PRIVATE);
                boolean videoMode = prefs.getBoolean("value", false);

               if (!videoMode) {

                    btnCapture.setVisibility(View.GONE);
                    btnRecord.setVisibility(View.VISIBLE);

                    onoff.setBackgroundResource(R.drawable.ptb);
                   SharedPreferences.Editor editor = prefs.edit();
                   editor.putBoolean("value", true);
                   editor.commit();
                }
                else

                {
                    btnCapture.setVisibility(View.VISIBLE);
                    btnRecord.setVisibility(View.GONE);

                    onoff.setBackgroundResource(R.drawable.pt);
                   SharedPreferences.Editor editor = prefs.edit();
                   editor.putBoolean("value", false);
                   editor.commit();

                }
            }

        });


        exposureSeekBar = findViewById(R.id.exposureSeekBar);
        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Maps progress 0..100 linearly onto the camera's exposure compensation range.
                    // With min -12 and max 12, progress 75 gives round(-12 + 0.75 * 24) = 6.
                    Camera.Parameters param = getCamera().getParameters();
                    int min = param.getMinExposureCompensation();
                    int max = param.getMaxExposureCompensation();
                    int old = param.getExposureCompensation();

                    float range = Math.abs(max - min);
                    float percentage = progress / 100.0f;
                    int parameter = Math.round(min + percentage * range);

                    // Parameters are written only when the step actually changes, since many
                    // progress values round to the same step. The value is also stored in FGCamL,
                    // and updateExposureSeekBar reads it back from there.
                    if (old != parameter) {
                        param.setExposureCompensation(parameter);
                        FGCamL.setCurrentExposure(parameter);

                        try {
                            getCamera().setParameters(param);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Restores the zoom, focus and colour settings that saveUserDefaults writes in onPause.
        // The camera itself is opened only in onResume, where these values are applied.
        currentZoom = UserDefaults.getFloat(this, "currentZoom", 1.0f);
        currentScale = UserDefaults.getFloat(this, "currentScale", 1.0f);
        autoFocusEnabled = UserDefaults.getBoolean(this, "autoFocusEnabled", true);
        isBW = UserDefaults.getBoolean(this, "isBW", false);

        FGCamL.restoreState(this);

        txtAutoFocus.setSelected(autoFocusEnabled);
        btnBW.setSelected(isBW);

        if (isBW) {
            btnBW.setImageResource(R.drawable.ic_bw_selected);
        } else {
            btnBW.setImageResource(R.drawable.ic_color_selected);
        }

        // A one-element array lets the anonymous listener change the counter. bwOn[0] alternates
        // between 0 (next tap goes black-and-white) and 1 (next tap goes back to colour).
        final int[] bwOn ={isBW ? 1 : 0};
        // Replaces the listener set to this activity above, so taps on btnBW land here instead of
        // in onClick. setFilter and setBWFilter also update isBW, which onResume uses to rebuild
        // the same chain.
        btnBW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bwOn[0] ==0) {
                    btnBW.setImageResource(R.drawable.ic_bw_selected);
                    setBWFilter();

                    bwOn[0]++;


                }

                else

                    if (bwOn[0] ==1) {
                        btnBW.setImageResource(R.drawable.ic_color_selected);

                        setFilter();


                        bwOn[0]--;
                    }



            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the recording-duration timer thread; the focus timer is already stopped in
        // onPause.
        timerVideo.cancel();


    }

    /**
     * Called from onPause; the keys match those read back in onCreate.
     */
    private void saveUserDefaults() {
        UserDefaults.putFloat(this, "currentZoom", currentZoom);
        UserDefaults.putFloat(this, "currentScale", currentScale);
        UserDefaults.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        UserDefaults.putBoolean(this, "isBW", isBW);

        FGCamL.saveState(this);
    }

    /**
     * Shows the white-balance controls only when FGCamL reports support for the open camera; it
     * runs after opening and after each camera switch.
     */
    private void updateEffectButtons() {
        if (FGCamL.supportWhiteBalance()) {
            txtLightMode.setVisibility(View.VISIBLE);
            imgWBArrow.setVisibility(View.VISIBLE);
        } else {
            txtLightMode.setVisibility(View.GONE);
            imgWBArrow.setVisibility(View.GONE);
        }
    }

    private void updateExposureSeekBar() {
        if (FGCamL.supportExposure()) {
            exposureSeekBar.setVisibility(View.VISIBLE);

            Camera.Parameters param = getCamera().getParameters();

            int curr = FGCamL.getCurrentExposure();
            int min = param.getMinExposureCompensation();
            int max = param.getMaxExposureCompensation();
            int range = Math.abs(max - min);

            // Inverse of the seek bar mapping: with min -12, max 12 and a stored step of 6,
            // progress is (6 + 12) / 24 * 100 = 75.
            int progress = (int) ((float) (curr - min) / range * 100);
            exposureSeekBar.setProgress(progress);
        } else {
            exposureSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a fresh GPUImageView on each resume and inserts it at child index 0, so it is drawn
     * behind the other controls in layRoot; onPause removes it again.
     */
    void initGpuImageView() {
        mGPUImageView = new GPUImageView(this);
        layRoot.addView(mGPUImageView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The camera wrapper receives the view before onResume calls openCamera.
        FGCamL.setGpuImageView(mGPUImageView);

        mGPUImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tap-to-focus works only with auto focus switched off; the sensor-driven focus
                // covers the other mode.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {
                    float x = event.getRawX();
                    float y = event.getRawY();

                    float tx = event.getX();
                    float ty = event.getY();
                    float focusSizeMajor = event.getTouchMajor();
                    float focusSizeMinor = event.getTouchMinor();

                    // The focus rectangle uses view-local coordinates sized by the touch ellipse,
                    // while the raw screen point only positions the indicator icon.
                    Rect focusRect = new Rect((int) (tx - focusSizeMajor / 2), (int) (ty - focusSizeMinor / 2), (int) (tx + focusSizeMajor / 2), (int) (ty + focusSizeMinor / 2));
                    Point focusPoint = new Point((int) x, (int) y);

                    touchFocus(focusRect, focusPoint);
                }

                // Returns false, so this listener leaves the event unconsumed.
                return false;
            }
        });
    }

    /**
     * Builds the colour chain with the scale transform first and the movie writer last, so
     * recorded frames include the zoom scaling. A new movie writer is created each time.
     */
    private void setFilter() {
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();

        filters.add(scaleFilter = new GPUImageTransformFilter());

        mMovieWriter = new GPUImageMovieWriter();
        filters.add(mMovieWriter);

        mGPUImageView.setFilter(new GPUImageFilterGroup(filters));

        // Writes currentScale into the newly created transform filter.
        updateZoom();

        // saveUserDefaults stores isBW, and onResume reads it to choose this chain again.
        isBW = false;
    }

    private void setBWFilter() {

            List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();

            filters.add(scaleFilter = new GPUImageTransformFilter());
            // Saturation 0 removes all colour, giving greyscale. It sits between the scale and the
            // writer, so recordings are greyscale too.
            filters.add(new GPUImageSaturationFilter(0.0f));

            mMovieWriter = new GPUImageMovieWriter();
            filters.add(mMovieWriter);

            mGPUImageView.setFilter(new GPUImageFilterGroup(filters));

            updateZoom();

            isBW = true;

    }

    @Override
    protected void onPause() {
        super.onPause();

        // The flash is turned off while the camera is still open, since that writes camera
        // parameters. Recording is also stopped before the camera is released.
        turnOffFlash();

        mSensorManager.unregisterListener(this);
        stopTimer();
        stopRecording();
        FGCamL.releaseCamera();

        if (mGPUImageView != null) {
            mGPUImageView.onPause();
            // The view is dropped entirely; the next onResume creates a new one.
            layRoot.removeView(mGPUImageView);
        }

        myOrientationEventListener.disable();

        // Saves after the teardown, with the zoom and filter values current at pause.
        saveUserDefaults();
    }

    @Override
    protected void onResume() {
        super.onResume();

        imgFocus.setVisibility(View.GONE);

        // Each permission only needs to be not denied. Without all three, the permission screen is
        // started and this activity finishes.
        boolean hasPermissions = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED;

        if (!hasPermissions) {
            startActivity(new Intent(this, FG_PermActivity.class));
            finish();
        } else {
            try {
                // Order matters here. The view must exist before the camera opens with it, and the
                // camera must be open before the control updates and the filter setup, which read
                // camera parameters through updateZoom.
                initGpuImageView();
                FGCamL.openCamera();

                updateEffectButtons();
                updateExposureSeekBar();
                if (isBW) {
                    setBWFilter();
                } else {
                    setFilter();
                }

                if (myOrientationEventListener.canDetectOrientation()) {
                    myOrientationEventListener.enable();
                }
                startTimer();
                mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_UI);


                // Shows the latest saved photo as the gallery thumbnail, without the flash
                // animation.
                displayImage(false);

                FGF_Mnger.getInstance().initPhotosPaths();

                // The "AdActivityRemained" counter starts at 3. While it is positive, a one-shot
                // 10-second timer decrements it, but only if some activity is visible and the
                // static flag is still unset.
                final int remained = UserDefaults.getInt(this, "AdActivityRemained", 3);

                if (remained > 0) {


                    new CountDownTimer(10000, 10000) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            if (FGStopplication.isAnyActivityVisible() && !pagerAdWasShown) {
                                pagerAdWasShown = true;
                                UserDefaults.putInt(MainActivity.this, "AdActivityRemained", remained - 1);

                            }
                        }
                    }.start();

                }
            } catch (Exception e) {
                // Any failure in this setup is reported with one toast, and the setup steps after
                // the failing one are skipped.
                Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Static, so it outlives recreation of the activity; the countdown in onResume decrements the
     * stored counter at most once per process.
     */
    private static boolean pagerAdWasShown = false;



    /**
     * Loads the last photo from FGF_Mnger into the gallery thumbnail, falling back to the launcher
     * icon when there is none. With animate set, viewAnim fades in over 200 ms and is reset to
     * transparent at the end, as a capture flash.
     */
    private void displayImage(boolean animate) {
        String lastPhoto = FGF_Mnger.getInstance().getLastPhotoUri();

        if (lastPhoto == null) {
            imgGallery.setImageResource(R.mipmap.ic_launcher);
        } else {
            ImageLoader.getInstance().displayImage(lastPhoto, imgGallery);
        }

        if (animate) {
            viewAnim.animate().alpha(1).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewAnim.setAlpha(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The capture animation plays while the picture is taken; 500 ms later the
            // interstitial is shown and the animation is hidden and paused.
            case R.id.btnCapture:
                animation.setVisibility(View.VISIBLE);
                FGCamL.changeToPhoto();
                animationView.playAnimation();
                capture();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ads.displayInterstitial();
                        animation.setVisibility(View.GONE);
                        animationView.pauseAnimation();
                    }
                }, 500);

                break;
            case R.id.btnRecord:
                // changeToVideo runs before each start or stop; toggleRecording picks between them
                // from isRecording.
                FGCamL.changeToVideo();
                toggleRecording();
                break;
            case R.id.btnSwitchCamera:
                // isFlipping stops repeated taps from starting another switch, and a null camera
                // means nothing is open to switch.
                if (!isFlipping && getCamera() != null) {
                    isFlipping = true;

                    // The torch belongs to the current camera, so it is switched off before the
                    // camera changes.
                    if (isFlashOn) {
                        turnOffFlash();
                    }

                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_animation);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The switch runs 100 ms after the rotate animation ends. The new
                            // camera can have different zoom ratios, white-balance and exposure
                            // support, so all three are refreshed before further taps are allowed.
                            btnSwitchCamera.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FGCamL.switchCamera();

                                    updateZoom();
                                    updateEffectButtons();
                                    updateExposureSeekBar();

                                    isFlipping = false;
                                }
                            }, 100);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    btnSwitchCamera.startAnimation(anim);
                }
                break;
            case R.id.imgGallery:
                startActivity(new Intent(this, GF_Activity.class));
                ads.displayInterstitial();
                break;
            case R.id.txtLightMode:
            case R.id.imgWBArrow:
                showWBDialog();
                break;
            case R.id.txtAutoFocus:
                // Only flips the mode; onSensorChanged and the tap listener check it on each
                // event.
                autoFocusEnabled = !autoFocusEnabled;
                txtAutoFocus.setSelected(autoFocusEnabled);

                break;
            case R.id.txtFlash: {
                 // Without a flash, the toast is shown and the method returns. Otherwise the torch
                 // is toggled and the button background changes with it.
                 if (!hasFlash) {
                    Toast.makeText(FGStopplication.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }
                else

                if (isFlashOn) {
                    turnOffFlash();
                    txtFlash.setBackgroundResource(R.drawable.ic_flash_on);

                }
                else
                {
                    turnOnFlash();
                    txtFlash.setBackgroundResource(R.drawable.ic_flash);

                }

            }
            break;


        }
    }

    @SuppressWarnings("ConstantConditions")
    private void showWBDialog() {
        // Works as a toggle: a tap while the dialog is shown just closes it.
        if (dialogContainer.getChildCount() > 0) {
            dialogContainer.removeAllViews();
        } else if (getCamera() != null) {
            try {
                final Camera.Parameters param = getCamera().getParameters();
                List<String> scenes = param.getSupportedWhiteBalance();
                String current = param.getWhiteBalance();

                if (scenes != null && scenes.size() > 0) {
                    List<EffectItem> list = new ArrayList<EffectItem>();
                    for (String scene : scenes) {
                        // Each mode name is looked up as a string resource with hyphens turned
                        // into underscores, so "cloudy-daylight" becomes cloudy_daylight. Without
                        // such a resource, the raw name is shown.
                        int resId = getResources().getIdentifier(scene.replace('-', '_'), "string", getPackageName());

                        if (resId == 0) {
                            list.add(new EffectItem(scene, scene));
                        } else {
                            list.add(new EffectItem(scene, getResources().getString(resId)));
                        }
                    }

                    // indexOf gives -1 when the current mode is not in the supported list.
                    EffectsContainer container = new EffectsContainer(list, scenes.indexOf(current));
                    EffectsDialog dlg = new EffectsDialog();
                    dlg.setParentView(dialogContainer, container);
                    // The same Parameters object read when opening the dialog is written back with
                    // the chosen mode, and the choice is also stored in FGCamL.
                    dlg.setOnDismissListener(new EffectsDialog.OnDismissListener() {
                        @Override
                        public void onDismiss(EffectItem sel) {
                            try {
                                param.setWhiteBalance(sel.getName());
                                FGCamL.setCurrentWhiteBalance(sel.getName());
                                getCamera().setParameters(param);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses torch mode so the light stays on continuously. isFlashOn changes only after
     * setParameters succeeds, so a failure leaves the state and the button as they were.
     */
    private void turnOnFlash() {
        if (!isFlashOn) {
            try {
                Camera.Parameters param = getCamera().getParameters();
                param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(param);
                isFlashOn = true;

                toggleButtonImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void turnOffFlash() {
        if (isFlashOn) {
            try {
                Camera.Parameters param = getCamera().getParameters();
                param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(param);
                isFlashOn = false;

                toggleButtonImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors isFlashOn into the flash button's selected state.
     */
    private void toggleButtonImage() {
        if (isFlashOn) {

            txtFlash.setSelected(true);
        } else {
            txtFlash.setSelected(false);
        }
    }

    /**
     * The activity's own seek bar callbacks are empty; the exposure bar has its own listener in
     * onCreate.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final static int MEDIA_TYPE_IMAGE = 1;
    public final static int MEDIA_TYPE_VIDEO = 2;

    /**
     * Shows the duration label and schedules a 1-second task on timerVideo, first cancelling any
     * earlier task so only one counter runs. The task runs on the timer thread and posts each text
     * update to the UI thread.
     */
    void startVideoTimer() {
        txtDuration.setVisibility(View.VISIBLE);

        if (tTask != null) {
            tTask.cancel();
        }

        tTask = new TimerTask() {
            @Override
            public void run() {
                duration++;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Splits the seconds into hours, minutes and seconds. For example,
                        // duration 3725 gives hour 1, min 2 and sec 5, shown as 01:02:05; under an
                        // hour the hour part is a fixed 00.
                        long hour = duration / 3600;
                        long min = (duration - hour * 3600) / 60;
                        long sec = (duration - hour * 3600 - min * 60);

                        String minute = min < 10 ? String.format(Locale.US, "0%d", min) : String.valueOf(min);
                        String second = sec < 10 ? String.format(Locale.US, "0%d", sec) : String.valueOf(sec);

                        if (hour == 0) {
                            txtDuration.setText("00" + ":" + minute + ":" + second);
                        } else {

                            txtDuration.setText("0" + hour + ":" + minute + ":" + second);
                        }
                    }
                });
            }
        };

        timerVideo.schedule(tTask, 1000, 1000);
    }

    /**
     * Does nothing unless a task exists, so a second call has no effect; otherwise it resets the
     * counter and label for the next recording.
     */
    void stopVideoTimer() {
        if (tTask != null) {
            duration = 0;
            txtDuration.setText("00:00:00");
            txtDuration.setVisibility(View.GONE);
            imgAnim.setVisibility(View.GONE);

            tTask.cancel();
            tTask = null;
        }
    }

    private void capture() {



        // Proceeds only with write permission and an open camera. Without permission, a request is
        // made and onRequestPermissionsResult retries the capture.
        if (checkPermissionsForCapture()) {
            if (getCamera() != null) {
                lastCapture = System.currentTimeMillis();

                // if video recording, capture picture immediately
                if (isRecording) {
                    takePicture();
                } else {
                    try {
                        // In continuous-picture mode the picture is taken at once. Otherwise one
                        // auto-focus pass runs first, and its callback takes the picture whether
                        // or not focus succeeded. If querying or focusing throws, the picture is
                        // still taken.
                        if (getCamera().getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            takePicture();
                        } else {
                            // auto focus first, take picture on focused
                            getCamera().autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    takePicture();
                                }
                            });
                        }
                    } catch (Exception e) {
                        takePicture();
                    }
                }
            }
        }
    }

    private void startRecording() {
        // Needs write and audio permissions and no recording already in progress; the output is a
        // timestamped VID_ file.
        if (checkPermissionsForRecord() && !isRecording) {
            if (getCamera() != null) {
                recordFile = getOutputMediaFile(MEDIA_TYPE_VIDEO, 0);
                if (recordFile == null) {
                    Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
                    return;
                }

                isRecording = true;

                // The movie writer at the end of the current filter chain records at the screen
                // pixel size from initScreenSize.
                mMovieWriter.startRecording(recordFile.getAbsolutePath(), this.screenWidth, this.screenHeight);

                // These buttons open the gallery, rebuild the filter chain or change camera; they
                // stay disabled until stopRecording enables them again.
                imgGallery.setEnabled(false);
                btnColorCamera.setEnabled(false);
                btnBW.setEnabled(false);
                btnSwitchCamera.setEnabled(false);

                startVideoTimer();
            }
        }
    }

    private void stopRecording() {
        if (isRecording) {
            // isRecording is cleared first, so a later call, for example from onPause after a
            // stop, does nothing.
            isRecording = false;

            mMovieWriter.stopRecording();
            FGF_Mnger.getInstance().addVideo(recordFile);

            // refresh the gallery thumbnail again after a delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayImage(false);
                }
            }, 1000);

            displayImage(true);
            stopVideoTimer();

            imgGallery.setEnabled(true);
            btnColorCamera.setEnabled(true);
            btnBW.setEnabled(true);
            btnSwitchCamera.setEnabled(true);

            txtDuration.setVisibility(View.GONE);

            // Metadata for the media store insert: the bucket id is the hash of the lower-cased
            // file path, the display name is the lower-cased file name, and _data is the absolute
            // path.
            ContentValues val = new ContentValues();
            val.put("Photo", getString(R.string.app_name));
            val.put(Images.ImageColumns.DESCRIPTION, getString(R.string.app_name));
            val.put(Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            val.put(Images.ImageColumns.BUCKET_ID, recordFile.toString().toLowerCase(Locale.US).hashCode());
            val.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, recordFile.getName().toLowerCase(Locale.US));
            val.put("_data", recordFile.getAbsolutePath());

            addToGallery(recordFile, val);
        }
    }

    private void toggleRecording() {
        if (isRecording) {
            stopRecording();
        } else {

            startRecording();
        }
    }

    /**
     * Saves the current filtered frame at the view's size as <millis>.jpg in the picture folder
     * named by folder_name. The callback resolves the returned content URI to a file path,
     * registers it with FGF_Mnger, flashes the thumbnail and adds the file to the media store.
     */
    private void takePicture() {
        mGPUImageView.saveToPictures(getString(R.string.folder_name),System.currentTimeMillis() + ".jpg",
                mGPUImageView.getWidth(), mGPUImageView.getHeight(), new GPUImageView.OnPictureSavedListener() {
                    @Override
                    public void onPictureSaved(Uri uri) {
                        String path = getRealPathFromURI(getApplication(), uri);
                        FGF_Mnger.getInstance().addPhoto(path);
                        displayImage(true);

                        ContentValues val = new ContentValues();
                        val.put("Photo", getString(R.string.app_name));
                        val.put(Images.ImageColumns.DESCRIPTION, getString(R.string.app_name));
                        val.put(Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                        // Here the bucket id hashes the content URI string rather than the file
                        // path used in stopRecording.
                        val.put(Images.ImageColumns.BUCKET_ID, uri.toString().toLowerCase(Locale.US).hashCode());
                        val.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, new File(path).getName().toLowerCase(Locale.US));
                        val.put("_data", new File(path).getAbsolutePath());

                        addToGallery(new File(path), val);
                    }
                });
    }

    /**
     * Reads the DATA column from the first row of a content query on the URI; finally closes the
     * cursor whether or not the read succeeds.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Tries a direct media store insert first and falls back to the media scanner only if that
     * insert throws. A null result from insert still counts as added.
     */
    private void addToGallery(final File file, ContentValues values) {
        boolean added = false;

        try {
            ContentResolver cr = getContentResolver();
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            added = true;
        } catch (Exception e) {
        }

        if (!added) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a File object without creating the file, inside the folder_name directory under
     * public Pictures. It creates that directory when needed and returns null if the directory
     * cannot be made or the type is unknown.
     */
    private File getOutputMediaFile(int type, int index) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.folder_name));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // A non-zero index is appended straight after the seconds, so index 2 turns ..._HHmmss
        // into ..._HHmmss2; index 0 adds nothing.
        if (index != 0) {
            timeStamp += index;
        }

        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Each 100 px of drag changes the zoom by 1x: delta 50 from 2.0 gives 2.5, and the result is
     * clamped to 1..TOTAL_ZOOM. currentScale is first set to the full zoom and then reduced in
     * updateZoom by whatever the hardware zoom provides.
     */
    public void zoomIn(float delta) {
        // delta is the horizontal drag distance on the roller

        currentZoom += delta / 100;

        //  Limit
        if (currentZoom > TOTAL_ZOOM) {
            currentZoom = TOTAL_ZOOM;
        } else if (currentZoom < 1) {
            currentZoom = 1;
        }

        currentScale = currentZoom;

        updateZoom();
    }

    /**
     * Picks the camera zoom step for currentZoom and writes it only when it differs. It then sets
     * the GPU scale and the zoom label.
     */
    private void updateZoom() {
        try {
            Camera.Parameters parameters = getCamera().getParameters();
            if (parameters.isZoomSupported()) {
                List<Integer> ratios = parameters.getZoomRatios();

                if (ratios == null || ratios.size() == 0) {
                    // Fall back to a single 1x ratio if none are available
                    ratios = new ArrayList<>();
                    ratios.add(100);
                }

                int index = getCurrentZoomIndex(ratios);

                if (parameters.getZoom() != index) {
                    parameters.setZoom(index);
                    getCamera().setParameters(parameters);
                }

                // Below the last hardware step, the camera zoom alone is used (scale 1); at the
                // last step, the remainder goes to the GPU. With ratios 100, 150, 200, 400 and
                // currentZoom 10, index 3 gives 4x, so the preview is scaled by 10 / 4 = 2.5.
                if (index < ratios.size() - 1) {
                    currentScale = 1;
                } else {
                    currentScale = currentZoom / ((float) ratios.get(index) / 100);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs even when the camera calls above fail, so the GPU scale and the label still
        // follow currentScale.
        float[] mat = new float[16];
        Matrix.setIdentityM(mat, 0);
        Matrix.scaleM(mat, 0, currentScale, currentScale, currentScale);

        scaleFilter.setTransform3D(mat);

        txtZoom.setText(String.format(Locale.US, "%.1fx", currentZoom));
    }

    /**
     * Returns the first step i whose interval ratios[i]..ratios[i+1], in hundredths, contains
     * currentZoom, or else the last index. With ratios 100, 150, 200, 400: zoom 1.8 gives 1, zoom
     * 1.5 gives 0 because the first matching interval wins, and zoom 5 gives 3. A one-element list
     * gives 0.
     */
    private int getCurrentZoomIndex(List<Integer> ratios) {
        int i = 0;

        while (i < ratios.size() - 1) {
            if ((double) ratios.get(i) / 100 <= currentZoom && currentZoom <= (double) ratios.get(i + 1) / 100) {
                return i;
            }

            i++;
        }

        return ratios.size() - 1;
    }

    // Get camera from wrapper
    private Camera getCamera() {
        return FGCamL.getCamera();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Check needFocus
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);

        if (autoFocusEnabled) {
            if (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5) {
                needFocus();
            }
        }

        mLastX = x;
        mLastY = y;
        mLastZ = z;
    }

    /**
     * Runs every 500 ms on the UI thread. autoFocus fires only when needFocus is set and more than
     * 1000 ms have passed since the last needFocus call, so continued movement keeps postponing
     * it.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long now = new Date().getTime();

                            // Auto focus after sometime
                            if (needFocus) {
                                if (now - lastNeedFocus > 1000) {
                                    autoFocus();
                                }
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    /**
     * Clearing the field lets startTimer create a new timer on the next resume.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void needFocus() {
        needFocus = true;

        lastNeedFocus = new Date().getTime();
    }

    /**
     * Starts a focus pass only in auto or macro focus mode, and clears needFocus only then; in
     * other modes the flag stays set and the timer checks again. The result icon shows for one
     * second.
     */
    private void autoFocus() {
        if (getCamera() != null) {
            try {
                String mode = getCamera().getParameters().getFocusMode();

                if (mode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || mode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            imgFocus.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
                            imgFocus.setVisibility(View.VISIBLE);
                            focusHandler.postDelayed(focusRunnable, 1000);
                        }
                    });

                    needFocus = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void touchFocus(Rect focusRect, Point focusPoint) {
        if (getCamera() != null) {
            try {
                // Cancels any pending hide of the indicator and switches it to the neutral focus
                // icon before the new area is set.
                focusHandler.removeCallbacks(focusRunnable);
                imgFocus.setImageResource(R.drawable.focus);

                Camera.Parameters parameters = getCamera().getParameters();
                if (parameters.getMaxNumFocusAreas() != 0) {
                    Rect area = new Rect();
                    // Maps view pixels onto the camera's -1000..1000 area coordinates. With a 1080
                    // px wide view, a touch at x 540 with touch width 100 gives left 490 * 2000 /
                    // 1080 - 1000 = -93 and right 590 * 2000 / 1080 - 1000 = 92, using integer
                    // division.
                    area.set((focusRect.left * 2000 / mGPUImageView.getWidth()) - 1000, (focusRect.top * 2000 / mGPUImageView.getHeight()) - 1000,
                            (focusRect.right * 2000 / mGPUImageView.getWidth()) - 1000, (focusRect.bottom * 2000 / mGPUImageView.getHeight()) - 1000);
                    // A touch near the edge is cut to that range.
                    area.intersect(-1000, -1000, 1000, 1000);

                    List<Camera.Area> focusList = new ArrayList<Camera.Area>();
                    focusList.add(new Camera.Area(area, 1000));
                    // Forces auto focus mode so the area takes effect and the later autoFocus pass
                    // runs.
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    parameters.setFocusAreas(focusList);

                    getCamera().setParameters(parameters);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Centres the indicator icon on the raw touch point.
                    lp.setMargins(focusPoint.x - imgFocus.getWidth() / 2, focusPoint.y - imgFocus.getHeight() / 2, 0, 0);

                    imgFocus.setVisibility(View.VISIBLE);
                    imgFocus.setLayoutParams(lp);
                }
            } catch (Exception e) {
                e.printStackTrace();
                imgFocus.setImageResource(R.drawable.focus_failed);
                focusHandler.postDelayed(focusRunnable, 1000);
            }

            // Marks focus as needed, so about a second later the timer runs autoFocus, which shows
            // the success or failure icon and then hides it.
            needFocus();
        }
    }

    public void initScreenSize() {
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Display size in pixels, used as the recording size in startRecording.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /////////////////////////////////////////////////////////////////////
    // Permissions
    /////////////////////////////////////////////////////////////////////
    private boolean checkPermissionsForCapture() {
        // Returns true only when write access is already granted. Otherwise it asks for it with
        // request code 100 and returns false, and onRequestPermissionsResult retries the capture.
        int grantedWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (grantedWrite != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            return true;
        }

        return false;
    }

    private boolean checkPermissionsForRecord() {
        // Same pattern for storage and audio, using request code 200.
        int grantedWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int grantedRecord = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        if (grantedWrite != PackageManager.PERMISSION_GRANTED || grantedRecord != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 200);
        } else {
            return true;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Counts as granted only if every result is granted; an empty result array leaves it true.
        boolean granted = true;

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        switch (requestCode) {
            case 100: {
                if (granted) {
                    // The retry waits one second and runs only if a preview view exists.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGPUImageView != null) {
                                capture();
                            }
                        }
                    }, 1000);
                } else {
                    // On denial, the info panel explains the need; its button handler
                    // btnTurnOn_Click opens the app's settings page.
                    txtInfo.setText(getString(R.string.capture_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }

                break;
            }
            case 200: {
                if (granted) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGPUImageView != null) {
                                toggleRecording();
                            }
                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.record_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }

                break;
            }
        }
    }

    public void btnTurnOn_Click(View view) {
        // Hides the panel and opens this app's system details page, where permissions can be
        // granted by hand.
        layInfo.setVisibility(View.GONE);

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the permission info panel when it is showing.
        if (layInfo.getVisibility() == View.VISIBLE) {
            layInfo.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
