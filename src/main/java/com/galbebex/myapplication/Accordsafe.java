/*
 * Account-security screen that shows the logged-in user's stored phone number with its middle five
 * digits masked. Tapping a row opens the phone-change or password-change screen. The number comes
 * from PrefsStorage's login map under the "telphone" key, and the back arrow just finishes the
 * activity.
 */
package com.galbebex.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.order.PrefsStorage;

import java.util.Map;

public class Accordsafe extends AppCompatActivity {

    public LinearLayout changeTelLayout, changeSecretLayout;
    public ImageView backButton;
    public TextView telNumberText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accordsafe);

        changeTelLayout = findViewById(R.id.changetel);
        changeSecretLayout = findViewById(R.id.changsecret);
        backButton = findViewById(R.id.img_backstep);
        telNumberText = findViewById(R.id.telnumber);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }});

        final Map<String,String> map = PrefsStorage.getLoginParams(this);
        // 隐藏手机号中间五位
        StringBuffer sb = new StringBuffer(map.get("telphone").substring(0,3)+ map.get("telphone").substring(8,11));
        // Example: "13812345678" gives "138" + "678" = "138678", and inserting at index 3 yields
        // "138*****678". The stored number needs at least 11 characters for substring(8,11), and
        // any characters past the eleventh are not shown.
        sb.insert(3, "*****");
        telNumberText.setText(sb);

        changeTelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Accordsafe.this, Changetel.class);
                startActivity(intent);
            }
        });

        changeSecretLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Accordsafe.this, Changsecret.class);
                startActivity(intent);
            }
        });
    }
}
