// Stand-in for the GPUImage renderer (OpenGL ES, which this build and Robolectric lack): only the
// members the app calls.
package jp.co.cyberagent.android.gpuimage;

import java.io.File;
import java.io.IOException;

/**
 * The last filter of the chain, which records what reaches it. With no encoder here it creates the
 * file and writes no frames.
 */
public class GPUImageMovieWriter extends GPUImageFilter {
    public void startRecording(String outputPath, int width, int height) {
        try {
            new File(outputPath).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
    }
}
