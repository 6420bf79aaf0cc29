/*
 * Shows and edits the signed-in user's profile. onCreate reads the account from shared
 * preferences, binds the views, wires the row dialogs and calls getUserInfo, which fills the
 * nickname, birthday, sex, height, weight and avatar. The dialogs and the date picker only change
 * on-screen text, and nothing is sent until the submit button calls updateUserinfo, which reads
 * that text back and posts it. Changing the avatar runs a chain of activity results (camera or
 * gallery, then crop, then setPicToView) that saves the cropped bitmap, signs an upload token on
 * the device and uploads the file. A successful upload stores the image URL in headUrl so that the
 * next submit includes it.
 */
package com.quaneno.watchapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;
import com.qiniu.api.auth.AuthException;
import com.qiniu.api.auth.digest.Mac;
import com.qiniu.api.rs.PutPolicy;
import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.HttpCilent.XHttpClient;
import com.quaneno.watchapp.HttpCilent.XHttpResponseHandler;
import com.quaneno.watchapp.Utils.widget.CircleImageView;
import com.quaneno.watchapp.Utils.widget.Dialog.CustomDialogH;
import com.quaneno.watchapp.Utils.widget.Dialog.CustomDialogS;
import com.quaneno.watchapp.Utils.widget.Dialog.CustomDialogW;
import com.quaneno.watchapp.Utils.widget.Dialog.CustomDialog_nickname;
import com.quaneno.watchapp.UtilsManager.FileUtils;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;
import com.quaneno.watchapp.UtilsManager.XToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OnLineActivity extends AppCompatActivity {

    Button back;
    CircleImageView headImageView;
    String user_account;
    TextView nickNametext; //昵称
    LinearLayout nickNametextlin; //昵称布局

    private LinearLayout record_weight;
    private LinearLayout record_height;
    private LinearLayout record_sex;
    private LinearLayout fixPsw;

    /**
     * Captured once when the activity is created and used only to seed the date picker, so the
     * picker opens on that day rather than on the birthday already shown.
     */
    final Calendar c = Calendar.getInstance();
    TextView birthday; //生日

    private TextView mSexTv, mHeightTv, mWeight;

    private TextView record_h;
    private TextView record_w;
    private TextView record_s;


    /**
     * Request codes that onActivityResult switches on; the crop code is reused as the result of
     * both the pick and the take paths.
     */
    private static final int REQUESTCODE_PICK = 0;        // 相册选图标记
    private static final int REQUESTCODE_TAKE = 1;        // 相机拍照标记
    private static final int REQUESTCODE_CUTTING = 2;    // 图片裁切标记
    Drawable drawable;
    /**
     * The camera writes its full-size photo to this name in the external storage root, and
     * onActivityResult rebuilds the same path to hand it to the cropper.
     */
    private static final String IMAGE_FILE_NAME = "avatarImage.jpg";
    String data1;
    private String urlpath;
    private ProgressDialog pd;
    /**
     * Stays empty until an avatar upload succeeds; updateUserinfo sends headimgurl only when it is
     * non-empty, so a failed or skipped upload leaves the stored avatar untouched.
     */
    String headUrl = "";
    String mImageCachePath;

    //七牛 仓库公用的数值：
    public static String AK = "YOUR_QINIU_ACCESS_KEY";
    public static String SK = "YOUR_QINIU_SECRET_KEY";
    /**
     * Bucket scope given to PutPolicy in creatTokenLocal; the signed token allows uploads into
     * this scope.
     */
    public static String SCOPE = "jcs-app";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me);
        // Read before any request is built, because both getUserInfo and updateUserinfo put this
        // account in the URL and in the md5 sign.
        user_account = SharedPreferenceUtil.getStringValue(OnLineActivity.this, SharedPreferenceUtil.USERNAME, "");
        initUserinfoView();
        // Must run after initUserinfoView: it sets listeners on record_weight, record_height,
        // record_sex and nickNametextlin, which are null until that method finds them.
        initDialogs();

        // Asynchronous; the views keep their layout text until the response arrives and overwrites
        // them.
        getUserInfo();

    }

    private void initUserinfoView() {
        LinearLayout backlin = (LinearLayout) findViewById(R.id.online_back);
        backlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        nickNametext = (TextView) findViewById(R.id.me_nickname);
        nickNametextlin = (LinearLayout) findViewById(R.id.me_username_linearlayout);

        record_sex = (LinearLayout) findViewById(R.id.record_sex);
        record_weight = (LinearLayout) findViewById(R.id.record_weight);
        record_height = (LinearLayout) findViewById(R.id.record_height);
        birthday = (TextView) findViewById(R.id.me_user_birthday);
        LinearLayout birlin = (LinearLayout) findViewById(R.id.me_birthday_linearlayout);
        birlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(OnLineActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1, and no parts are zero-padded: 5
                        // March 1990 becomes "1990-3-5", and that exact text is what
                        // updateUserinfo later submits.
                        birthday.setText(year + "-" + String.valueOf(monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        headImageView = (CircleImageView) findViewById(R.id.online_headimage);

        record_w = (TextView) findViewById(R.id.recorde_w);
        record_h = (TextView) findViewById(R.id.record_h);
        record_s = (TextView) findViewById(R.id.record_s);
        // mSexTv, mHeightTv and mWeight look up the same view ids as record_s, record_h and
        // record_w, so text written through one name by the dialogs or getUserInfo is what
        // updateUserinfo reads through the other.
        mSexTv = (TextView) findViewById(R.id.record_s);
        mHeightTv = (TextView) findViewById(R.id.record_h);
        mWeight = (TextView) findViewById(R.id.recorde_w);

        fixPsw = (LinearLayout) findViewById(R.id.me_change_psw_linearlay);
        fixPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(OnLineActivity.this, PasswordChangingActivity.class);
                startActivity(intent);
            }
        });
        //返回
        back = (Button) findViewById(R.id.me_top_bar_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnLineActivity.this.finish();

            }
        });

        //提交
        Button subBtn = (Button) findViewById(R.id.me_userinfo_submit);
        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserinfo();
            }
        });


        //编辑用户头像
        LinearLayout userPic = (LinearLayout) findViewById(R.id.me_user_linearlayout);
        userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editAvater();
            }
        });

    }


    /**
     * Offers two choices by list index: 0 starts the camera and 1 the gallery picker. Both come
     * back through onActivityResult and then go on to cropping.
     */
    private void editAvater() {
        new AlertDialog.Builder(this)
                .setTitle("编辑头像")
                .setItems(new String[]{"拍照上传", "本地上传"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // With EXTRA_OUTPUT the camera saves to this file instead of
                                // returning a thumbnail, which is why the REQUESTCODE_TAKE branch
                                // ignores the result intent and reads the file.
                                takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                                startActivityForResult(takeIntent, REQUESTCODE_TAKE);
                                break;
                            case 1:
                                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(pickIntent, REQUESTCODE_PICK);
                                break;
                            default:
                                break;
                        }

                    }

                }).setNegativeButton("取消", null).show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUESTCODE_PICK:// 直接从相册获取
                // A cancelled pick returns a null intent; the NullPointerException from
                // data.getData() is caught so that cancelling does nothing. resultCode is not
                // checked in this branch.
                try {
                    startPhotoZoom(data.getData());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case REQUESTCODE_TAKE:// 调用相机拍照
                File temp = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
                // Cropping starts only when the camera reports RESULT_OK, so a cancelled shot
                // leaves any older file on disk unused.
                if (resultCode == RESULT_OK) {
                    startPhotoZoom(Uri.fromFile(temp));
                }
                break;

            case REQUESTCODE_CUTTING:// 取得裁剪后的图片
                // A cancelled crop can return a null intent, which is skipped here before
                // setPicToView reads its extras.
                if (data != null) {
                    data1 = String.valueOf(data.getData());
                    setPicToView(data);
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Asks a crop activity for a square (aspect 1:1) cut scaled to 300 by 300. return-data true
     * makes the bitmap come back in the result extras under "data", which setPicToView reads.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }


    /**
     * Shows the cropped bitmap at once, then saves it to a file because the upload takes a file
     * path. The progress dialog opened here is dismissed only in the upload callback, so an upload
     * that never completes leaves it showing.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            drawable = new BitmapDrawable(null, photo);
            urlpath = FileUtils.saveFile(this, "temphead.jpg", photo);
            headImageView.setImageDrawable(drawable);

            pd = ProgressDialog.show(OnLineActivity.this, null, "正在上传图片，请稍后...");

            // creatTokenLocal returns null when signing throws, and that null is passed on to the
            // upload as is.
            String token = creatTokenLocal();
            //上传到七牛 七牛的SDK会处理底层代码
            uploadImageToQiniu(urlpath, token);
        }
    }

    //上传到七牛
    private void uploadImageToQiniu(String filePath, String token) {
        // The storage cloud is the stand-in at UrlConfig's host.
        Uri up = Uri.parse(UrlConfig.host);
        // Points the upload manager at the host and port parsed from UrlConfig.host, using that
        // one host for all four zone entries.
        UploadManager uploadManager = new UploadManager(new Configuration.Builder().upPort(up.getPort())
                .zone(new Zone(up.getHost(), up.getHost(), up.getHost(), up.getHost())).build());

        //指定文件名称上传，使用系统时间命名
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The key is the prefix followed by 14 digits of local time from year to second, so two
        // uploads in the same second get the same key.
        String key = "jcs_userPic_" + sdf.format(new Date());
        uploadManager.put(filePath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String resultKey, ResponseInfo info, JSONObject jsonObject) {
                Log.e("上传返回值", "" + resultKey);
                // Only status 200 counts as success. The image URL is UrlConfig.getImage followed
                // by the key the callback returns, and it is both displayed and kept in headUrl
                // for the next submit.
                if (info.statusCode == 200) {
                    headUrl = UrlConfig.getImage + resultKey;
                    //前缀 + 返回值即可访问该资源

                    ImageLoader.getInstance().displayImage(headUrl, headImageView);
                } else {
                    XToast.show("头像上传失败！");
                }
                // The callback can arrive after the user has left the screen, so the dismiss is
                // skipped once the activity is destroyed.
                if (!isDestroyed()) {
                    pd.dismiss();
                }

            }
        }, null);

    }

    //本地加签 Token
    private String creatTokenLocal() {
        //鉴权对象
        Mac mac = new Mac(AK, SK);
        //上传策略
        PutPolicy putPolicy = new PutPolicy(SCOPE);

        //上传返回对象
        putPolicy.returnBody = "{\"name\": $(fname),\"size\": \"$(fsize)\",\"w\": \"$(imageInfo.width)\",\"h\": \"$(imageInfo.height)\",\"key\":$(etag)}";
        // Signs the put policy on the device with a Mac built from AK and SK. The returnBody
        // template asks the storage service to reply with the file name, size, image width, image
        // height and etag. The method returns null if signing throws AuthException or
        // JSONException.
        try {
            String token = putPolicy.token(mac);
            return token;
        } catch (AuthException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取用户基本信息
     */
    public void getUserInfo() {


        // GET with the account appended to UrlConfig.getUserInfo and a sign of md5(account +
        // UrlConfig.sign); for account "abc" the signed text is "abc" followed by the sign
        // constant.
        XHttpClient.get(UrlConfig.getUserInfo + user_account + "&sign=" + UrlConfig.md5(user_account + UrlConfig.sign), new XHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                Log.e("responseBody", "" + responseBody);
                try {
                    JSONObject obj = new JSONObject(responseBody);
                    Log.e("obj", "" + obj);
                    // optInt returns 0 when errcode is absent, so a body without it is treated as
                    // success.
                    int errcode = obj.optInt("errcode");
                    Log.e("errcode", "" + errcode);
                    if (errcode == 0) {
                        // getJSONObject throws when user_info is missing; the catch below then
                        // leaves every view as it was.
                        JSONObject JSON = obj.getJSONObject("user_info");
                        Log.e("JSON", "" + JSON);
                        // A JSON null reaches these strings as the text "null", which is why the
                        // birthday and sex checks compare with "null", while an absent key gives
                        // "".
                        String birthdays = JSON.optString("birthday");

                        String nickname = JSON.optString("nickname");
                        String sex = JSON.optString("sex");
                        String weight = JSON.optString("weight");
                        String height = JSON.optString("height");
                        String headimgurl = JSON.optString("headimgurl");
                        nickNametext.setText(nickname);
                        birthday.setText(birthdays);
                        ImageLoader.getInstance().displayImage(headimgurl, headImageView);

                        // The raw value is set first and then replaced with the unfilled
                        // placeholder when the server sent null; updateUserinfo recognises that
                        // placeholder and omits the birthday.
                        if (birthdays.equals("null")) {
                            birthday.setText("未填写");
                        }

                        // Codes 0, 1 and 2 map to three labels. Any other non-null value leaves
                        // the sex text as it was.
                        if (!sex.equals("null")) {
                            if (sex.equals("0")) {
                                record_s.setText("女");
                            } else if (sex.equals("1")) {
                                record_s.setText("男");
                            } else if (sex.equals("2")) {
                                record_s.setText("其他");
                            }
                        } else {
                            record_s.setText("未填写");
                        }

                        // An empty weight or height keeps whatever text the layout already shows.
                        if (!weight.equals("")) {
                            record_w.setText(weight);
                        }
                        if (!height.equals("")) {
                            record_h.setText(height);
                        }

                    } else {
                        XToast.show("数据请求失败！");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /***********************************
     * 提交用户信息
     **************************************/
    private void updateUserinfo() {
        // Sends what is on screen, not what was fetched, so every field the user did not touch is
        // resent with its loaded value.
        String sex = mSexTv.getText().toString();
        String height = mHeightTv.getText().toString();
        String weight = mWeight.getText().toString();
        String nickname1 = nickNametext.getText().toString();
        String birthday1 = birthday.getText().toString();

        JSONObject JSON = new JSONObject();
        try {
            JSON.put("height", height);
            JSON.put("weight", weight);
            // Only the two labels set for codes 0 and 1 map back to numbers. The code-2 label or
            // the placeholder sends no sex key at all.
            if (sex.equals("女")) {
                JSON.put("sex", 0);
            } else if (sex.equals("男")) {
                JSON.put("sex", 1);
            }

            JSON.put("nickname", nickname1);
            // The placeholder text is not a date, so it is left out instead of being sent as the
            // birthday.
            if (!birthday1.equals("未填写")) {
                JSON.put("birthday", birthday1);
            }

            if (!(headUrl.isEmpty())) {
                JSON.put("headimgurl", headUrl);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The server expects the account and the profile fields nested under user_info, the same
        // shape getUserInfo reads.
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_account", user_account);
            obj.put("user_info", JSON);
            Log.e("obj", ">>>>" + obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike getUserInfo, the md5 sign is appended straight after the saveUserInfo prefix,
        // with no parameter name added here.
        XHttpClient.apiPost(UrlConfig.saveUserInfo + UrlConfig.md5(user_account + UrlConfig.sign), obj.toString(), new XHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                Log.e("responseBody", "responseBody-->>" + responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // errcode is read as a string here, and any value other than "0" shows the
                    // not-modified toast, whatever the server's reason.
                    String errcode = jsonObject.optString("errcode");
                    if (errcode.equals("0")) {
                        XToast.show("数据提交成功！");
                    } else {
                        XToast.show("你还没有修改哦！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the account on every resume, so a change made in another screen is used by the
        // next submit. The profile itself is not fetched again.
        user_account = SharedPreferenceUtil.getStringValue(OnLineActivity.this, SharedPreferenceUtil.USERNAME, "");
    }

    /**
     * Each row opens its own custom dialog whose selection callback writes the chosen text into
     * that row; the values reach the server only through the submit button.
     */
    public void initDialogs() {
        //weight
        record_weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDialogW customDialogW = new CustomDialogW(OnLineActivity.this, new CustomDialogW.ICustomDialogEventListener() {
                    @Override
                    public void customDialogEvent(String id) {
                        record_w.setText(id);
                    }
                }, new CustomDialogW.ICustomSaveEventListener() {
                    @Override
                    public void customSaveEvent(String id) {

                    }
                }, R.style.Dialog);
                customDialogW.show();
            }
        });


        //height
        record_height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CustomDialogH customDialogH = new CustomDialogH(OnLineActivity.this, new CustomDialogH.ICustomDialogEventListener() {
                    @Override
                    public void customDialogEvent(String id) {
                        record_h.setText(id);
                    }
                }, R.style.Dialog);
                customDialogH.show();
            }
        });

        //sex
        record_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CustomDialogS customDialogS = new CustomDialogS(OnLineActivity.this, new CustomDialogS.ICustomDialogEventListener() {
                    @Override
                    public void customDialogEvent(String id) {
                        record_s.setText(id);
                    }
                }, R.style.Dialog);
                customDialogS.show();
            }
        });

        //nickname
        nickNametextlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CustomDialog_nickname nicknameDialog = new CustomDialog_nickname(OnLineActivity.this, new CustomDialog_nickname.ICustomDialogEventListener() {
                    @Override
                    public void customDialogEvent(String id) {

                        nickNametext.setText(id);
                    }
                }, R.style.Dialog);
                nicknameDialog.show();

            }
        });
    }
}
