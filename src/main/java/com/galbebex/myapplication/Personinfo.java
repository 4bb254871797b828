/*
 * Collects three identity photos, one per image slot, uploads each as soon as it is picked, and
 * moves on to Ident_info once all three are done. Clicking a slot stores its ident type and opens
 * the image selector with request code 3. onActivityResult then shows the chosen image in that
 * slot, uploads it under the key phone/type, sets the slot's done flag and posts the type to the
 * server on a worker thread. identType is the shared state that ties a selector result to the slot
 * that asked for it.
 */
package com.galbebex.myapplication;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelector;

import app.media.util.StorageCompat;
import app.media.util.UriUtils;

import app.order.HttpUtil;
import app.order.ImageUploadActivity;
import app.order.PrefsStorage;
import app.order.UriImageUploader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * modelName:     com.galbebex.myapplication
 * describe:      上传身份证
 */

public class Personinfo extends AppCompatActivity {
    public ImageView backView;
    public ImageView zView;
    public ImageView fView;
    public ImageView sView;
    public Button submitButton;

    /**
     * Per-slot flags: 0 until a photo for that slot has been handed to an uploader, then 1. The
     * submit button needs all three to be nonzero.
     */
    public int zDone = 0;
    public int fDone = 0;
    public int sDone = 0;

    /**
     * Passed to the selector as the already-selected paths in pickPhotos.
     */
    public ArrayList<String> selectedPaths;

    /**
     * Holds ident_z, ident_f or ident_s, set by a slot click just before the selector opens.
     * onActivityResult uses it to choose the target view, the flag and the upload key.
     */
    public String identType;

    public String telphone;

    /**
     * Static getters let the anonymous listeners and the Runnable read this activity's fields.
     */
    public static int getZDone(Personinfo personinfo){ return personinfo.zDone; }

    public static int getFDone(Personinfo personinfo){ return personinfo.fDone; }

    public static int getSDone(Personinfo personinfo){ return personinfo.sDone; }
    public static String getIdentType(Personinfo personinfo){
        return personinfo.identType;
    }

    public static String getTelphone(Personinfo personinfo){
        return personinfo.telphone;
    }

