/*
 * Loads every gallery image path newest first and shows them in a grid, with an optional camera
 * cell first, then returns the chosen paths. In single mode a tap finishes at once with that path.
 * In multi mode taps toggle paths in selected up to maxCount, and the right title button returns
 * the list. The camera cell starts the capture app writing to a file under the app's external
 * files folder, and a successful capture finishes with that path. When the camera cell is shown,
 * grid positions are shifted by one, and the adapter and the click handler must apply the same
 * offset.
 */
package com.renmetor.myapplication2.utils.imageselector;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.activity.BaseActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks pictures from the phone's gallery, or takes one with the camera app. Extras:
 * show_camera, max_select_count, select_count_mode (0 single, 1 multi) and default_list; the
 * result (RESULT_OK) holds the chosen file paths as select_result.
 */
public class MultiImageSelectorActivity extends BaseActivity {

    /**
     * onActivityResult matches this code to tell the capture result apart from others.
     */
    public static final int REQUEST_CAMERA = 100;

    public final ArrayList<String> images = new ArrayList<>();
    /**
     * Preloaded from default_list, so pre-chosen paths show highlighted and count toward maxCount.
     * It is a copy, so edits never touch the intent's list.
     */
    public ArrayList<String> selected = new ArrayList<>();
    public boolean showCamera;
    public int maxCount;
    public boolean multi;
    public File cameraFile;
    public BaseAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        showCamera = getIntent().getBooleanExtra("show_camera", false);
        // When extras are absent: at most 9, multi mode, and no camera cell.
        maxCount = getIntent().getIntExtra("max_select_count", 9);
        multi = getIntent().getIntExtra("select_count_mode", 1) == 1;
        if (getIntent().getStringArrayListExtra("default_list") != null) {
            selected = new ArrayList<>(getIntent().getStringArrayListExtra("default_list"));
        }
        // The DATA column yields file paths, sorted by DATE_ADDED descending. If the query returns
        // a null cursor, images stays empty; try-with-resources skips closing a null resource.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
        }
        // Finishes without setResult, so the caller gets RESULT_CANCELED.
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns selected as it stands. In single mode it holds only the default_list
                // entries.
                finishWith(selected);
            }
        });
        GridView grid = findViewById(R.id.grid);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size() + (showCamera ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                // getItem and getItemId both just return the position; positions are turned into
                // paths inline.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Every cell is sized to the column width so it comes out square. While that width
                // is still 0, the Picasso load below is skipped and the cell stays blank.
                int size = ((GridView) parent).getColumnWidth();
                // The recycled view argument is never reused; every call builds a fresh view.
                if (showCamera && position == 0) {
                    TextView camera = new TextView(MultiImageSelectorActivity.this);
                    camera.setLayoutParams(new GridView.LayoutParams(size, size));
                    camera.setGravity(Gravity.CENTER);
                    camera.setText("拍照");
                    return camera;
                }
                // Example with the camera on: position 1 maps to images[0], the newest picture.
                String path = images.get(position - (showCamera ? 1 : 0));
                ImageView image = new ImageView(MultiImageSelectorActivity.this);
                image.setLayoutParams(new GridView.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setPadding(6, 6, 6, 6);
                // A selected path gets a colored background that shows through the 6 px padding as
                // a frame.
                image.setBackgroundColor(selected.contains(path) ? Color.rgb(33, 150, 243) : Color.TRANSPARENT);
                if (size > 0) {
                    // Picasso decodes the picture down to the cell size and crops it to the
                    // center.
                    Picasso.get().load(new File(path)).resize(size, size).centerCrop().into(image);
                }
                return image;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showCamera && position == 0) {
                    openCamera();
                    return;
                }
                String path = images.get(position - (showCamera ? 1 : 0));
                // Single mode finishes with a one-element list and never touches selected.
                if (!multi) {
                    ArrayList<String> one = new ArrayList<>();
                    one.add(path);
                    finishWith(one);
                } else if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() < maxCount) {
                    selected.add(path);
                }
                // Redraws the grid so the highlight frames match selected.
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void openCamera() {
        // mkdirs leaves an existing folder as it is.
        File folder = new File(getExternalFilesDir(null), "download");
        folder.mkdirs();
        // The timestamp in the name keeps each capture in its own file.
        cameraFile = new File(folder, "camera_" + System.currentTimeMillis() + ".jpg");
        // getUriForFile needs a FileProvider registered under this authority whose paths cover
        // this folder. The write grant lets the camera app write to the returned content URI.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // Multi mode appends the photo to the current selection; single mode returns the photo
            // alone.
            ArrayList<String> result = multi ? selected : new ArrayList<String>();
            result.add(cameraFile.getPath());
            finishWith(result);
        }
    }

    public void finishWith(ArrayList<String> paths) {
        // The caller reads the list under select_result; finish then delivers it.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        finish();
    }
}
