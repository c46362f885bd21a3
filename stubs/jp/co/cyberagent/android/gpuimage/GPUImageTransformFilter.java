// Stand-in for the GPUImage renderer (OpenGL ES, which this build and Robolectric lack): only the
// members the app calls.
package jp.co.cyberagent.android.gpuimage;

/** Applies a 4x4 transform (column-major, as android.opengl.Matrix makes it) to the image. */
public class GPUImageTransformFilter extends GPUImageFilter {
    /**
     * Null until setTransform3D is called, while the library starts with an identity matrix.
     */
    private float[] transform3D;

    public void setTransform3D(float[] transform3D) {
        this.transform3D = transform3D;
    }

    public float[] getTransform3D() {
        return transform3D;
    }
}
