/*
 * Shows the signed-in user's personal page as a fragment and keeps its status labels in step with
 * the server. onCreateView binds the views, reads the saved phone number into a URL-encoded query,
 * and wires each row to its screen. onResume builds the loading dialog and calls refreshUserState.
 * That method fetches the account record and sets the identity, deposit and annual-fee labels. The
 * version check leads to the update dialog, then startDownload and downloadApk, whose thread
 * reports progress through handler; handler then calls installApk, which finds the file through
 * apkFile using the downloadDir set during the download.
 */
package com.galbebex.myapplication;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;

import com.wang.avi.AVLoadingIndicatorView;

import app.account.AccountBinding;
import app.order.HttpUtil;
import app.order.PrefsStorage;
import app.order.VersionInfo;
import app.order.VersionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;

public class Myperson extends Fragment  {
    private View loadingView;
    /**
     * Set to 1 once the server reports identity state "2". After that, refreshUserState returns at
     * once on later resumes and the labels keep their last values.
     */
    private int certifiedFlag=0;
    private AlertDialog.Builder loadingBuilder = null;
    private AlertDialog loadingDialog = null;
    private  View rootView;
    private Button exitButton;
    private TextView authStatusText;
    private TextView depositStatusText;
    private TextView annualFeeStatusView;
    private LinearLayout accordSafeLayout;
    private LinearLayout identityLayout;
    private LinearLayout depositLayout;
    private LinearLayout progLayout;
    private LinearLayout annualFeeLayout;
    private String telphone;

   private VersionInfo versionInfo;
  /**
   * Holds the account record from the last balance request. refreshUserState reads only element 0
   * of it. Left unchanged if a request throws.
   */
  JSONArray userInfo;

    /**
     * Form-encoded query "gj_telphone=<encoded number>" sent with both the account and version
     * requests. It stays null if encoding fails.
     */
    private String telphoneQuery;


    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){

        rootView=inflater.inflate(R.layout.mypersonal,container,false);

                     TextView identityView=rootView.findViewById(R.id.iden);
                    TextView progView=rootView.findViewById(R.id.prog);
                    TextView payView=rootView.findViewById(R.id.pay);
           privacyPolicyView=rootView.findViewById(R.id.privacy_policy);
        serviceTelView=rootView.findViewById(R.id.service_telphone);
        aboutMeView=rootView.findViewById(R.id.aboutme);
        checkVersionView=rootView.findViewById(R.id.check_version);
         annualFeeStatusView=rootView.findViewById(R.id.nianfei_tab);
        accordSafeLayout=rootView.findViewById(R.id.accordsafe);
     identityLayout=rootView.findViewById(R.id.iden_);
          depositLayout=rootView.findViewById(R.id.dingjin);
            progLayout=rootView.findViewById(R.id.myprog);
            annualFeeLayout=rootView.findViewById(R.id.nianfei);
                      exitButton=rootView.findViewById(R.id.btn_exit);

                       // The login map is captured by the exit listener below, so unbind uses the
                       // number read here at creation time.
                       Map<String,String> loginParams= PrefsStorage.getLoginParams(getContext());
                          telphone=loginParams.get("telphone");

        try {
            telphoneQuery="gj_telphone="+ URLEncoder.encode(telphone, "UTF-8");
        } catch (Exception e) {
            System.out.println(e);
        }

         authStatusText=rootView.findViewById(R.id.tab);
         depositStatusText=rootView.findViewById(R.id.dingjin_tab);
                 exitButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         // Unbinds the account and clears the saved phone before finishing, so the
                         // Login screen that opens next starts without a stored number.
                         AccountBinding.unbind(getContext(),loginParams.get("telphone"),null);
                         PrefsStorage.saveTelephone(getContext(),null);
                         getActivity().finish();
                         Intent intent = new Intent();
                         intent.setClass(getContext(), Login.class);
                         startActivity(intent);

                     }
                 });

         accordSafeLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 Intent intent=new Intent();
                 intent.setClass(getContext(),Accordsafe.class);
                 startActivity(intent);
             }
         });

     identityLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             Intent intent=new Intent();
             intent.setClass(getContext(),Personinfo.class);
             startActivity(intent);
         }
     });
     progLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // An empty label means refreshUserState has never set a state, so project management
            // is blocked and the user is asked to verify their identity first.
            if(authStatusText.getText().equals("")){
                Toast.makeText(getContext(),
                        "请先进行身份认证", Toast.LENGTH_LONG).show();
                return;
            }
             Intent intent=new Intent();
             intent.setClass(getContext(),Myprogmanage.class);
             startActivity(intent);
         }
     });
     depositLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             Intent intent=new Intent();
             intent.setClass(getContext(),Pay.class);
             startActivity(intent);
         }
     });
