/*
 * Builds the saved-image list once, in onCreate. It gathers JPEGs from the external files root and
 * then from its Magnifier subfolder, and hands that list to an ImageListAdapter shown in a
 * vertical RecyclerView. Images saved while the screen is open appear only after the activity is
 * created again.
 */
package com.fendeto.magnifier;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.ImageListAdapter;

import com.magnify.lab.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the saved images: the JPEGs in the app's external files folder and its Magnifier folder.
 */
public class MyCollectionActivity extends AppCompatActivity {

    public ImageListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        // getExternalFilesDir can return null when storage is unavailable; addImages treats a null
        // folder as holding nothing.
        File root = getExternalFilesDir(null);
        ArrayList<File> files = new ArrayList<>();
        // Root images come first and Magnifier images after them, each group sorted on its own, so
        // the order is root/Image-1, root/Image-2, Magnifier/Image-3.
        addImages(root, files);
        addImages(new File(root, "Magnifier"), files);
        adapter = new ImageListAdapter(this, files);
        RecyclerView list = findViewById(R.id.imageList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    public static void addImages(File folder, ArrayList<File> files) {
        // listFiles gives null when the folder does not exist or is not a directory; both cases
        // add nothing.
        File[] found = folder == null ? null : folder.listFiles();
        if (found == null) {
            return;
        }
        // File ordering compares path strings, so "Image-10.jpg" sorts before "Image-2.jpg".
        Arrays.sort(found);
        for (File file : found) {
            // The match ignores case, so "A.JPG" is listed but "a.jpeg" is not; isFile keeps
            // folders out, including the Magnifier folder itself when the root is scanned.
            if (file.isFile() && file.getName().toLowerCase().endsWith(".jpg")) {
                files.add(file);
            }
        }
    }
}
