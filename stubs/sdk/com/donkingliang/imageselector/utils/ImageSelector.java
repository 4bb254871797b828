// Stand-in for the ImageSelector picker: its builder opens ImageSelectorActivity, which returns
// the paths ticked from the device's Pictures folder as "select_result".
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.donkingliang.imageselector.ImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageSelector {
    public static final String SELECT_RESULT = "select_result";
    public static final String IS_CAMERA_IMAGE = "is_camera_image";

    /** The image files in the device's Pictures folder, by name. */
    public static ArrayList<String> preload(Context context) {
        ArrayList<String> paths = new ArrayList<String>();
        // Reads only the public Pictures folder and not its subfolders, where the library queries
        // the media store.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    public static class ImageSelectorBuilder {
        /**
         * canPreview and useCamera are stored but never read, while the library acts on both; only
         * single and maxSelectCount reach the picker.
         */
        public boolean canPreview;
        public boolean useCamera;
        public boolean single;
        public int maxSelectCount = 9;
        public ArrayList<String> selected;

        /** Whether a picture may be previewed. */
        public ImageSelectorBuilder canPreview(boolean canPreview) {
            this.canPreview = canPreview;
            return this;
        }

        /** Whether only one picture is picked. */
        public ImageSelectorBuilder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        /** Whether the camera may be used; there is none here. */
        public ImageSelectorBuilder useCamera(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        public ImageSelectorBuilder setMaxSelectCount(int maxSelectCount) {
            this.maxSelectCount = maxSelectCount;
            return this;
        }

        public ImageSelectorBuilder setSelected(ArrayList<String> selected) {
            this.selected = selected;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ImageSelectorActivity.class);
            intent.putExtra("max", single ? 1 : maxSelectCount);
            intent.putStringArrayListExtra("selected", selected);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
