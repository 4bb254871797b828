/*
 * Tests the place picker Mapbd and its return to Prog. mapAt opens the map and feeds it a GPS fix.
 * The screen then lists nearby places with their distances from the fix, lets one be chosen from
 * the list or from a typed search, and returns it as string extras when done or back is pressed.
 * Separate checks cover a location result with no places and unregistering when the screen is
 * destroyed.
 */
package com.galbebex.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTest {
    @Test
    public void fixListsNearbyPlacesAndDoneReturnsThePickedOne() {
        Mapbd map = mapAt(new Intent(), 39.903179, 116.397755);
        // Before any choice, the label shows the place nearest the fix.
        assertEquals("天安门广场", text(map, R.id.lanlon));
        RecyclerView places = list(map.getWindow().getDecorView(), R.id.recycler_view_poi);
        assertEquals(10, places.getAdapter().getItemCount());
        View nearest = places.getChildAt(0);
        assertEquals("天安门广场", text(nearest, R.id.name));
        // Distances are whole metres from the fix: the nearest place gives 0米 and the next 1665米.
        assertEquals("0米", text(nearest, R.id.distance));
        View next = places.getChildAt(1);
        assertEquals("王府井百货大楼", text(next, R.id.name));
        assertEquals("1665米", text(next, R.id.distance));
        next.findViewById(R.id.location_btn).performClick();
        layout();
        assertEquals("您已选：王府井百货大楼", text(map, R.id.lanlon));
        // The list is fetched again after the choice so that the rebound row is the one read.
        assertEquals(View.VISIBLE, list(map.getWindow().getDecorView(), R.id.recycler_view_poi).getChildAt(1).findViewById(R.id.selected_item).getVisibility());

        tap(map, R.id.done_btn);
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals("王府井百货大楼", result.getStringExtra("address"));
        // Coordinates come back as strings, not doubles.
        assertEquals("116.410833", result.getStringExtra("longitude"));
        assertEquals("39.914283", result.getStringExtra("latitude"));
        assertEquals("北京市", result.getStringExtra("province"));
        assertEquals("北京市", result.getStringExtra("city"));
        assertEquals("东城区", result.getStringExtra("district"));
    }

    @Test
    public void aFixWithoutPlacesStillSetsTheCityAndAClosedMapStopsListening() {
        Mapbd map = mapAt(new Intent(), 39.903179, 116.397755);
        BDLocation failed = new BDLocation();
        failed.city = "天津市";
        // The receiver is an inner class created on this map, so its result lands on this screen.
        map.new LocationReceiver().onReceiveLocation(failed);
        assertEquals("天津市", Mapbd.getCity(map));
        // A result with only a city changes the city but leaves the chosen label alone.
        assertEquals("天安门广场", text(map, R.id.lanlon));

        ActivityController<Mapbd> closed = Robolectric.buildActivity(Mapbd.class, new Intent()).setup();
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The screen's locationClient is registered with the LocationManager while the screen is
        // open, and destroy must remove it.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().contains(closed.get().locationClient));
        closed.destroy();
        assertFalse(shadowOf(manager).getLocationUpdateListeners().contains(closed.get().locationClient));
    }

    @Test
    public void typedNameIsSuggestedAndBackReturnsItsPoint() {
        Mapbd map = mapAt(new Intent(), 39.983425, 116.316223);
        tap(map, R.id.search_address);
        assertEquals(View.VISIBLE, map.findViewById(R.id.showme_).getVisibility());
        type(map, R.id.search_address_, "王府");
        RecyclerView suggestions = list(map.getWindow().getDecorView(), R.id.recycler_view_search);
        // Only one nearby place matches the typed text.
        assertEquals(1, suggestions.getAdapter().getItemCount());
        assertEquals("王府井百货大楼", text(suggestions.getChildAt(0), R.id.name));
        suggestions.getChildAt(0).performClick();
        layout();
        assertEquals("您已选：王府井百货大楼", text(map, R.id.lanlon));
        // Choosing a suggestion recentres the map on it and puts it at the head of the place
        // adapter.
        assertEquals(39.914283, map.baiduMap.getMapStatus().target.latitude, 1e-9);
        assertEquals("王府井百货大楼", Mapbd.getPoiAdapter().pois.get(0).name);

        tap(map, R.id.backstep);
        assertTrue(map.isFinishing());
        loggedInAs("13800000000");
        Prog prog = Robolectric.buildActivity(Prog.class).setup().get();
        // Back also finishes with a result, which Prog accepts under request code 1 and copies
        // into its fields.
        prog.onActivityResult(1, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("王府井百货大楼", text(prog, R.id.address_name));
        assertEquals("116.410833", prog.longitude);
        assertEquals("39.914283", prog.latitude);
        assertEquals("海淀区", prog.area);

        shadowOf(app()).grantPermissions(OrderActionTest.LOCATION);
        tap(prog, R.id.sel_location);
        // With location granted, sel_location starts Mapbd for a result.
        assertEquals(Mapbd.class.getName(), shadowOf(prog).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
