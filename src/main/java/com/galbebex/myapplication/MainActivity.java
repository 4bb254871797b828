/*
 * The screen after login. It registers itself with MyApplication and redirects to Login when no
 * phone is saved. Otherwise it shows one fragment at a time in main_content, switched by three tab
 * labels. showTab paints all three tabs the plain colour, marks the chosen one, and swaps the
 * fragment synchronously. Every tap builds a new fragment, so a tab keeps no state after another
 * tab is chosen.
 */
package com.galbebex.myapplication;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.order.OrderFragment;
import app.order.PrefsStorage;

/**
 * 主界面：接单、订单、我的 three tabs. A user with no saved phone is sent to Login.
 */
public class MainActivity extends AppCompatActivity {
    public TextView homeTab, orderTab, mineTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration happens before the login check, so it runs even when this screen
        // finishes straight away.
        MyApplication.setMainActivity(this);
        // finish and return come before setContentView, so on this path no tab views or fragments
        // are ever created.
        if (PrefsStorage.getLoginParams(this).get("telphone") == null) {
            startActivity(new Intent(this, Login.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        homeTab = findViewById(R.id.tab_home);
        orderTab = findViewById(R.id.tab_order);
        mineTab = findViewById(R.id.tab_mine);
        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(homeTab, new MyFragment("接单"));
            }
        });
        orderTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(orderTab, new OrderFragment());
            }
        });
        mineTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(mineTab, new Myperson());
            }
        });
        // The home tab is shown first on each creation of the activity.
        showTab(homeTab, new MyFragment("接单"));
    }

    public void showTab(TextView tab, Fragment fragment) {
        homeTab.setBackgroundColor(Color.parseColor("#F2F3F4"));
        orderTab.setBackgroundColor(Color.parseColor("#F2F3F4"));
        mineTab.setBackgroundColor(Color.parseColor("#F2F3F4"));
        tab.setBackgroundColor(Color.parseColor("#FFC800"));
        // commitNow applies the replace at once rather than queueing it, and replace removes the
        // previous fragment from the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commitNow();
    }
}
