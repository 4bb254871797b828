/*
 * Lists Baidu map POIs with their name, address, coordinates and straight-line distance in meters
 * from a fixed origin, and marks at most one as selected. selected is a list of flags that runs
 * parallel to pois, built in the constructor with one false per POI. Tapping a row's location
 * button clears every flag, sets that row's flag, redraws all rows and reports the position to the
 * listener. distanceMeters computes the great-circle distance on a sphere of radius 6378.137 km.
 */
package app.order;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.galbebex.myapplication.R;

import java.util.ArrayList;
import java.util.List;

public class PoiAdapter extends RecyclerView.Adapter<PoiAdapter.PoiViewHolder> {
    public List<PoiInfo> pois;
    public PoiClickListener listener;
    /**
     * One flag per POI, in the same order; at most one is true, set by a location tap.
     */
    public List<Boolean> selected;
    /**
     * Origin coordinates that every row's distance is measured from; both must be non-null,
     * because they are unboxed during binding.
     */
    public Double originLongitude;
    public Double originLatitude;
    public static class PoiViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView address;
        public TextView distance;
        public TextView longitude;
        public TextView latitude;
        public ImageView selectedItem;
        public LinearLayout locationButton;
        public PoiViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            address = view.findViewById(R.id.address);
            distance = view.findViewById(R.id.distance);
            longitude = view.findViewById(R.id.longitude);
            latitude = view.findViewById(R.id.latitude);
            selectedItem = view.findViewById(R.id.selected_item);
            locationButton = view.findViewById(R.id.location_btn);
        }
    }
    /**
     * Takes a raw List whose elements must be PoiInfo, since binding reads them as such. selected
     * is sized only here, so pois must keep its length afterwards.
     */
    public PoiAdapter(List pois,Double originLongitude,Double originLatitude) {
        this.pois = pois;
        this.originLongitude = originLongitude;
        this.originLatitude = originLatitude;
        // 初始全部未选中
        selected  = new ArrayList<Boolean>();
        for(int i=0;i<pois.size();i++){
            selected.add(false);
        }
    }
    public interface PoiClickListener {
        void onClick(View v, int position);
    }

    @Override
    public PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.poilist, parent, false);
        return new PoiViewHolder(holderView);
    }

    @Override
    public void onBindViewHolder(PoiViewHolder holder, int position) {
        try {
            // 实现的逻辑是 所有都确认都不显示 只确认点击的显示
            // 只要 触发点选了地点 那么就更改这个数组 里面只能有一个true 其他都是false
            if(selected.get(position)){
                holder.selectedItem.setVisibility(View.VISIBLE);
                Log.e("确定点的是我","wo his jiushi buxinl ");
            }else {
                holder.selectedItem.setVisibility(View.GONE);
                Log.e("xinbuxin uyouni","wo his 真相就是这样 buxinl ");
            }
            holder.name.setText(pois.get(position).name);
            holder.address.setText(pois.get(position).address);
            holder.longitude.setText(String.valueOf(pois.get(position).location.longitude));
            holder.latitude.setText(String.valueOf(pois.get(position).location.latitude));
            // Distance from the POI to the origin, truncated toward zero to whole meters, so 123.9
            // shows as 123米.
            final Double distance = distanceMeters(pois.get(position).location.longitude,pois.get(position).location.latitude,
                    this.originLongitude.doubleValue(),this.originLatitude.doubleValue());
            holder.distance.setText(distance.intValue()+"米");
            holder.locationButton.setTag(position);
            holder.locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every flag is cleared before the tapped one is set, so at most one row shows
                    // the mark. notifyDataSetChanged then redraws all rows, which removes the old
                    // mark.
                    for(int i=0;i<selected.size();i++){
                        selected.set(i,false);
                    }
                    selected.set(position,true);
                    notifyDataSetChanged();
                    // The listener receives the tag, which holds the same position the flag was
                    // set for.
                    listener.onClick(v, (int) v.getTag());
                }
            });
        } catch (Exception e) {
            System.out.println("-----"+e);
            Log.d("error","错误了");
        }
    }
    public void setListener(PoiClickListener listener) {
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return pois.size();
    }


    /**
     * 根据两点间经纬度坐标（double值），计算两点间距离，单位为米
     */
    public static double distanceMeters(double lng1, double lat1, double lng2,
                                         double lat2){
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = toRadians(lng1) - toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378.137;// 取WGS84标准参考椭球中的地球长半径(单位:km)
        s=s*1000;
        return s;
    }
    /**
     * Degrees times π over 180, so 180 gives π, matching Math.toRadians.
     */
    public static  double toRadians(double angdeg){
        return Math.PI * angdeg / 180.0;
    }
}
