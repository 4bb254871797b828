// Stand-in for the ImageSelector picker screen: one tick box per picture in the device's Pictures
// folder, at most "max" ticked, and a button that returns the ticked paths.
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.donkingliang.imageselector.utils.ImageSelector;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {
    public ArrayList<String> ticked = new ArrayList<String>();
    public Button doneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int max = getIntent().getIntExtra("max", 9);
        ArrayList<String> selected = getIntent().getStringArrayListExtra("selected");
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // Offers only the files directly in the Pictures folder, as tick boxes, where the library
        // lists images from the device's media store in a grid.
        for (final String path : ImageSelector.preload(this)) {
            CheckBox box = new CheckBox(this);
            box.setText(new File(path).getName());
            box.setChecked(selected != null && selected.contains(path) && ticked.size() < max);
            if (box.isChecked()) {
                ticked.add(path);
            }
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    if (!isChecked) {
                        ticked.remove(path);
                    } else if (ticked.size() >= max) {
                        view.setChecked(false);
                        Toast.makeText(ImageSelectorActivity.this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
                    } else {
                        ticked.add(path);
                    }
                    doneButton.setText("确定(" + ticked.size() + "/" + max + ")");
                }
            });
            list.addView(box);
        }
        doneButton = new Button(this);
        doneButton.setText("确定(" + ticked.size() + "/" + max + ")");
        doneButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent result = new Intent();
                result.putStringArrayListExtra(ImageSelector.SELECT_RESULT, ticked);
                // Always reports false, as no camera is offered here, unlike the library when
                // useCamera is on.
                result.putExtra(ImageSelector.IS_CAMERA_IMAGE, false);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        list.addView(doneButton);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
