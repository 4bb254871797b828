/*
 * Collects an ID number, name, gender and age for the stored phone number and posts them to the
 * backend, which the success toast says will be reviewed. onCreate reads the phone from
 * PrefsStorage's login params and wires the back, submit, checkbox and privacy-link views; the
 * checkbox drives the agreed flag that submit checks first. submit validates the fields, shows a
 * progress dialog, posts the form on a worker thread and joins it, then reads the submitted flag
 * the worker set to either finish with a success toast or show a server error.
 */
package com.galbebex.myapplication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.order.PrefsStorage;

import java.net.URLEncoder;
import java.util.Map;

public class Ident_info extends AppCompatActivity {
    public ProgressDialog progressDialog = null;
    public EditText idNumberInput;
    public EditText nameInput;
    public EditText ageInput;
    public CheckBox agreeCheckBox;
    public ImageView backButton;
    public Button submitButton;
    /**
     * 1 while the agreement checkbox is ticked, 0 otherwise; submit sends nothing while it is 0.
     */
    public  int agreed = 0;
    /**
     * Written by the worker thread in submit and read after join; it is set to 1 only on a success
     * reply and never reset.
     */
    public int submitted = 0;
    public EditText genderInput;
    /**
     * Taken from the stored login params under the key telphone and sent as the telphone form
     * field; it is not typed on this screen.
     */
    public String phone;
    public TextView privacyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ident_info);
        Map<String, ?> params = PrefsStorage.getLoginParams(Ident_info.this);
        phone = (String) params.get("telphone");
        //实例化
        idNumberInput = findViewById(R.id.iden_num);
        nameInput = findViewById(R.id.name);
        genderInput = findViewById(R.id.edt_agender);
        ageInput = findViewById(R.id.edt_age);
        agreeCheckBox = findViewById(R.id.check_btn);
        backButton = findViewById(R.id.img_backstep);
        submitButton = findViewById(R.id.submit);
        privacyText = findViewById(R.id.yinsi);
        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        //复选框的点击状态
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    agreed = 1;
                }else {
                    agreed = 0;
                }
            }
        });
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Ident_info.this,Scannews.class);
                intent.putExtra("url","https://static.example/shifu/yinsi.html");
                startActivity(intent);
            }
        });

    }

    /**
     * ProgressDialog.show takes the title before the message, so the first argument becomes the
     * title: showProgress("提示","正在加载......") shows 提示 as the title. The dialog is indeterminate
     * and not cancelable, and one that exists but is hidden is shown again with its old text.
     */
    public void showProgress(String message, String title) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, message,title,
                    true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(message);
            progressDialog.setMessage(title);
        }

        progressDialog.show();
    }

    /**
     * Does nothing when no dialog was created or it is already hidden.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 显示提交成功
     */
    public void showSubmitSuccess() {
        Toast.makeText(Ident_info.this,"提交成功，等待审核",Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * 提交
     */
    public void submit()  {
        if (agreed == 0){
            Toast.makeText(Ident_info.this, "请勾选同意隐私条款", Toast.LENGTH_SHORT).show();
            return;
        }
        final String idNumber = idNumberInput.getText().toString();
        final String name = nameInput.getText().toString();
        final String gender = genderInput.getText().toString();
        final String age = ageInput.getText().toString();
        //判断是否填写完整,为空还没写
        if ("".equals(idNumber.trim()) || "".equals(name.trim()) || "".equals(gender.trim()) || "".equals(age.trim())){
            Toast.makeText(Ident_info.this, "还有未填写的信息", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress("提示","正在加载......");
        // join below waits for this thread to end, so submitted is read only after the worker has
        // finished writing it.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Each value is URL-encoded as UTF-8 so an & or = inside a field cannot split
                    // the form.
                    String data="telphone=" + URLEncoder.encode(phone,"UTF-8") + "&identify_num=" +
                            URLEncoder.encode(idNumber,"UTF-8") + "&gongjiang_name=" +
                            URLEncoder.encode(name,"UTF-8") + "&gender=" +
                            URLEncoder.encode(gender,"UTF-8") + "&age=" +
                            URLEncoder.encode(age,"UTF-8");
                    String url = "https://www.backend.example/shifu.php/admin/gj/update_ident_info/.php";
                    Endmoney endmoney = new Endmoney(url,data);
                    String result = endmoney.sendPost();
                    // The reply is compared with its double quotes included; any other body leaves
                    // submitted at 0 and leads to the server-error toast.
                    if(result.equals("\"success\"")) {
                        submitted = 1;
                    }
                }catch (Exception e) {
                    // Any failure, including a non-success reply, leaves submitted unchanged, so
                    // the dialog closes with the server error.
                    System.out.println(e);
                }
            }
        });
        thread.start();
        try {
            thread.join();
            if (submitted == 1){
                dismissProgress();
                showSubmitSuccess();
            } else {
                dismissProgress();
                Toast.makeText(Ident_info.this,"服务器异常",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e) {
        }
    }

}
