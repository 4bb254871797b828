/*
 * Lets the user pick a place on a Baidu map and hands it back to the caller as the activity
 * result. A location client centers the map on the first fix and stores the current province,
 * city, district and nearest POI name. Dragging the map keeps a marker at the center, and when a
 * drag ends the center is reverse-geocoded into a clickable POI list. Typing in the search field
 * requests suggestions for the current city, and picking one recenters the map. A POI or
 * suggestion click writes latitude, longitude and address, and the back and done buttons copy
 * these into the result intent.
 */
package com.galbebex.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import app.order.PoiAdapter;
import app.order.PoiAdapter2;

import java.util.List;

public class Mapbd extends Activity {
    /**
     * Each Mapbd holds its own map and location client, so onDestroy and the location callback act
     * on that instance.
     */
    public MapView mapView;
    public BaiduMap baiduMap;
    public LocationClient locationClient;
    // 数据定义
    public String address;
    /**
     * locationLatitude and locationLongitude hold only the last device fix and feed the cancel
     * button. latitude and longitude hold the chosen point: each fix sets them, POI and suggestion
     * clicks change them, and they go back to the caller. All four are 0.0 until the first fix.
     */
    public double locationLatitude,locationLongitude,latitude,longitude;
    public String province,city,district;
    /**
     * The first fix clears this flag, so the map recenters on the device only once and later fixes
     * leave the camera where the user put it.
     */
    public boolean firstLocation =true;
    public TextView backButton,doneButton,cancelButton,
    lanlonText,searchAddressText;
    public SuggestionSearch suggestionSearch;
    public LinearLayoutManager poiLayoutManager;
    public RecyclerView poiRecyclerView,suggestRecyclerView;
    /**
     * Both adapters are static, so they are shared by every Mapbd instance and hold whatever the
     * last result callback built.
     */
    public static PoiAdapter poiAdapter;
    public static PoiAdapter2 suggestionAdapter;
    public EditText searchEditText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized and set to BD09LL before setContentView inflates the MapView. The
        // location option below asks for the same bd09ll type, so fixes and map points use one
        // coordinate system.
        SDKInitializer.initialize(this.getApplicationContext());
        SDKInitializer.setCoordType(CoordType.BD09LL);
        SDKInitializer.setHttpsEnable(true);
        setContentView(R.layout.mapbd);

        mapView = findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        // Lets the map draw the MyLocationData that LocationReceiver sets on each fix.
        baiduMap.setMyLocationEnabled(true);
        suggestionSearch = SuggestionSearch.newInstance();
        lanlonText=findViewById(R.id.lanlon);
        searchAddressText=findViewById(R.id.search_address);
        cancelButton=findViewById(R.id.cancel_btn);
        backButton =findViewById(R.id.backstep);
        doneButton =findViewById(R.id.done_btn);

