// Stand-in for the GPUImage renderer (OpenGL ES, which this build and Robolectric lack): only the
// members the app calls.
package jp.co.cyberagent.android.gpuimage;

/** One step of the filter chain; the stand-in renders nothing, so a filter only holds its settings. */
public class GPUImageFilter {
}