    /**
     * Requests the camera permission and both storage permissions together, under request code 6,
     * when any one of them is missing; if all are granted, nothing is asked.
     */
    public final void requestPermissions() {
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(
                this, "android.permission.CAMERA")
                || PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(
                this, "android.permission.WRITE_EXTERNAL_STORAGE")
                || PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(
                this, "android.permission.READ_EXTERNAL_STORAGE")) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[] {
                            "android.permission.CAMERA",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"
                    },
                    6);
        }
    }



    /**
     * Opens the single-image selector with camera and preview enabled; the chosen path comes back
     * to onActivityResult under request code 3.
     */
    public void pickPhoto() {
        ImageSelector.ImageSelectorBuilder willGetPhotos = ImageSelector.builder();
        willGetPhotos.useCamera(true);
        willGetPhotos.setSingle(true);
        willGetPhotos.canPreview(true);
        willGetPhotos.start(this, 3);
    }


    /**
     * Like pickPhoto, but it preloads the selector, caps the selection at one image and passes
     * selectedPaths as the current selection.
     */
    public void pickPhotos() {
        ImageSelector.preload(this);
        ImageSelector.ImageSelectorBuilder willGetPhotos = ImageSelector.builder();
        willGetPhotos.useCamera(true);
        willGetPhotos.setSingle(true);
        willGetPhotos.setMaxSelectCount(1);
        willGetPhotos.setSelected(selectedPaths);
        willGetPhotos.canPreview(true);
        willGetPhotos.start(this, 3);
    }

    public void showMissingPhotos() {
        Toast.makeText(Personinfo.this, "还有未上传的照片", Toast.LENGTH_SHORT).show();
    }

    // 选择sdcard上的图片
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled selection or any other request code is ignored.
        if (resultCode == RESULT_OK && requestCode == 3) {

            if(data != null){

                try{
                    // Only the first path is used. A null or empty list makes get(0) throw; the
                    // outer catch prints it, and no flag is set.
                    ArrayList<String> photoPaths = data.getStringArrayListExtra("select_result");

                    // A null identType throws here at equals and lands in the same outer catch.
                    if (this.identType.equals("ident_z")) {
                        // When content Uris are in use, the path is turned into a Uri and uploaded
                        // with UriImageUploader, and an upload exception is printed while the flag
                        // is still set. Otherwise the path goes straight to ImageUploadActivity,
                        // and an exception there skips both the flag and the server notice.
                        if(StorageCompat.useContentUri()){
                            System.out.println("我是Q");
                            Uri imgUri = UriUtils.fromPath(this, photoPaths.get(0));
                            Glide.with(this).load(imgUri).into(zView);
                            //第一个参数为需要上传的文件的uri，第二个为上下文context
                            UriImageUploader uploadManager = new UriImageUploader(imgUri, getApplicationContext());
                            try{
                                // The upload key joins phone number and slot type, so phone 123 on
                                // this slot gives 123/ident_z.
                                uploadManager.uploadImage(this.telphone + "/" + this.identType);
                            }catch(Exception e){
                                System.out.println(e) ;
                            }
                            this.zDone = 1;
                        }else{
                            ImageUploadActivity uploadManager = new ImageUploadActivity(photoPaths.get(0));
                            uploadManager.uploadImage(this.telphone + "/" + this.identType);
                            System.out.println("我不是Q");
                            Glide.with(this).load(photoPaths.get(0)).into(zView);
                            this.zDone = 1;
                        }
                    }else if(this.identType.equals("ident_f")){
                        // Same two branches as the ident_z case, aimed at fView and fDone.
                        if(StorageCompat.useContentUri()){
                            Uri imgUri = UriUtils.fromPath(this, photoPaths.get(0));
                            Glide.with(this).load(imgUri).into(fView);
                            //第一个参数为需要上传的文件的uri，第二个为上下文context
                            UriImageUploader uploadManager = new UriImageUploader(imgUri, getApplicationContext());
                            try{
                                uploadManager.uploadImage(this.telphone + "/" + this.identType);
                            }catch(Exception e){
                                System.out.println(e) ;
                            }
                            this.fDone = 1;
                        }else{
                            ImageUploadActivity uploadManager = new ImageUploadActivity(photoPaths.get(0));
                            uploadManager.uploadImage(this.telphone + "/" + this.identType);
                            Glide.with(this).load(photoPaths.get(0)).into(fView);
                            this.fDone = 1;
                        }
                    }else if(this.identType.equals("ident_s")){
                        // Same two branches again, aimed at sView and sDone.
                        if(StorageCompat.useContentUri()){
                            Uri imgUri = UriUtils.fromPath(this, photoPaths.get(0));
                            Glide.with(this).load(imgUri).into(sView);
                            //第一个参数为需要上传的文件的uri，第二个为上下文context
                            UriImageUploader uploadManager = new UriImageUploader(imgUri, getApplicationContext());
                            try{
                                uploadManager.uploadImage(this.telphone + "/" + this.identType);
                            }catch(Exception e){
                                System.out.println(e) ;
                            }
                            this.sDone = 1;
                        }else{
                            ImageUploadActivity uploadManager = new ImageUploadActivity(photoPaths.get(0));
                            uploadManager.uploadImage(this.telphone + "/" + this.identType);
                            Glide.with(this).load(photoPaths.get(0)).into(sView);
                            this.sDone = 1;
                        }
                    }

                    // Runs after whichever branch matched and posts gj_telphone and ide to the
                    // server; the reply is not read.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {


                            try {
                                // 设置参数
                                String data = "gj_telphone=" + URLEncoder.encode(Personinfo.getTelphone(Personinfo.this), "UTF-8") + "&ide=" + URLEncoder.encode(Personinfo.getIdentType(Personinfo.this), "UTF-8") ;
                                // 发送http请求
                                HttpUtil.request("https://server.example/api.php/admin/gj/up_ident/.php", data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }catch (Exception e){
                    System.out.println(e) ;
                }
            }

        }
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personinfo);
        // 申请所需的权限
        requestPermissions();
        Map<String, String> loginParams = PrefsStorage.getLoginParams(this) ;
        // loginParams may be null. telphone then stays null.
        if (loginParams != null)
            this.telphone =  loginParams.get("telphone");

        // finish only schedules the close, so the rest of onCreate still runs and wires up the
        // views.
        if(this.telphone == null){
            this.finish();
        }


        this.zView = findViewById(R.id.imgz);
        this.fView = findViewById(R.id.imgf);
        this.sView = findViewById(R.id.imgs);
        this.submitButton = findViewById(R.id.submit_step) ;

        this.submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                    // Moves on only when all three slots have been filled during this activity's
                    // life; otherwise a toast lists nothing specific and the user stays here.
                    if(Personinfo.getZDone(Personinfo.this) != 0 && Personinfo.getFDone(Personinfo.this) != 0&& Personinfo.getSDone(Personinfo.this) != 0){
                        Personinfo.this.finish();
                        Intent intent = new Intent();
                        intent.setClass(Personinfo.this, Ident_info.class);
                        Personinfo.this.startActivity(intent);
                    }else{
                        Personinfo.this.showMissingPhotos();
                    }

            }
        });




        this.zView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               // The type must be set before the selector opens, because the result callback reads
               // it to know which slot was tapped.
               Personinfo.this.identType = "ident_z";
               Personinfo.this.pickPhoto();
            }
        });

        this.fView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Personinfo.this.identType = "ident_f";
                Personinfo.this.pickPhoto();
            }
        });
        this.sView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Personinfo.this.identType = "ident_s";
                Personinfo.this.pickPhoto();
            }
        });
        this.backView = this.findViewById(R.id.img_backstep);
        this.backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Personinfo.this.finish();
            }
        });
    }
    /**
     * For request code 5, any denied permission shows a toast and returns; if every permission was
     * granted, pickPhotos opens the selector.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(Personinfo.this, "缺少写文件的权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            pickPhotos();
        }
    }

    /**
     * Sets identType on the given instance and returns the same value.
     */
    public static String setIdentType(Personinfo personinfo,String type){
        personinfo.identType = type;
        return type;
    }
}
