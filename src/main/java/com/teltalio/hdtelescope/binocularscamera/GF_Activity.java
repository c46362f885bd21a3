/*
 * Builds a grid from a copy of the media manager's paths, reversed from oldest first to newest
 * first, and fills each cell through ImageLoader from the file path.
 */
package com.teltalio.hdtelescope.binocularscamera;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltalio.hdtelescope.binocularscamera.FGutils.FGF_Mnger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The gallery: the saved photos and videos, newest first. */
public class GF_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // Copied before reversing, so the manager's own list stays oldest first; the grid holds
        // only the paths present when the screen was created.
        final List<String> paths = new ArrayList<>(FGF_Mnger.getInstance().getMediaPaths());
        Collections.reverse(paths);
        // Each cell is as tall as a third of the screen width, e.g. 360 px on a screen 1080 px
        // wide.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;

        GridView gridGallery = findViewById(R.id.gridGallery);
        gridGallery.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell keeps its size and scale type, so only new cells set them; every
                // cell, reused or not, has its image loaded again.
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(GF_Activity.this);
                    image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                ImageLoader.getInstance().displayImage("file://" + paths.get(position), image);
                return image;
            }
        });
    }
}
