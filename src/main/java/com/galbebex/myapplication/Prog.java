/*
 * Activity screen for creating or editing one service-project record: the user picks a project
 * from a list fetched from the server, a location from the Mapbd screen, one avatar and three to
 * nine life pictures, then enters a time length and a self-introduction. Picker and map results
 * come back through onActivityResult, keyed by request codes 1 (map), 2 (life pictures) and 3
 * (avatar). Each picked image is uploaded at once under a name from buildImageName, and only those
 * names are kept for submission. picPaths (what the grid shows) and uploadedPics (server names)
 * are kept index-aligned, so the grid's remove-on-click keeps them paired. submitProg validates
 * the form and posts it on a worker thread that the UI thread joins, using the add endpoint when
 * recordId is null and the update endpoint otherwise.
 */
package com.galbebex.myapplication;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelector;
import app.media.util.StorageCompat;
import app.media.util.UriUtils;
import app.order.GridSpacingDecoration;
import app.order.HttpUtil;
import app.order.ImageUploadActivity;
import app.order.PicAdapter;
import app.order.PrefsStorage;
import app.order.ProgressAdapter;
import app.order.UriImageUploader;
import com.wang.avi.AVLoadingIndicatorView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class Prog extends AppCompatActivity {
    public TextView progView ;
    public TextView addressView;
    public TextView shutView;
    public TextView comView ;
    public LinearLayout recyclerTopLayout;
    public LinearLayout topNavLayout;
    public View loadingView;
    public TextView locationView;
    public EditText timeLengthEdit;
    public EditText sayEdit;
    public Button submitBtn;
    /**
     * Fetched by loadProgData; the reply is a JSON array of groups, and each group's "prog" field
     * holds the items of that group.
     */
    public String progUrl = "https://api.example/app.php/admin/prog/get_prog/.php";
    /**
     * Created and started by loadProgData; onCreate joins it so that progArray is set before the
     * project list is built.
     */
    public Thread loadThread;
    public RecyclerView progRecycler;
    public RecyclerView picRecycler;
    public LinearLayout aboveLayout;
    /**
     * Static, so the instance built in onCreate is the one the click listener later refreshes.
     */
    public static ProgressAdapter progAdapter;
    /**
     * Static; set by setupPicGrid and reused by onActivityResult to swap in new paths once the
     * grid exists.
     */
    public static PicAdapter picAdapter;
    public Intent intent;
    public ArrayList<String> selectedList;
    public ImageView personalImg;
    /**
     * 0 until the picture grid has been built, 1 afterwards (or from the start in edit mode), so
     * later picker results only refresh the adapter instead of building a second grid.
     */
    public int picFlag;
    /**
     * 1 when the screen was opened with an existing record, which locks the project choice.
     */
    public int editMode;

    public String progName             = null;
    public String progId;
    public String personPic            = null;
    public String sayYourself          = null;
    public String addressName          = null;
    public String timeLength           = null;
    public String telphone;
    public String longitudeText;
    public String latitudeText;
    /**
     * Null means a new record and selects the add endpoint in submitProg; otherwise it is the id
     * sent to the update endpoint.
     */
    public String recordId             = null;
    /**
     * Paths shown in the grid: local paths for newly picked images, server names for pictures
     * loaded in edit mode.
     */
    public ArrayList<String> picPaths        = new ArrayList<String>();
    /**
     * Server-side names (phone/timestamp_n.jpg) in the same order as picPaths; this list is what
     * gets joined into life_pic.
     */
    public ArrayList<String> uploadedPics    = new ArrayList<String>();
    public ArrayList<String> selectedPics    = new ArrayList<String>();
    public String lifePics;
    /**
     * 0 = no recognised reply, 1 = saved, 2 = the reply that leads to showAlreadyAdded; written by
     * the worker thread and read after join.
     */
    public int submitResult = 0;
    public JSONArray progArray;
    public AlertDialog.Builder dialogBuilder = null;
    public AlertDialog loadingDialog = null;
    public TextView backstepView;
    public String longitude;
    public String latitude;
    public String provCity;
    public String area;
    public ImageView addLifePicBtn;

    /**
     * Because of the annotation, EasyPermissions calls this method again with request code 1 once
     * all requested permissions are granted, which then opens the map.
     */
    @AfterPermissionGranted(1)
    private void requirePermission() {
        // Below Android Q only foreground location, phone state and storage are asked for; from Q
        // on, background location is added to the set.
        String[] permissionsBeforeQ = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        String[] permissionsFromQ = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            // With every permission already held the map opens directly; otherwise the system
            // prompt is shown and the answer arrives in onRequestPermissionsResult.
            if(EasyPermissions.hasPermissions(this, permissionsFromQ)){
                Toast.makeText(this, "权限OK", Toast.LENGTH_LONG).show();
                openMap();
            } else {
                EasyPermissions.requestPermissions(this, "需要权限", 1, permissionsFromQ);
            }
        }else{
            if(EasyPermissions.hasPermissions(this, permissionsBeforeQ)){
                Toast.makeText(this, "权限OK", Toast.LENGTH_LONG).show();
                openMap();
            } else {
                EasyPermissions.requestPermissions(this, "需要权限", 1, permissionsBeforeQ);
            }
        }

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored, so leaving a picker or the map without choosing changes
        // nothing.
        if (resultCode == RESULT_OK ) {
            if (requestCode==1) {
                // Map result: the address text goes into addressView, from which submitProg reads
                // it, while longitude and latitude are kept as strings for the request body.
                String inputString = data.getExtras().getString("address");
                longitude = data.getExtras().getString("longitude");
                latitude = data.getExtras().getString("latitude");
                String province = data.getExtras().getString("province");
                String city = data.getExtras().getString("city");
                String district = data.getExtras().getString("district");
                Log.e("坐标是:",latitude+"/"+longitude);
                Log.e("省份是:",province);
                Log.e("城市是:",city);
                Log.e("区县是:",district);
                area = district;
                // Province and city are joined with one comma, e.g. province P and city C give
                // "P,C"; district is sent separately as area.
                provCity = province+","+city;
                addressView.setText(inputString);
            }
            // Avatar result: only the first selected path is used, since openHeadPicker starts the
            // picker in single mode.
            if (requestCode == 3 && data != null) {
                ArrayList<String> resultList = data.getStringArrayListExtra("select_result");
                RoundedCorners transformation = new RoundedCorners(10);
                // StorageCompat decides whether the image is read through a content Uri or a plain
                // file path; both branches upload under a new name and show a 300x300 rounded
                // thumbnail.
                if(StorageCompat.useContentUri()) {
                    Uri inputUri = UriUtils.fromPath(Prog.this, resultList.get(0));
                    Glide.with(this).load(inputUri).transform(new CenterCrop(), transformation).override(300, 300).into(personalImg);
                    UriImageUploader uploader = new UriImageUploader(inputUri,getApplicationContext());
                    String imageName = buildImageName();
                    // The ".jpg" suffix is appended here and not in buildImageName, so personPic
                    // holds the full stored name that submitProg sends.
                    personPic = imageName+".jpg";
                    try {
                        uploader.uploadImage(imageName);
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else {
                    ImageUploadActivity uploader = new ImageUploadActivity(resultList.get(0));
                    String imageName = buildImageName();
                    personPic = imageName+".jpg";
                    uploader.uploadImage(imageName);
                    Glide.with(Prog.this).load(resultList.get(0)).transform(new CenterCrop(), transformation).override(300, 300).into(personalImg);
                }
            }
            if (requestCode == 2 && data != null) {
                // Life-picture result: selectedPics is replaced by this batch only, and the batch
                // is appended to picPaths for display.
                selectedPics = data.getStringArrayListExtra("select_result");
                picPaths.addAll(selectedPics);
                for (int i = 0; i<selectedPics.size();i++) {
                    if (StorageCompat.useContentUri()) {
                        Uri inputUri = UriUtils.fromPath(Prog.this, selectedPics.get(i));
                        UriImageUploader uploader = new UriImageUploader(inputUri,getApplicationContext());
                        // Each image gets its own name, and the name is added to uploadedPics in
                        // the same loop order as picPaths, keeping the two lists aligned by index.
                        String imageName = buildImageName();
                        uploader.uploadImage(imageName);
                        uploadedPics.add(imageName+".jpg");
                    } else {
                        ImageUploadActivity uploader = new ImageUploadActivity(selectedPics.get(i));
                        String imageName = buildImageName();
                        uploader.uploadImage(imageName);
                        uploadedPics.add(imageName+".jpg");
                    }
                }
                //图片列表已创建时只刷新数据
                if (picFlag>0) {
                    System.out.println(picAdapter.paths);
                    picAdapter.setPaths(picPaths);
                    // Also posts the new joined list straight to the update endpoint, keyed by
                    // recordId.
                    updateLifePics();
                    return;
                }
                picFlag = 1;
                // First batch: build the grid from picPaths; picFlag is set just before so the
                // next batch takes the refresh branch.
                setupPicGrid(0,picPaths);
                Toast.makeText(this, "图片上传成功", Toast.LENGTH_SHORT).show();
                boolean isCameraImage = data.getBooleanExtra("is_camera_image", false);
                System.out.println(isCameraImage);
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prog);
        Map<String, String> loginParams = PrefsStorage.getLoginParams(Prog.this);
        if (loginParams!=null) {
            telphone = loginParams.get("telphone");
        }
        if (telphone==null) {
            finish();
        }
        progView = findViewById(R.id.sel_prog);
        addressView = findViewById(R.id.address_name);
        shutView = findViewById(R.id.recyclerview_shut);
        comView = findViewById(R.id.recyclerview_com);
        recyclerTopLayout = findViewById(R.id.recycler_view_top);
        topNavLayout = findViewById(R.id.top_nav);
        locationView = findViewById(R.id.sel_location);
        TextView showYourselfView = findViewById(R.id.show_yourself);
        timeLengthEdit = findViewById(R.id.time_length);
        sayEdit = findViewById(R.id.say_yourself);
        submitBtn = findViewById(R.id.btn_submit);
        aboveLayout = findViewById(R.id.above_l);
        personalImg = findViewById(R.id.personal_img);
        backstepView = findViewById(R.id.img_backstep);
        addLifePicBtn = findViewById(R.id.add_lifepic);
        picRecycler = findViewById(R.id.pic_recycler_view);
        // A "prog_name" extra means an existing record is being edited: the form is filled from
        // the extras and the project choice is locked.
        intent = getIntent();
        try {
            progName = intent.getStringExtra("prog_name");
            if(progName!=null) {
                progView.setText(progName);
                editMode = 1;
                recordId = intent.getStringExtra("id");
                progId = intent.getStringExtra("prog_id");
                longitude = intent.getStringExtra("longitude");
                latitude = intent.getStringExtra("latitude");
                area = intent.getStringExtra("area");
                provCity = intent.getStringExtra("provcity");
                timeLengthEdit.setText(intent.getStringExtra("time_length"));
                addressView.setText(intent.getStringExtra("address_name"));
                sayEdit.setText(intent.getStringExtra("say_yourself"));
                personPic = intent.getStringExtra("person_pic");
                // The stored life_pic string is split on commas, e.g. "a.jpg,b.jpg" gives [a.jpg,
                // b.jpg]; selectedPics and uploadedPics get separate lists with equal contents.
                selectedPics = new ArrayList<>(Arrays.asList(intent.getStringExtra("life_pic").split(",")));
                Log.e("我是网络图像集合", selectedPics.toString());
                uploadedPics = new ArrayList<>(Arrays.asList(intent.getStringExtra("life_pic").split(",")));
                // Set before showPersonPic builds the grid, so later picker results refresh that
                // grid instead of creating another.
                picFlag = 1;
                showPersonPic();
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        backstepView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitProg();
            }
        });
        addLifePicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nine names already held the picker is not opened; otherwise
                // openLifePicPicker limits the selection to the slots left.
                if (uploadedPics!=null) {
                    if (uploadedPics.size()>=9) {
                        Toast.makeText(Prog.this, "最多上传9张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    openLifePicPicker();
                } else {
                    openLifePicPicker();
                }
            }
        });
        personalImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHeadPicker();
            }
        });
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Location services must be on (GPS or network) before permissions are checked and
                // the map is opened.
                if(!isLocationEnabled(getApplicationContext())) {
                    Toast.makeText(Prog.this, "请开启位置服务", Toast.LENGTH_LONG).show();
                } else {
                    requirePermission();
                }
            }
        });
        progView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode==1) {
                    Toast.makeText(Prog.this, "项目不能修改", Toast.LENGTH_LONG).show();
                } else {
                    // Swaps the form for the project list: the form and top bar are hidden while
                    // the list and its header are shown.
                    aboveLayout.setVisibility(View.GONE);
                    topNavLayout.setVisibility(View.GONE);
                    progRecycler.setVisibility(View.VISIBLE);
                    recyclerTopLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        shutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shutView = findViewById(R.id.recyclerview_shut);
                // Both header buttons close the list the same way, restoring the form; a choice
                // made in the list is already stored by the item click.
                aboveLayout.setVisibility(View.VISIBLE);
                topNavLayout.setVisibility(View.VISIBLE);
                progRecycler.setVisibility(View.GONE);
                recyclerTopLayout.setVisibility(View.GONE);
            }
        });
        comView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shutView = findViewById(R.id.recyclerview_shut);
                aboveLayout.setVisibility(View.VISIBLE);
                topNavLayout.setVisibility(View.VISIBLE);
                progRecycler.setVisibility(View.GONE);
                recyclerTopLayout.setVisibility(View.GONE);
            }
        });
        // The fetch runs on another thread, but the join makes onCreate wait for it; if the fetch
        // failed, progArray stays unset and the outer catch skips building the list.
        loadProgData();
        try {
            loadThread.join();
            progRecycler = findViewById(R.id.recycler_view);

            GridLayoutManager gridLayoutManager  = new GridLayoutManager(this, 1);
            progRecycler.setLayoutManager(gridLayoutManager);
            //加选中字段truefalse
            for (int i = 0; i < progArray.length(); i++) {
                // Each group's "prog" value is read as text, parsed into its own array, marked,
                // and put back as an array.
                String progstr = progArray.getJSONObject(i).getString("prog");
                JSONArray progtemp = new JSONArray(progstr);
                for (int j = 0; j < progtemp.length(); j++) {
                    JSONObject jsonObject = progtemp.getJSONObject(j);
                    // Every item starts with "truefalse" = "ii"; the adapter's use of these
                    // markers is not part of this class.
                    jsonObject.accumulate("truefalse","ii");
                }
                progArray.getJSONObject(i).put("prog", progtemp);
            }
            progAdapter = new ProgressAdapter(getApplicationContext(), progArray);
            progRecycler.setAdapter(progAdapter);
            progAdapter.setListener(new ProgressAdapter.ProgressItemClickListener() {
                @Override
                public void onItemClick(View itemView, int groupPosition, int itemPosition) {
                    //handle click event .
                    try {
                        // Every group is rewritten on each click: the clicked item of the clicked
                        // group gets "oo", and every other item in any group gets "iid", so
                        // exactly one item is marked selected.
                        for (int i = 0; i < progArray.length(); i++) {
                            String progstr = progArray.getJSONObject(i).getString("prog");
                            JSONArray progtemp = new JSONArray(progstr);
                            if (i == groupPosition) {
                                for (int j = 0; j < progtemp.length(); j++) {
                                    if (j == itemPosition) {
                                        progtemp.getJSONObject(itemPosition).put("truefalse", "oo");
                                        progArray.getJSONObject(i).put("prog", progtemp);
                                        // Selecting an item also sets progName and progId, which
                                        // submitProg requires and sends.
                                        progName = progtemp.getJSONObject(itemPosition).get("detail_prog").toString();
                                        progView.setText(progName);
                                        progId = progtemp.getJSONObject(itemPosition).get("id").toString();

                                        System.out.println(progtemp.getJSONObject(itemPosition).get("detail_prog").toString() + "我草");
                                    } else {
                                        progtemp.getJSONObject(j).put("truefalse", "iid");
                                        progArray.getJSONObject(i).put("prog", progtemp);
                                    }
                                }
                            } else {
                                for (int j = 0; j < progtemp.length(); j++) {
                                    progtemp.getJSONObject(j).put("truefalse", "iid");
                                    progArray.getJSONObject(i).put("prog", progtemp);
                                }
                            }


                        }
                        System.out.println(progArray + "啥");
                        // The adapter was built on the same progArray object, so refresh redraws
                        // it with the new markers.
                        progAdapter.refresh();
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // EasyPermissions is told first so it can call the annotated method, which starts Mapbd when
        // everything is granted; otherwise Mapbd is started from here, whatever was granted.
        if (requestCode==1 && !EasyPermissions.hasPermissions(this, permissions)) {
            openMap();
        }
    }
    /**
     * Request code 1 routes the map's reply to the address branch of onActivityResult.
     */
    private void openMap() {
        Intent locIntent = new Intent();
        locIntent.setClass(this, Mapbd.class);
        startActivityForResult(locIntent,1);
    }
    /**
     * Fetches the project groups with an empty parameter string; on failure the stack trace is
     * printed and progArray keeps its earlier value.
     */
    public void loadProgData() {
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progArray = HttpUtil.request(progUrl, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        loadThread.start();
    }
    /**
     * Edit mode only: loads the stored avatar from the file host using the person_pic extra, then
     * shows the stored life pictures by server name in a new grid.
     */
    public void showPersonPic() {
        RoundedCorners transformation = new RoundedCorners(10);
        Glide.with(this).load("https://files.example/pics/"+intent.getStringExtra("person_pic")).transform(new CenterCrop(), transformation).override(300, 300).into(personalImg);
        picPaths.addAll(selectedPics);
        setupPicGrid(1,picPaths);
    }
    public final void openLifePicPicker() {
        // Slots left out of nine, e.g. four pictures held gives a limit of 5; 9 applies when
        // uploadedPics is null.
        int max = 9;
        if (uploadedPics!=null) {
            max = 9-uploadedPics.size();
        }
        ImageSelector.preload(this);

        ImageSelector.ImageSelectorBuilder picker = ImageSelector.builder();

        // Life pictures come from the gallery only, several at a time, and return with request
        // code 2.
        picker.useCamera(false);

        picker.setSingle(false);

        picker.setMaxSelectCount(max);

        picker.setSelected(selectedList);

        picker.canPreview(true);
        picker.start(Prog.this, 2);
    }
    public void openHeadPicker() {
        ImageSelector.ImageSelectorBuilder picker = ImageSelector.builder();

        // The avatar may come from the camera, one image only, and returns with request code 3.
        picker.useCamera(true);

        picker.setSingle(true);

        picker.canPreview(true);

        picker.start(Prog.this, 3);
    }
    public String buildImageName() {
        // The timestamp has minute resolution, so two names made in the same minute differ only in
        // the random part.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_ddHH:mm");
        String timeStamp = sdf.format(new Date(System.currentTimeMillis()));
        // Math.random() is in [0,1), so (r*9+1)*1000 is in [1000,10000) and the cast gives 1000 to
        // 9999; e.g. r = 0.5 gives 5.5*1000 = 5500.
        int n = (int)((Math.random()*9+1)*1000);
        // The phone number and a slash are put before the timestamp; callers append ".jpg".
        return telphone+"/"+timeStamp+"_"+n;
    }
    public void showAlreadyAdded() {
        Toast.makeText(Prog.this, "已添加过该项目", Toast.LENGTH_LONG).show();
    }
    /**
     * Checks run in a fixed order and stop at the first failure with a toast: time length,
     * project, avatar, at least three pictures, address, self-introduction.
     */
    public void submitProg() {
        System.out.println("我的区域是"+area);
        timeLength = timeLengthEdit.getText().toString();
        if ("".equals(timeLengthEdit.getText().toString().trim())) {
            Toast.makeText(Prog.this, "请填写从业时长", Toast.LENGTH_LONG).show();
            return;
        }
        if (progName==null) {
            Toast.makeText(Prog.this, "请选择项目", Toast.LENGTH_LONG).show();
            return;
        }
        if (personPic==null) {
            Toast.makeText(Prog.this, "头像未上传", Toast.LENGTH_LONG).show();
            return;
        }
        if (uploadedPics.size()<3) {
            Toast.makeText(Prog.this, "至少3张图片", Toast.LENGTH_LONG).show();
            return;
        }
        // Joins names with commas and no trailing comma, e.g. [a, b, c] gives "a," then "a,b,"
        // then "a,b,c"; at least three names are guaranteed by the check above.
        for (int j = 0; j<uploadedPics.size();j++) {
            if (j==0) {
                lifePics = uploadedPics.get(j)+",";
            } else if (j!=0 && j==uploadedPics.size()-1) {
                lifePics += uploadedPics.get(j);
            } else {
                lifePics += uploadedPics.get(j)+",";
            }
        }

        // String.valueOf turns a missing coordinate into the text "null" rather than throwing.
        longitudeText = String.valueOf(longitude);
        latitudeText = String.valueOf(latitude);

        addressName = addressView.getText().toString();
        if ("".equals(addressView.getText().toString().trim())) {
            Toast.makeText(Prog.this, "请选择位置信息", Toast.LENGTH_LONG).show();
            return;
        }
        sayYourself = sayEdit.getText().toString();
        if ("".equals(sayEdit.getText().toString().trim())) {
            Toast.makeText(Prog.this, "介绍介绍自己，下单率更高", Toast.LENGTH_LONG).show();
            return;
        }
        updateLifePics();
        // A non-cancelable dialog with a loading indicator stays up while the request thread runs
        // and is joined.
        dialogBuilder = new AlertDialog.Builder(Prog.this);
        loadingView = getLayoutInflater().inflate(R.layout.loading, null , false);
        AVLoadingIndicatorView load = loadingView.findViewById(R.id.load);
        dialogBuilder.setView(loadingView);
        dialogBuilder.setCancelable(false);
        loadingDialog = dialogBuilder.create();
        loadingDialog.show();
        //没有记录id则新增，否则更新
        if (recordId==null) {
            Thread updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Form-encoded body; every value is URL-encoded as UTF-8 and openid is
                        // always sent empty.
                        String parameters = "prog_id=" + URLEncoder.encode(progId, "UTF-8") + "&address_name=" + URLEncoder.encode(addressName, "UTF-8") + "&prog_name=" + URLEncoder.encode(progName, "UTF-8") + "&time_length=" + URLEncoder.encode(timeLength, "UTF-8") + "&person_pic=" + URLEncoder.encode(personPic, "UTF-8") + "&life_pic=" + URLEncoder.encode(lifePics, "UTF-8")  + "&say_yourself=" + URLEncoder.encode(sayYourself, "UTF-8") + "&telphone=" + URLEncoder.encode(telphone, "UTF-8") + "&openid=" + URLEncoder.encode("", "UTF-8") + "&longitude="+ URLEncoder.encode(longitudeText, "UTF-8") + "&latitude="+ URLEncoder.encode(latitudeText, "UTF-8") + "&area="+ URLEncoder.encode(area, "UTF-8") + "&provcity="+ URLEncoder.encode(provCity, "UTF-8");
                        String dealurl = "https://api.example/app.php/admin/gj/add_prog/.php";
                        Endmoney request = new Endmoney(dealurl, parameters);
                        String responseBody = request.sendPost();
                        // The reply is compared with exact JSON string literals, quotes included;
                        // any other reply leaves submitResult at 0 and no message is shown.
                        if (responseBody.equals("\"yiyoudata\"")) {
                            submitResult = 2;
                        }
                        if (responseBody.equals("\"success\"")) {
                            submitResult = 1;
                        }
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Prog.this, "提交失败", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
            updateThread.start();
            try {
                // Waits on the UI thread for the post to finish so that submitResult can be read
                // directly after.
                updateThread.join();

                loadingDialog.dismiss();
                // Only the already-added body gives that message; a failed request has said so.
                if (submitResult==1) {
                    // On success this screen is closed and the record-management screen
                    // Myprogmanage is opened.
                    finish();
                    Toast.makeText(Prog.this, "提交成功，等待审核", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.setClass(Prog.this, Myprogmanage.class);
                    startActivity(intent);
                } else if (submitResult==2) {
                    showAlreadyAdded();
                }

            } catch (Exception e) {

            }
        } else {
            //update
            Thread updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String parameters = null;
                    try {
                        // Same body as the add request plus the record id.
                        parameters = "prog_id=" + URLEncoder.encode(progId, "UTF-8") + "&id=" + URLEncoder.encode(recordId, "UTF-8") + "&address_name=" + URLEncoder.encode(addressName, "UTF-8") + "&prog_name=" + URLEncoder.encode(progName, "UTF-8") + "&time_length=" + URLEncoder.encode(timeLength, "UTF-8") + "&person_pic=" + URLEncoder.encode(personPic, "UTF-8") + "&life_pic=" + URLEncoder.encode(lifePics, "UTF-8")  + "&say_yourself=" + URLEncoder.encode(sayYourself, "UTF-8") + "&telphone=" + URLEncoder.encode(telphone, "UTF-8") + "&openid=" + URLEncoder.encode("", "UTF-8") + "&longitude="+ URLEncoder.encode(longitudeText, "UTF-8") + "&latitude="+ URLEncoder.encode(latitudeText, "UTF-8") + "&area="+ URLEncoder.encode(area, "UTF-8") + "&provcity="+ URLEncoder.encode(provCity, "UTF-8");
                        String dealurl = "https://api.example/app.php/admin/gj/update_prog/.php";
                        Endmoney request = new Endmoney(dealurl, parameters);
                        String responseBody = request.sendPost();
                        Log.e(responseBody, responseBody);
                        // Any reply other than the exact success literal shows a failure toast on
                        // the UI thread.
                        if (responseBody.equals("\"success\"")) {
                            submitResult = 1;
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Prog.this, "提交失败", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Prog.this, "提交失败", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
            updateThread.start();
            try {
                // The update path closes the screen only once the server has saved it.
                updateThread.join();
                if (submitResult==1) {
                    finish();
                }
            } catch (Exception e) {

            }
        }
    }
    /**
     * Sends the current life-picture list to the update endpoint on a background thread; the reply
     * is only logged.
     */
    public void updateLifePics() {
        String picTemp = null;
        // With one name, nothing is sent; with none, nothing is sent either; only two or more
        // names reach the join and the request.
        if (uploadedPics.size()==1) {
            picTemp = uploadedPics.get(0);
            return;
        } else if (uploadedPics.size()==0) {
            return;
        }
        // Same comma join as submitProg, e.g. [x, y] gives "x,y".
        for (int j = 0; j<uploadedPics.size();j++) {
            if (j==0) {
                picTemp = uploadedPics.get(j)+",";
            } else if (j!=0 && j==uploadedPics.size()-1) {
                picTemp += uploadedPics.get(j);
            } else {
                picTemp += uploadedPics.get(j)+",";
            }
        }
        // Copied to a final local so the anonymous Runnable can capture it.
        final String picsJoined = picTemp;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String parameters = "id=" + URLEncoder.encode(recordId, "UTF-8") + "&life_pic=" + URLEncoder.encode(picsJoined, "UTF-8");
                    String dealurl = "https://api.example/app.php/admin/gj/update_prog/.php";
                    Endmoney request = new Endmoney(dealurl, parameters);
                    String responseBody = request.sendPost();
                    Log.e(responseBody, responseBody);
                    if (responseBody.equals("\"success\"")) {

                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }).start();
    }
    /**
     * True when either the GPS or the network location provider is enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gps || network) {
            return true;
        }
        return false;
    }
    public void setupPicGrid(int startAdapter,ArrayList<String> paths) {
        System.out.println(paths);
        // Three columns; each call adds one more spacing decoration to picRecycler, and picFlag
        // keeps this to a single call.
        GridLayoutManager gridLayoutManager  = new GridLayoutManager(this, 3);
//      设置item间距
        int itemSpacingLg =  getResources().getDimensionPixelSize(R.dimen.spacing);
        picRecycler.addItemDecoration(new GridSpacingDecoration(5));

        picRecycler.setLayoutManager(gridLayoutManager);
        // The adapter gets the caller's list (picPaths at both call sites) with an item size of
        // 300.
        picAdapter = new PicAdapter(paths, 300, getApplicationContext());
        picRecycler.setAdapter(picAdapter);
        try {
            picAdapter.setListener(new PicAdapter.PicClickListener() {
                @Override
                public void onClick(View itemView, int position) {
                    // Removing the same index from both lists keeps server names paired with
                    // displayed paths; the click position is used directly as that index.
                    uploadedPics.remove(position);
                    picPaths.remove(position);
                    picAdapter.setPaths(picPaths);
                }
            });
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
