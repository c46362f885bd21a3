/*
 * Holds the absolute paths of the app's saved .jpg and .mp4 files in one lazily built instance.
 * The first getInstance scans the folder, later captures are appended by addPhoto and addVideo,
 * and readers all get the same list back. Order is oldest first, so the newest photo is found by
 * walking from the end.
 */
package com.teltalio.hdtelescope.binocularscamera.FGutils;

import android.os.Environment;

import com.teltalio.hdtelescope.binocularscamera.FGStopplication;
import com.teltalio.hdtelescope.binocularscamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** The photos and videos that the app saved in Pictures/<folder_name>, oldest first. */
public class FGF_Mnger {
    private static FGF_Mnger instance;
    /**
     * getMediaPaths returns this list itself, so a caller that changes it changes the manager; the
     * gallery copies it before reversing.
     */
    private final List<String> mediaPaths = new ArrayList<>();

    public static FGF_Mnger getInstance() {
        if (instance == null) {
            instance = new FGF_Mnger();
            instance.initPhotosPaths();
        }
        return instance;
    }

    /** Reads the folder anew. */
    public void initPhotosPaths() {
        mediaPaths.clear();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                FGStopplication.getContext().getString(R.string.folder_name));
        File[] files = folder.listFiles();
        // listFiles gives null when the folder does not exist or cannot be read, and the list is
        // then left empty.
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Ties on modification time fall back to the name, e.g. two files both stamped
                // 1000 sort as a.jpg before b.jpg.
                int byTime = Long.compare(a.lastModified(), b.lastModified());
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
        });
        for (File file : files) {
            if (file.getName().endsWith(".jpg") || isVideo(file.getName())) {
                mediaPaths.add(file.getAbsolutePath());
            }
        }
    }

    public void addPhoto(String path) {
        mediaPaths.add(path);
    }

    public void addVideo(File file) {
        mediaPaths.add(file.getAbsolutePath());
    }

    public List<String> getMediaPaths() {
        return mediaPaths;
    }

    /** The newest photo as a uri for ImageLoader, or null when there is none. */
    public String getLastPhotoUri() {
        for (int i = mediaPaths.size() - 1; i >= 0; i--) {
            if (!isVideo(mediaPaths.get(i))) {
                return "file://" + mediaPaths.get(i);
            }
        }
        return null;
    }

    private static boolean isVideo(String path) {
        return path.endsWith(".mp4");
    }
}
