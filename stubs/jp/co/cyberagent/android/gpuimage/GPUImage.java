// Stand-in for the GPUImage renderer (OpenGL ES, which this build and Robolectric lack): only the
// members the app calls.
package jp.co.cyberagent.android.gpuimage;

import android.hardware.Camera;

/** Feeds camera frames to the filter chain of a GPUImageView. */
public class GPUImage {
    /** Starts the camera's preview; degrees and the flips would orient its frames. */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        // Only starts the preview: the library also attaches its surface texture and frame
        // callback, so here no frame reaches a filter.
        camera.startPreview();
    }
}