annualFeeLayout.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        Intent intent=new Intent();
        intent.setClass(getContext(),Nianfeipay.class);
        startActivity(intent);

    }
});

           privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
        public void onClick(View view) {
            Intent intent =new Intent(getContext(), Scannews.class);
            intent.putExtra("url","https://assets.example/shifu/yinsi.html");
            startActivity(intent);

        }

    });


        serviceTelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(getContext(), Scannews.class);
                intent.putExtra("url","https://assets.example/shifu/kefu.html");
                startActivity(intent);

            }

        });


        aboutMeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(getContext(), Scannews.class);
                intent.putExtra("url","https://assets.example/shifu/aboutus.html");
                startActivity(intent);

            }

        });
        checkVersionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkVersion();

            }


        });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog is rebuilt on every resume so it belongs to the current context.
        // refreshUserState later hides it once the request returns.
        loadingBuilder = new AlertDialog.Builder(getContext());

        AVLoadingIndicatorView loadingIndicator = rootView.findViewById(R.id.load);

        loadingBuilder.setView(loadingView);
        loadingBuilder.setCancelable(false);
        loadingDialog = loadingBuilder.create();

        refreshUserState();
    }

    private Thread balanceThread;
    public void refreshUserState(){
        // Skips the network call once the identity has been recorded as certified, so a certified
        // user sees no further refresh.
        if(certifiedFlag>0){
            return;
        }

        System.out.println("chiger");
          // The request runs off the main thread. join() below then blocks the calling thread
          // until it finishes, so the labels are set only after userInfo has been filled.
          balanceThread = new Thread(new Runnable() {

              @Override
              public void run() {
                  try {
                      userInfo=HttpUtil.request("https://api.service.example/shifu.php/admin/gj/get_yu_e/.php",telphoneQuery);

                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
          });
          balanceThread.start();
          try {
              balanceThread.join();
              loadingDialog.hide();
              // State codes map to labels: "2" certified, "1" pending review, "0" not certified,
              // "3" rejected. Rows are disabled for "2" and "1" so they cannot be resubmitted.
              if(userInfo.getJSONObject (0).getString("state").equals("2")){

                      authStatusText.setText("已认证");
                      certifiedFlag=1;
                     identityLayout.setEnabled(false);
              }

              if(userInfo.getJSONObject (0).getString("state").equals("1")){
                  authStatusText.setText("等待审核");
                  identityLayout.setEnabled(false);
              }
              if(userInfo.getJSONObject (0).getString("state").equals("0")){
                  authStatusText.setText("未认证");
              }

              if(userInfo.getJSONObject (0).getString("state").equals("3")){
                  authStatusText.setText("认证未通过，请重新提交");
              }

              if(userInfo.getJSONObject (0).getString("dingjin_state").equals("1")){
                  depositStatusText.setText("定金已缴");
                  depositLayout.setEnabled(false);
              }

              if(userInfo.getJSONObject (0).getString("nianfei").equals("1")){
                  annualFeeLayout.setVisibility(View.GONE);
              }
              // Any missing key, a null userInfo, or a non-numeric "nianfei" throws here. The
              // catch below turns that into a server-error toast. For example, "nianfei" "365"
              // gets past parseInt, and because 365 > 20 the end date is shown and the row is
              // disabled.
              if(Integer.parseInt(userInfo.getJSONObject (0).getString("nianfei"))>20){
                  annualFeeStatusView.setText(userInfo.getJSONObject (0).getString("nianfei_end_dt")+"到期");
                  annualFeeLayout.setEnabled(false);
              }

          } catch (Exception e) {
              e.printStackTrace();
              Toast.makeText(getContext(),"服务器异常", Toast.LENGTH_SHORT).show();
          }

      }


    /**
     * Shared across instances because it is static. The version thread overwrites it, and
     * checkVersion reads it after join.
     */
    static JSONArray versionJson=new JSONArray();

    private Dialog updateDialog;
    private TextView serviceTelView;
    private TextView aboutMeView;
    private TextView checkVersionView;
    private ProgressBar progressBar;
    private TextView privacyPolicyView;
    /**
     * Percentage written by the download thread and read by handler when it receives message 1.
     */
    private int progress;
    private String downloadDir;
    /**
     * Checked on each pass of the download loop. A true value stops reading and leaves the partial
     * file in place.
     */
    private boolean cancelled;

    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 更新进度条
                    progressBar.setProgress(progress);
                    break;
                case 2:
                    updateDialog.dismiss();
                    // 安装文件
                    installApk();
                    break;
            }
        }
    };

    /**
     * Builds the update dialog from versionInfo, so checkVersion must set versionInfo first. With
     * state "1", the bottom button row is hidden and only the single update button is offered.
     * With any other state, the user can also dismiss the dialog.
     */
    private void showUpdateDialog(String stateString){
        updateDialog = new Dialog(getContext());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.version_update, null, false);
        TextView version = view.findViewById(R.id.version);
        TextView contento=view.findViewById(R.id.contento);
        TextView hengxian=view.findViewById(R.id.hengxian);
        LinearLayout dibu=view.findViewById(R.id.dibuanniu);
        Button button=view.findViewById(R.id.lefto);
        Button button2=view.findViewById(R.id.righto);
        Button button3=view.findViewById(R.id.gengxin);
        progressBar=view.findViewById(R.id.proBars);

        if(stateString.equals("1")){
            dibu.setVisibility(View.GONE);
            button3.setVisibility(View.VISIBLE);
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDownload();
                    progressBar.setVisibility(View.VISIBLE);
                    button3.setVisibility(View.GONE);
                    hengxian.setVisibility(View.GONE);
                    dibu.setVisibility(View.GONE);
                }
            });
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The description is rendered as HTML, and LinkMovementMethod below makes its links
            // clickable. API 24 and later need the mode flag.
            contento.setText(Html.fromHtml(versionInfo.getDescription(),Html.FROM_HTML_MODE_LEGACY));
        } else {
            contento.setText(Html.fromHtml(versionInfo.getDescription()));
        }
        contento.setMovementMethod(LinkMovementMethod.getInstance());
        version.setText("版本号："+versionInfo.getVersionName());
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


             button.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     updateDialog.dismiss();
                 }
             });
             button2.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     startDownload();
                     progressBar.setVisibility(View.VISIBLE);
                    hengxian.setVisibility(View.GONE);
                     dibu.setVisibility(View.GONE);
                 }
             });

        updateDialog.setContentView(view);
        updateDialog.setCancelable(false);

        //获取对话框所在的窗体
        Window dialogWindow = updateDialog.getWindow();
        //设置Dialog居中显示
        dialogWindow.setGravity(Gravity.CENTER);
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Sets the dialog to nine tenths of the screen width, dividing first in integers. For a
        // 1080-pixel screen that is 1080/10*9 = 972. For 1085 it is also 972, because 108.5
        // truncates to 108.
        lp.width = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()/10*9;;
        dialogWindow.setAttributes(lp);
        updateDialog.show();


    }

    /**
     * Fetches the version record on a worker thread and joins it before comparing. A result of -1
     * from compareVersion opens the update dialog with the record's "state". Any other result
     * shows an "already latest" toast. A failed request or missing field ends in the server-error
     * toast.
     */
    private void checkVersion() {
        Thread t =new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    versionJson=HttpUtil.request("https://api.service.example/shifu.php/user/index/getversion/.php",telphoneQuery);

                } catch (Exception e) {

                }
            }
        });
        t.start();
        try {
            t.join();

            System.out.println(versionJson);
        // The external storage root becomes the VersionInfo download path. startDownload deletes
        // the file at that path before fetching.
        versionInfo = new VersionInfo(versionJson.getJSONObject(0).getString("versionname"),versionJson.getJSONObject(0).getString("url"),versionJson.getJSONObject(0).getString("shuoming"),Environment.getExternalStorageDirectory()+"/");
                try {
                    int code = VersionUtil.compareVersion(VersionUtil.getAppVersion(getContext()), versionInfo.getVersionName());

                    if (code == -1) {
                        showUpdateDialog(versionJson.getJSONObject(0).getString("state"));
                    }else {
                        Toast.makeText(getContext(),"已经是最新版本", Toast.LENGTH_SHORT).show();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }catch (Exception e){
                Toast.makeText(getContext(),"服务器异常", Toast.LENGTH_SHORT).show();
           }
     }


    /**
     * Resolves the APK as "<versionName>.apk" inside downloadDir. It returns null when the
     * canonical path falls outside that directory, for example with a version name of "../x", and
     * also on an IOException. The download thread must have set downloadDir first.
     */
    private File apkFile() {
        File dir = new File(downloadDir);
        File file = new File(dir, versionInfo.getVersionName() + ".apk");
        try {
            String base = dir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(base)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * Does nothing if the file is missing.
     */
    private void installApk() {
        File file = apkFile();
        if (file == null || !file.exists()) {
            return;
        }
        try {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.addCategory("android.intent.category.DEFAULT");

                    // From API 24 on, the file is passed through FileProvider with a content URI
                    // and temporary read permission. The authority must match the provider
                    // declared as "<package>.fileprovider".
                    Uri outputUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(outputUri, "application/vnd.android.package-archive");
                    getContext().startActivity(install);
                    // On API 26 and later, if the app may not yet install packages, the
                    // unknown-sources settings page is opened after the installer intent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getContext().getPackageManager().canRequestPackageInstalls()) {
                        openUnknownSourcesSettings();
                    }

                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }


        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    private void openUnknownSourcesSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

private void startDownload() {
    File file1 = new File(versionInfo.getDownloadPath());
    if (file1.exists()) {
        file1.delete();
    }
    Toast.makeText(getContext(), "开始下载...", Toast.LENGTH_SHORT).show();
       downloadApk("https://api.service.example/shifu.php/home/index/downapp/.php");

}

    private void downloadApk(String url1)
    {

       new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                        // The directory name is the Documents path with "oil" appended directly,
                        // with no separator. mkdir creates only this last level.
                        downloadDir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+"oil";
                        File dirFile = new File(downloadDir);
                        if(!dirFile.exists()){
                            dirFile.mkdir();
                        }
                        URL url = new URL(url1);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.connect();
                        InputStream is = conn.getInputStream();

                        // The server-reported size is the denominator for progress. It can be -1
                        // when the length is unknown.
                        int length = conn.getContentLength();

                        File file = apkFile();
                        if (file == null) {
                            is.close();
                            return;
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        int count = 0;
                        byte[] buffer = new byte[1024];
                        while (!cancelled) {
                            int numread = is.read(buffer);
                            // read returns -1 at end of stream, and that -1 is added to count
                            // before the check below.
                            count += numread;

                            // 当前进度值
                            progress = (int) (((float) count / length) * 100);



                            // A new notification helper is built on every buffer read, and its
                            // notification receives the current percentage.
                            LoadingService loadingService = new LoadingService("https://assets.example/app/yugong.apk",versionInfo.getDownloadPath()+"oil",versionInfo.getVersionName()+ ".apk",getContext());
                            loadingService.showProgressNotification((long) 10, progress);


                            handler.sendEmptyMessage(1);
                            // At end of stream, message 2 triggers dismissal and installation on
                            // the handler's thread. The loop exits before writing, so the -1 count
                            // is never written.
                            if (numread < 0) {
                                // 下载完成
                                handler.sendEmptyMessage(2);
                                break;
                            }

                            fos.write(buffer, 0, numread);
                        }
                        // Both streams are closed here after the loop ends, whether by end of
                        // stream or by cancellation. An exception during the read skips these
                        // closes.
                        fos.close();
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

 }
