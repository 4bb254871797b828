// Stand-in for the Baidu map SDK: the map renderer is not rebuilt; this plain view stands where the map
// is drawn, a solid field with a dot where the device is.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    public final BaiduMap map = new BaiduMap(this);
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(222, 236, 210));
        paint.setColor(Color.rgb(30, 111, 217));
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws one fixed dot at the centre for any location data, where the SDK renders map
        // tiles, markers and the location icon.
        if (map.myLocationData != null) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 12, paint);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.listener = null;
    }
}