        //返回按钮
        backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                //返回结果
                Intent addressIntent = new Intent();
                // The back and done buttons return the same extras. Coordinates are sent as
                // strings, e.g. 39.915 becomes "39.915", and they are "0.0" before any fix or
                // pick. Address, province, city and district are null until a fix or pick sets
                // them.
                addressIntent.putExtra("address", getAddress(Mapbd.this));
                addressIntent.putExtra("longitude", String.valueOf(longitude));
                addressIntent.putExtra("latitude", String.valueOf(latitude));
                addressIntent.putExtra("province", getProvince(Mapbd.this));
                addressIntent.putExtra("city", getCity(Mapbd.this));
                addressIntent.putExtra("district", getDistrict(Mapbd.this));
                //保存所有地图操作的信息
                setResult(RESULT_OK, addressIntent);
                finish();//关闭当前地图活动
            }

        });

        //在地图外输入时完成按钮
        doneButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                //返回结果
                Intent addressIntent = new Intent();
                // Same extras as the back button; both paths end the activity with RESULT_OK.
                addressIntent.putExtra("address", getAddress(Mapbd.this));
                addressIntent.putExtra("longitude", String.valueOf(longitude));
                addressIntent.putExtra("latitude",String.valueOf(latitude));
                addressIntent.putExtra("province", getProvince(Mapbd.this));
                addressIntent.putExtra("city", getCity(Mapbd.this));
                addressIntent.putExtra("district", getDistrict(Mapbd.this));
                //保存所有地图操作的信息
                setResult(RESULT_OK, addressIntent);
                finish();//关闭当前地图活动
            }

        });
        // 创建LayoutManager对象，这里使用垂直方向的线性布局
        suggestRecyclerView = findViewById(R.id.recycler_view_search);
        LinearLayoutManager llManager = new LinearLayoutManager(this);//创建默认的线性LayoutManager
        suggestRecyclerView.setLayoutManager(llManager);

        // 找到EditText控件
        searchEditText = findViewById(R.id.search_address_);
        // 设置EditText的文本改变监听器
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 在文本即将改变之前调用的方法
                // 这里可以不需要实现任何逻辑
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 在文本改变时调用的方法
                // start: 开始改变的位置；before: 被替换的字符数量；count: 新增的字符数量
                // 如果 start = 0，before = 1，count = 0，则说明删除了一个字符
                if (start == 0 && before == 1 && count == 0) {
                    return; // 忽略对这个字符的改变
                }
                // 按当前城市和输入内容请求搜索建议
                searchSuggestion(getCity(Mapbd.this),s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 在文本已经改变之后调用的方法
                // 这里可以不需要实现任何逻辑
            }
        });
        //转到输入界面
        searchAddressText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // 切换到第一个布局文件并隐藏第二个布局文件
                findViewById(R.id.showme).setVisibility(View.GONE);
                findViewById(R.id.showme_).setVisibility(View.VISIBLE);
            }

        });

        //取消按钮：回到定位到的当前位置并切回地图界面
        cancelButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                //移动到定位到的当前位置
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(locationLatitude,locationLongitude),17f);
                baiduMap.animateMapStatus(mapStatusUpdate);
                // 切换到第一个布局文件并隐藏第二个布局文件
                findViewById(R.id.showme).setVisibility(View.VISIBLE);
                findViewById(R.id.showme_).setVisibility(View.GONE);
            }

        });
        //定位到当前位置
        locationClient = new LocationClient(this);
        // 定位参数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        //是否需要地址信息
        option.setIsNeedAddress(true);
        //是否需要地址描述
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        locationClient.setLocOption(option);
        System.out.println("eeeee");
        // 注册定位监听器并开启定位
        locationClient.registerLocationListener(new LocationReceiver());
        locationClient.start();
        //增加居中位图标志
        LatLng ll = new LatLng(latitude,longitude);
        MarkerOptions options = new MarkerOptions()
                .position(ll)//设置位置
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_geo))//设置图标样式
                .zIndex(9) // 设置marker所在层级
                .draggable(true); // 设置手势拖拽;
        // The listener below captures this marker and moves it to the map center on every status
        // change, which keeps it pinned in the middle while the user drags.
        Marker marker = (Marker) (baiduMap.addOverlay(options));
        // 创建地图状态更新对象
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(ll,17f);
        baiduMap.animateMapStatus(mapStatusUpdate);


        // 创建LayoutManager对象并设置布局管理器
        poiLayoutManager = new LinearLayoutManager(this);
        // 监听地图状态变化
        // 在 Activity 或 Fragment 中设置地图状态发生变化时的监听
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {}
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                // 更新地图标记的位置
                marker.setPosition(mapStatus.target);
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // 地图状态变化后的逻辑
                // 更新地图标记的位置
                marker.setPosition(mapStatus.target);
                // 将经纬度转换为地址信息
                GeoCoder geoCoder;
                // A new GeoCoder is created for each finished move, and its own result callback
                // destroys it once the list is built.
                geoCoder = GeoCoder.newInstance();
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
                // 设置地址信息回调监听器
                geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                        System.out.println("onGetGeoCodeResult："+geoCodeResult.getLocation());
                    }

                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                        // 获取地址信息
                        String address = reverseGeoCodeResult.getAddress();
                        // 提取POI信息
                        List<PoiInfo> poiList = reverseGeoCodeResult.getPoiList();
                        // 在这里处理获取到的地址信息
                        if (!TextUtils.isEmpty(address)) {
                            // 获取成功，处理地址信息
                            try {
                                // 创建Adapter并传入数据
                                poiRecyclerView = findViewById(R.id.recycler_view_poi);
                                poiRecyclerView.setLayoutManager(poiLayoutManager);
                                // The adapter receives the geocoded map center, not the device
                                // fix, together with the POI list.
                                poiAdapter = new PoiAdapter(poiList, reverseGeoCodeResult.getLocation().longitude, reverseGeoCodeResult.getLocation().latitude);
                                // 设置RecyclerView的适配器
                                poiRecyclerView.setAdapter(poiAdapter);
                                poiAdapter.setListener(new PoiAdapter.PoiClickListener() {
                                    @Override
                                    public void onClick(View view, int position) {
                                        TextView poiNameTextView =view.findViewById(R.id.name);
                                        TextView longitudeTextView =view.findViewById(R.id.longitude);
                                        TextView latitudeTextView =view.findViewById(R.id.latitude);
                                        // This click runs later, outside the surrounding try. The
                                        // cast and Double.parseDouble therefore need each item
                                        // view to hold its coordinate as a String of a decimal
                                        // number, e.g. "116.404".
                                        longitude = Double.parseDouble((String) longitudeTextView.getText());
                                        latitude = Double.parseDouble((String) latitudeTextView.getText());
                                        // The pick replaces latitude, longitude and address. The
                                        // next location fix overwrites the coordinates again, and
                                        // also the address if that fix carries POIs.
                                        setAddress(Mapbd.this, poiNameTextView.getText().toString());
                                        lanlonText.setText("您已选："+getAddress(Mapbd.this));
                                    }
                                });
                            }catch (Exception e){System.out.println(e);}
                        } else {
                            // 获取失败，进行错误处理
                            System.out.println("获取地址失败，请重新获取");
                        }
                        geoCoder.destroy();
                    }
                });
                // 请求反向地理编码，获取地址信息
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
            }
        });

    }

    @Override
    public void onDestroy() {
        // The MapView lifecycle calls are forwarded so the map pauses, resumes and frees its
        // resources along with the activity; location and suggestions stop with it.
        locationClient.stop();
        suggestionSearch.destroy();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
    // 定义建议搜索监听器
    public OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult res) {
            try {res.getAllSuggestions();}catch (Exception e){System.out.println(e);}
            try{List<SuggestionResult.SuggestionInfo> suggestions = res.getAllSuggestions();
                // When there are no suggestions, the current list keeps showing.
                if (suggestions == null) {
                    return;
                }
                try{suggestionAdapter = new PoiAdapter2(suggestions);
                    suggestRecyclerView.setAdapter(getSuggestionAdapter());
                    suggestionAdapter.setListener(new PoiAdapter2.PoiItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            TextView poiNameTextView =view.findViewById(R.id.name);
                            suggestRecyclerView.findContainingItemView(view);
                            TextView longitudeTextView =view.findViewById(R.id.longitude);
                            TextView latitudeTextView =view.findViewById(R.id.latitude);
                            longitude = Double.parseDouble((String) longitudeTextView.getText());
                            latitude = Double.parseDouble((String) latitudeTextView.getText());
                            LatLng ll = new LatLng(latitude,longitude);
                            try {
                                // Moving the camera also fires the map-status listener from
                                // onCreate. When the animation ends, the picked point is
                                // reverse-geocoded and the POI list is rebuilt around it.
                                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(ll,17f);
                                baiduMap.animateMapStatus(mapStatusUpdate);

                            }catch (Exception e){System.out.println(e);}
                            // The suggestion's name becomes the address that is returned to the
                            // caller.
                            setAddress(Mapbd.this, poiNameTextView.getText().toString());
                            lanlonText.setText("您已选："+getAddress(Mapbd.this));
                        }
                    });
                }catch (Exception e){System.out.println(e);}

            }catch (Exception e){System.out.println(e);}
        }
    };
    // 在需要搜索的地方调用以下方法开始搜索建议
    public void searchSuggestion(String city,String keyword) {
        try {
            // 设置建议搜索监听器
            suggestionSearch.setOnGetSuggestionResultListener(listener);
            // 构造建议搜索请求
            SuggestionSearchOption option = new SuggestionSearchOption()
                    .city(city) // 设置城市
                    .keyword(keyword); // 设置搜索关键字

            // 执行搜索
            suggestionSearch.requestSuggestion(option);
        }catch (Exception e){
            System.out.println(e);
        }

    }
    // 兴趣点搜索监听器
    public Mapbd() {
        new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A null result and RESULT_NOT_FOUND both show the not-found toast. Any error
                // other than NO_ERROR shows nothing.
                if(poiResult ==null || poiResult.error ==SearchResult.ERRORNO.RESULT_NOT_FOUND){
                    Toast.makeText(Mapbd.this,"未找到结果",Toast.LENGTH_LONG).show();
                    return;
                }
                if(poiResult.error == SearchResult.ERRORNO.NO_ERROR){
                    int totalPoiNum = poiResult.getTotalPageNum();
                    List<PoiInfo> poiInfoList = poiResult.getAllPoi();
                    System.out.println(poiInfoList.get(0));
                    // The toast shows getTotalPoiNum as the POI count and the getTotalPageNum
                    // value as the page count.
                    Toast.makeText(Mapbd.this,"总共查到"+poiResult.getTotalPoiNum() +"个兴趣点, 分为"
                            +totalPoiNum+"页",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
                Log.e("我是大概啊"," 好的");
                System.out.println(poiDetailSearchResult.getPoiDetailInfoList().get(0));
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        };
    }
    /**
     * An inner, non-static class, so each fix updates the fields of the Mapbd that registered it.
     */
    public class LocationReceiver extends BDAbstractLocationListener
    {

        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // A null fix or a missing map view ends the callback with nothing stored.
            if (location == null || mapView == null)
            {
                return;
            }
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            // Only the first fix moves the camera, and newLatLng keeps the current zoom level.
            if (isFirstLocation(Mapbd.this))
            {
                setFirstLocation(Mapbd.this, false);
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ll);
                baiduMap.animateMapStatus(update);
            }
            // Every fix writes the device position into the chosen point as well as into the
            // location pair, which replaces any earlier pick.
            latitude=location.getLatitude();
            longitude=location.getLongitude();
            locationLatitude=location.getLatitude();
            locationLongitude=location.getLongitude();
            location.getRadius();
            System.out.println(latitude+"/"+longitude);
            // setIsNeedLocationPoiList(true) asks for POIs, but a failed fix carries none; then the
            // address stays as it was.
            if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
                // The first POI's name becomes the address and the on-screen label.
                Poi poi=location.getPoiList().get(0);
                // 解析POI信息
                String name = poi.getName(); // 获取POI名称
                String type = poi.getTags(); // 获取POI类型
                String address  = poi.getAddr(); // 获取POI详细地址
                Log.e("POI名称", name);
                setAddress(Mapbd.this, name);
                lanlonText.setText(getAddress(Mapbd.this));
                Log.e("POI类型", type);
                Log.e("POI地址", address);
            }
            // Feeds the location layer enabled in onCreate. The fix radius in meters becomes the
            // accuracy circle, and the direction runs clockwise from 0 to 360.
            MyLocationData data = new MyLocationData.Builder()
                    // 此处设置定位数据的精度信息，单位是米
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            // 设置定位数据
            baiduMap.setMyLocationData(data);
            // These are stored on every fix. The city later sets the scope of suggestion searches,
            // and all three values go into the result intent.
            setProvince(Mapbd.this, location.getProvince());
            setCity(Mapbd.this, location.getCity());
            setDistrict(Mapbd.this, location.getDistrict());
            Log.e("当前城市", String.valueOf(location.getCity()));// 当前城市
            Log.e("当前省份", String.valueOf(getProvince(Mapbd.this)));
        }


    }


    /**
     * These static helpers read and write the fields of the instance passed in. Each setter
     * returns the value it was given.
     */
    public static String getAddress(Mapbd mapbd) {
        return mapbd.address;
    }

    public static String getProvince(Mapbd mapbd) {
        return mapbd.province;
    }

    public static boolean isFirstLocation(Mapbd mapbd) {
        return mapbd.firstLocation;
    }

    public static String getCity(Mapbd mapbd) {
        return mapbd.city;
    }

    public static String getDistrict(Mapbd mapbd) {
        return mapbd.district;
    }

    public static RecyclerView getPoiRecyclerView(Mapbd mapbd){
        return mapbd.poiRecyclerView;
    }

    public static LinearLayoutManager getPoiLayoutManager(Mapbd mapbd){
        return mapbd.poiLayoutManager;
    }

    public static TextView getLanlonText(Mapbd mapbd){
        return mapbd.lanlonText;
    }

    public static RecyclerView getSuggestRecyclerView(Mapbd mapbd){
        return mapbd.suggestRecyclerView;
    }

    public static String setAddress(Mapbd mapbd,String address) {
        mapbd.address=address;
        return address;
    }

    public static String setProvince(Mapbd mapbd,String province) {
        mapbd.province=province;
        return province;
    }

    public static String setCity(Mapbd mapbd,String city) {
        mapbd.city=city;
        return city;
    }

    public static String setDistrict(Mapbd mapbd,String district) {
        mapbd.district=district;
        return district;
    }

    public static boolean setFirstLocation(Mapbd mapbd, boolean firstLocation) {
        mapbd.firstLocation=firstLocation;
        return firstLocation;
    }

    /**
     * The adapter accessors take no instance because the adapters are static fields.
     */
    public static PoiAdapter2 getSuggestionAdapter(){
        return suggestionAdapter;
    }

    public static RecyclerView setPoiRecyclerView(Mapbd mapbd, RecyclerView poiRecyclerView) {
        mapbd.poiRecyclerView=poiRecyclerView;
        return poiRecyclerView;
    }

    public static PoiAdapter getPoiAdapter(){
        return poiAdapter;
    }

    public static PoiAdapter setPoiAdapter(PoiAdapter adapter){
        poiAdapter = adapter;
        return poiAdapter;
    }

    public static PoiAdapter2 setSuggestionAdapter(PoiAdapter2 adapter){
        suggestionAdapter = adapter;
        return suggestionAdapter;
    }
}
