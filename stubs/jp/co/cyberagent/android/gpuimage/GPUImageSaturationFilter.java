// Stand-in for the GPUImage renderer (OpenGL ES, which this build and Robolectric lack): only the
// members the app calls.
package jp.co.cyberagent.android.gpuimage;

/** Saturation 0 gives grey, 1 the original colours. */
public class GPUImageSaturationFilter extends GPUImageFilter {
    private final float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    public float getSaturation() {
        return saturation;
    }
}
