/*
 * Lets a signed-in user edit their profile, with account, nickname, sex, height and weight shown
 * from intent extras. Sex, height and weight are changed through picker dialogs that only update
 * the matching labels. Nothing is sent until submit, which reads every field back from the views
 * and posts them as one signed JSON body. The avatar flow names a cache file after the login token
 * and asks the camera or gallery for an image. A background task then rewrites that file, shows it
 * and uploads it as a multipart post. A receiver active while the screen is in the foreground
 * closes it on a LOGIN_TIMEOUT broadcast, and every back control asks for confirmation first.
 */
package com.quaneno.watchapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.HttpCilent.XHttpClient;
import com.quaneno.watchapp.HttpCilent.XHttpResponseHandler;
import com.quaneno.watchapp.Utils.FileHelper;
import com.quaneno.watchapp.Utils.FileManager;
import com.quaneno.watchapp.Utils.ImageFactory;
import com.quaneno.watchapp.Utils.widget.Dialog.CustomDialogH;
import com.quaneno.watchapp.Utils.widget.Dialog.CustomDialogS;
import com.quaneno.watchapp.Utils.widget.Dialog.CustomDialogW;
import com.quaneno.watchapp.Utils.widget.ProgressDialogBar;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;
import com.quaneno.watchapp.UtilsManager.XToast;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEditActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The activity itself, used as the context for dialogs, preferences and image decoding.
     */
    private Context mContext = UserEditActivity.this;

    private TextView userName;
    private EditText nickName;
    private Button mcommit;
    private TextView mSexTv;
    private TextView mHeightTv;
    private TextView mWeight;
    String mYear = "";
    String mMonth = "";
    String mDay = "";
    private ImageView mAvaterImgiv;
    /**
     * Set to the server's imgPath after a successful avatar upload.
     */
    private String mAvatarPath = "";
    Button back;

    /**
     * Closes this screen when a LOGIN_TIMEOUT broadcast arrives; it hears broadcasts only between
     * onResume and onPause.
     */
    private final BroadcastReceiver loginTimeoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("LOGIN_TIMEOUT")) {   //LOGIN_TIMEOUT 登录超时
                UserEditActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit_layout);
        init();
    }
    private void init() {
        LinearLayout backlin = (LinearLayout) findViewById(R.id.back_lin);
        backlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unEdit();
            }
        });
        mAvaterImgiv = (ImageView) findViewById(R.id.edit_userinfo_avatar_cimg);
        mAvaterImgiv.setOnClickListener(this);

        userName = (TextView) findViewById(R.id.edit_userinfo_username);
        nickName = (EditText) findViewById(R.id.edit_userinfo_nickname);
        mSexTv = (TextView) findViewById(R.id.edit_userinfo_sex_tv);
        mHeightTv = (TextView) findViewById(R.id.edit_userinfo_height_tv);
        mWeight = (TextView) findViewById(R.id.edit_userinfo_weight);
        mcommit = (Button) findViewById(R.id.edit_userinfo_submit);
        mcommit.setOnClickListener(this);
        // The three row layouts, not their text views, take the clicks and are routed through the
        // shared onClick switch.
        findViewById(R.id.edit_userinfo_sex_ll).setOnClickListener(this);
        findViewById(R.id.edit_userinfo_height_ll).setOnClickListener(this);
        findViewById(R.id.edit_userinfo_weight_ll).setOnClickListener(this);
        back = (Button)findViewById(R.id.layout_title_left_img);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unEdit();
            }
        });
        //获取个人信息
        Intent intent = this.getIntent();
        // Account and nickname are always set from the extras, while sex, height and weight keep
        // their layout text unless the matching extra is present.
        userName.setText(intent.getStringExtra("user_account"));
        nickName.setText(intent.getStringExtra("nickname"));
        if (intent.getStringExtra("sex") != null) {
            mSexTv.setText(intent.getStringExtra("sex"));
        }
        if (intent.getStringExtra("height") != null) {
            mHeightTv.setText(intent.getStringExtra("height"));
        }
        if (intent.getStringExtra("weight") != null) {
            mWeight.setText(intent.getStringExtra("weight"));
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the matching edit action; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.layout_title_left_img: //表头 返回⬅️
                unEdit();
                break;
            case R.id.edit_userinfo_avatar_cimg://编辑头像
                editAvater();
                break;
            case R.id.edit_userinfo_sex_ll: //编辑性别
                editSex();
                break;
            case R.id.edit_userinfo_height_ll: //编辑身高
                editHeight();
                break;
            case R.id.edit_userinfo_weight_ll:
                editWeight();
                break;
            case R.id.edit_userinfo_submit:
                editUserinfo();
                break;
            default:
                break;
        }
    }

    /***************************************修改头像******************************************/
    private String mImageCachePath;// 图片在本地的缓存路径
    /**
     * The cache file is named after the stored login token plus .jpg under the image save
     * directory, so the camera writes to one fixed path per login; a token of abc gives the save
     * path followed by abc.jpg.
     */
    private void editAvater() {
        String token = SharedPreferenceUtil.getStringValue(mContext, "smartbox_login_token", "");
        String fileName = token + ".jpg";
        mImageCachePath = FileManager.getSaveImagePath() + fileName;
        new android.app.AlertDialog.Builder(this).setTitle("编辑头像").setItems(new String[]{"拍照上传", "本地上传"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:// 拍照
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri imageUri = Uri.fromFile(new File(mImageCachePath));
                        // EXTRA_OUTPUT makes the camera app store the full-size photo in the cache
                        // file instead of returning only a thumbnail.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, 103);
                        break;
                    case 1: // 获取本地照片
                        // ACTION_PICK on the external images table returns the chosen picture's
                        // content URI in the result intent.
                        Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent1, 301);
                        break;
                }
            }
        }).setNegativeButton("取消", null).show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes match those started in editAvater: 103 for the camera and 301 for the
        // gallery.
        if (requestCode == 103) {
            switch (resultCode) {
                default:
                    break;
            }
        } else if (requestCode == 301) {
            switch (resultCode) {
                default:
                    break;
            }
        }
    }
    /**
     * Loading dialog shared between the task's pre and post steps.
     */
    protected Dialog progressDialogBar;
    /**
     * Rewrites the cached avatar file off the main thread, then shows and uploads it.
     * doInBackground decodes the image with the true flag and writes its bytes back to the same
     * path. onPostExecute hides the loading dialog and calls refreshImageView.
     */
    class ImageFactoryTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogBar = ProgressDialogBar.createDialog(mContext);
            try {
                // Showing is skipped while the activity is finishing, and any exception from show
                // is swallowed so the task still runs.
                if (!progressDialogBar.isShowing() && !isFinishing()) {
                    progressDialogBar.show();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed only while the activity is alive; refreshImageView runs in
            // either case.
            if (progressDialogBar.isShowing() && !isFinishing()) {
                progressDialogBar.dismiss();
            }
            refreshImageView();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Uri imageUri = Uri.fromFile(new File(mImageCachePath));
            Bitmap bitmap = ImageFactory.getBitmapFormUri(mContext, imageUri, true);
            // The processed bytes replace the original file, so the later upload sends this
            // version.
            FileHelper.writeFile(mImageCachePath, ImageFactory.bitmapToBytes(bitmap));
            try {
                // The bitmap is freed once its bytes are written; exceptions here are ignored.
                bitmap.recycle();
            } catch (Exception e) {
            }
            return null;
        }
    }

    private void refreshImageView() {
        Uri imageUri = Uri.fromFile(new File(mImageCachePath));
        // The preview is decoded with the false flag, unlike the true flag used when rewriting the
        // file; the same file is then uploaded.
        mAvaterImgiv.setImageBitmap(ImageFactory.getBitmapFormUri(mContext, imageUri, false));
        setAvatarPost();
    }

    /**
     * Sends the login token and the cached file as a multipart form; if the file cannot be opened,
     * the exception is printed and the post goes out with the token alone.
     */
    private void setAvatarPost() {
        String token = SharedPreferenceUtil.getStringValue(mContext, "smartbox_login_token", "");
        RequestParams params = new RequestParams();
        params.put("token", token);
        File file = new File(mImageCachePath);

        try {
            params.put("image", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        XHttpClient.post(UrlConfig.host + "/zhihuiqichen/userinfo/setavatarpost", params, new XHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body is ignored without any message.
                if (responseBody != null) {
                    String data = new String(responseBody);
                    try {
                        JSONObject objData = new JSONObject(data);
                        int code = objData.optInt("code");
                        // Code 1 means success and stores the returned image path; 911 means the
                        // account is signed in elsewhere; any other code shows the server's msg
                        // text.
                        if (code == 1) {
                            XToast.show("上传头像成功");
                            mAvatarPath = objData.getString("imgPath");
                        } else if (code == 911) {
                            XToast.show("该账号已在其他地方登录，请重新登录（温馨提示：如非本人操作，请立即修改密码确保账号安全！）");
                            Intent intent = new Intent();
                            // The broadcast reaches every registered LOGIN_TIMEOUT receiver,
                            // including this screen's own. The token and login flag are then
                            // cleared before the login screen opens.
                            intent.setAction("LOGIN_TIMEOUT");
                            sendBroadcast(intent);
                            SharedPreferenceUtil.setStringValue(mContext, "smartbox_login_token", "");
                            SharedPreferenceUtil.setBooleanValue(mContext, "smartbox_is_login", false);
                            startActivity(new Intent(mContext, NewLoginActivity.class));
                            finish();
                        } else {
                            XToast.show(objData.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Shows the HTTP status code of the failed request.
                XToast.show("服务器请求失败，错误码" + statusCode);
            }
        });
    }

/****************************************提交修改*******************************************/
    private void editUserinfo() {
       // All values come from the views, so the picker choices and nickname edits made on this
       // screen are what get saved.
       String sex = mSexTv.getText().toString();
       String height = mHeightTv.getText().toString();
        String weight = mWeight.getText().toString();
        String nickname1 = nickName.getText().toString();
        // The account comes from stored preferences, not from the account extra shown on screen.
        String useraccount = SharedPreferenceUtil.getStringValue(this,SharedPreferenceUtil.USERNAME,"");
        JSONObject JSON1 = new JSONObject();
            try {
                JSON1.put("height", height);   //身高
                JSON1.put("weight", weight);   //体重
                // Sex is sent as 0 for 女 and 1 for 男; any other label text leaves the sex key out
                // of user_info.
                if (sex.equals("女")){
                    JSON1.put("sex", 0);         //性别
                }else if (sex.equals("男")){
                    JSON1.put("sex", 1);         //性别

                }
                JSON1.put("nickname", nickname1);   //昵称---
            } catch (JSONException e) {
                e.printStackTrace();
            }
        // The outer body wraps the profile object as {"user_account": ..., "user_info": {height,
        // weight, sex, nickname}}.
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_account", useraccount);
            obj.put("user_info", JSON1);
            Log.e("obj", ">>>>" + obj);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        //提交数据
        XHttpClient.apiPost(UrlConfig.saveUserInfo+UrlConfig.md5(useraccount+UrlConfig.sign), obj.toString(), new XHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                Log.e("responseBody", "responseBody-->>" + responseBody);
                try {
                    JSONObject obj = new JSONObject(responseBody);
                    String errcode = obj.optString("errcode");
                    // errcode is read as a string; anything but "0", including an absent key,
                    // shows the no-changes message.
                    if (errcode.equals("0")){
                        XToast.show("数据提交成功！");
                    }else {
                        XToast.show("你还没有写修改哦！");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }
    /**
     * Posts to the save endpoint with only the signed URL and no body, leaving the reply to the
     * base handler.
     */
    public void setUserInfo(){
        String user_account = SharedPreferenceUtil.getStringValue(this,SharedPreferenceUtil.USERNAME,"");
        XHttpClient.post(UrlConfig.saveUserInfo+UrlConfig.md5(user_account+UrlConfig.sign), new XHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
            }
        });
    }
    /*********************************编辑身高****************************************************/
    private void editHeight() {

        // The dialog hands back the chosen height as a string, which only updates the label until
        // submit sends it.
        CustomDialogH dialogH = new CustomDialogH(mContext, new CustomDialogH.ICustomDialogEventListener() {
            @Override
            public void customDialogEvent(String id) {
                mHeightTv.setText(id);
            }
        }, R.style.Dialog);
        dialogH.show();
    }
    /*********************************编辑性别*******************************************************/
    private void editSex() {

        // The returned sex text must be 女 or 男 for editUserinfo to include it in the request.
        CustomDialogS dialogS = new CustomDialogS(mContext, new CustomDialogS.ICustomDialogEventListener() {
            @Override
            public void customDialogEvent(String id) {
                mSexTv.setText(id);
            }
        }, R.style.Dialog);
        dialogS.show();
    }
    /*********************************编辑体重*******************************************************/
    private void editWeight() {

        // The weight dialog takes two listeners; only the selection listener acts, and the save
        // callback has an empty body.
        CustomDialogW dialogW = new CustomDialogW(mContext, new CustomDialogW.ICustomDialogEventListener() {
            @Override
            public void customDialogEvent(String id) {
                mWeight.setText(id);
            }
        }, new CustomDialogW.ICustomSaveEventListener() {
            @Override
            public void customSaveEvent(String id) {

            }
        }, R.style.Dialog);
        dialogW.show();
    }

    //此处是表头放弃编辑
    private void unEdit() {
        // Used by the header row, the title back button and the hardware back key; 放弃 closes the
        // screen, and 继续编辑 only closes the dialog and keeps the edits.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
        builder.setMessage("是否放弃编辑");
        builder.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("继续编辑", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show(); // 创建对话框并显示
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                unEdit();
                // consume back so the confirmation dialog decides whether to leave
                return true;
            default:
                break;
        }
        // Other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registration here is paired with unregistering in onPause, so the receiver is active
        // only while the screen is in the foreground.
        registerReceiver(loginTimeoutReceiver, makeLoginTimeoutIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(loginTimeoutReceiver);
    }

    /**
     * Filter for the single LOGIN_TIMEOUT action that the receiver checks and setAvatarPost
     * broadcasts.
     */
    private static IntentFilter makeLoginTimeoutIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("LOGIN_TIMEOUT");
        return intentFilter;
    }
}
