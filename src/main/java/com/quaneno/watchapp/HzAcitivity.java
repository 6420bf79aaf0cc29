/*
 * Shows a badge wall with four rows of twelve check boxes: drinking, weighing, walking and
 * distance. onCreate finds the views and requests goal records from a fixed start time until now.
 * If a user name is stored, it also requests the user's height, and on success requests the step
 * records. Goal records fill three maps keyed by date and one map from index to date. A handler
 * message then joins each kind in index order and lights badges by the longest run of non-zero
 * characters. Step counts are summed, turned into a distance with the height, and compared against
 * distanceValue to light the distance row.
 */
package com.quaneno.watchapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.HttpCilent.XHttpClient;
import com.quaneno.watchapp.HttpCilent.XHttpResponseHandler;
import com.quaneno.watchapp.UtilsManager.DateUtils;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 徽章墙
 *
 */
public class HzAcitivity extends AppCompatActivity {

    private CheckBox[] btn_drink = new CheckBox[12];     /*喝水*/
    private CheckBox[] btn_weight = new CheckBox[12];    /*称体重*/
    private CheckBox[] btn_walk = new CheckBox[12];      /*走路*/
    private CheckBox[] btn_road = new CheckBox[12];     /*路程*/
    private List<Long> time = new ArrayList<>();        //时间
    String username;        //用户名
    Map<Long,String> drinking;
    Map<Long,String> walking;
    Map<Long,String> weighting;
    /**
     * Maps each position in the goals array to that record's date, so the handler can read the
     * maps back in the server's order.
     */
    Map<Integer,Long> date;
    /**
     * Scratch value written by lightBadges: the length of the longest run in the string it last
     * processed.
     */
    int length;
    String weight;
    String height;

    private long startTime;
    private long nowTime;
    private long zoneTime;


    TextView tv_distance;       //距离
    TextView tv_drink;          //喝水
    TextView tv_walk;           //走路
    TextView tv_weight;         //体重

    /**
     * Ascending thresholds for the three goal rows. The badge at index z lights when the longest
     * run reaches runValue[z], so a run of 7 lights the first three badges.
     */
    int runValue[] = {3,5,7,10,14,21,30,50,100,200,500,1000};
    /**
     * Thresholds compared against the computed distance. Entry j lights btn_road[j] and sets the
     * distance label.
     */
    int distanceValue[] = {10,30,50,100,500,1000,5000,10000,20000,50000,100000,50000};


    /**
     * Each id array lists twelve layout ids in badge order, and init pairs them by index with the
     * matching check box array.
     */
    private int[] drink_ids = {
            R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3,R.id.btn4, R.id.btn5,
            R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9,R.id.btn10,R.id.btn11,
    };

    private int[] weight_ids = {
            R.id.btn12, R.id.btn13, R.id.btn14, R.id.btn15,R.id.btn16, R.id.btn17,
            R.id.btn18, R.id.btn19, R.id.btn20, R.id.btn21,R.id.btn22,R.id.btn23,
    };

    private int[] walk_ids = {
           R.id.btn24, R.id.btn25, R.id.btn26, R.id.btn27,R.id.btn28, R.id.btn29,
            R.id.btn30, R.id.btn31, R.id.btn32, R.id.btn33,R.id.btn34,R.id.btn35,
    };

    private int[] road_ids = {
            R.id.btn36, R.id.btn37, R.id.btn38, R.id.btn39,R.id.btn40, R.id.btn41,
            R.id.btn42, R.id.btn43, R.id.btn44, R.id.btn45,R.id.btn46,R.id.btn47,
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huizhang_listitem);
        username = SharedPreferenceUtil.getStringValue(this, SharedPreferenceUtil.USERNAME,"");

        zoneTime = Long.parseLong(DateUtils.getStringToSeconds(DateUtils.getCurrentDate()+"0时0分0秒")); //当前凌晨的秒数
        // The current time in seconds, used as the end of the goals query.
        nowTime = Long.parseLong(DateUtils.getStringToSeconds(DateUtils.getCurrentDateTime()));
        /*返回键*/
        LinearLayout backlin= (LinearLayout)findViewById(R.id.huizhang_backlin);
        backlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        init();
        // The start is a fixed seconds value and the end is now, so every record from that point
        // onward is requested.
        getGoals(1467302400,nowTime);

        // Without a stored user name, no height or step request is made and the distance row stays
        // unlit.
        if (!username.equals("")){
            setDataFromNet(username);
        }



    }

    private void init() {

        for (int i = 0; i < 12; i++) {
            btn_drink[i] = (CheckBox) findViewById(drink_ids[i]);
            btn_weight[i] = (CheckBox) findViewById(weight_ids[i]);
            btn_walk[i] = (CheckBox) findViewById(walk_ids[i]);
            btn_road[i] = (CheckBox) findViewById(road_ids[i]);

        }

        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_drink = (TextView) findViewById(R.id.tv_drink);
        tv_walk = (TextView) findViewById(R.id.tv_walk);
        tv_weight = (TextView) findViewById(R.id.tv_weight);

    }


    public void getGoals(long time1,long time2) {

        // The user name is appended directly after getAllGoals, followed by the two times and a
        // sign built as the MD5 of the user name plus UrlConfig.sign.
        XHttpClient.get(UrlConfig.getAllGoals + username+"&date1="+time1+"&date2="+time2+ "&sign=" + UrlConfig.md5(username + UrlConfig.sign), new XHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                Log.e("responseGETGOALS", ">>>>>>>get" + responseBody);

                // The maps are rebuilt for each response, so a later response replaces earlier
                // results instead of merging with them.
                drinking = new HashMap<Long, String>();
                walking = new HashMap<Long, String>();
                weighting = new HashMap<Long, String>();
                date = new HashMap<Integer, Long>();

                try {
                    JSONObject json = new JSONObject(responseBody);
                    JSONArray goals = json.optJSONArray("goals");
                    //遍历goals数组
                    for (int i = 0; i < goals.length(); i++) {
                        JSONObject OBJ = (JSONObject) goals.get(i);
                        String drinking1 = OBJ.optString("drinking");
                        String walking1 = OBJ.optString("walking");
                        String weighting1 = OBJ.optString("weighting");
                        long date1 = OBJ.optLong("date");

                        // Records sharing a date overwrite each other in these three maps, while
                        // date still gets one entry per array index.
                        drinking.put(date1, drinking1);
                        walking.put(date1, walking1);
                        weighting.put(date1, weighting1);
                        date.put(i, date1);
                    }
                    // The joining and badge lighting happen in the handler's handleMessage.
                    handler.sendEmptyMessage(0);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                }

            }
        });
    }

    //拼接各项目标记录并点亮徽章
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled. It processes drinking, weighing and walking in turn, each
            // with its own row and drawable.
            switch (msg.what) {
                case 0:
                    String sx = "";
                    // Joins each record's drinking text in array order. For example, "110" and
                    // "111" join to "110111". A date with no entry adds the text "null".
                    for (int i = 0; i < drinking.size(); i++) {
                        sx += drinking.get(date.get(i));
                    }
                    lightBadges(sx,btn_drink,R.drawable.water,tv_drink);
                    String sy = "";
                    for (int i = 0; i < weighting.size(); i++) {
                        sy += weighting.get(date.get(i));
                    }
                    lightBadges(sy,btn_weight,R.drawable.weight_wz,tv_weight);
                    String sz = "";
                    for (int i = 0; i < walking.size(); i++) {
                        sz += walking.get(date.get(i));
                    }
                    lightBadges(sz,btn_walk,R.drawable.run,tv_walk);

            }
        }
    };


    //判断该项点亮几个点
    public void lightBadges(String s,CheckBox[] btn_default, int resId,TextView textView ){
        // Splitting on the character 0 leaves the runs between zeros. Java drops trailing empty
        // strings, so "1101110" becomes ["11","111"].
        String[] runs =s.split("[0]");

        for (int i = 0; i < runs.length; i++) {
            // Bubble sort by length in ascending order, so the longest run ends up in the last
            // slot.
            for (int j = runs.length - 1; j >= 0; j--) {
                for (int k = 0; k < j; k++) {
                    if (runs[k].length() > runs[k + 1].length()) {
                        String temp = runs[k];
                        runs[k] = runs[k + 1];
                        runs[k + 1] = temp;
                    }
                }

            }
            // For ["11","111"], the last element is "111" with length 3, which meets only
            // runValue[0] and lights one badge. An empty input splits to [""], giving length 0, so
            // nothing lights.
            length  = runs[runs.length-1].length();

            for (int z = 0; z < runValue.length; z++) {
                if (length >= runValue[z]){
                    // Every threshold met lights its box and overwrites the label. Because the
                    // thresholds ascend, the label ends with the count for the highest one
                    // reached.
                    btn_default[z].setBackground(getResources().getDrawable(resId));
                    Log.e("",String.valueOf(z+1));
                    textView.setText("（已获得"+String.valueOf(z+1)+"枚徽章）");
                }
            }
        }
    }






    /*获取体重和身高*/
    public void setDataFromNet(String username){

        XHttpClient.get(UrlConfig.getUserInfo+username+"&sign="+UrlConfig.md5(username+UrlConfig.sign), new XHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                try {
                    JSONObject json =new JSONObject(responseBody);
                    // getJSONObject throws when user_info is absent. The exception is caught
                    // below, so getSteps is never called.
                    JSONObject user_info = json.getJSONObject("user_info");
                    height = user_info.optString("height");
                    weight = user_info.optString("weight");

                    // This local value shadows the field and is used only as the end time of the
                    // step query.
                    long nowTime = Long.parseLong(DateUtils.getStringToSeconds(DateUtils.getCurrentDateTime())); //当前的秒数

                    // Steps are requested only after height has arrived, because the distance
                    // formula needs it.
                    getSteps(1467302400,nowTime);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /*获取用户的步数*/
    public void getSteps(long startTime,long endTime){
        if (!username.equals("")){
                XHttpClient.get(UrlConfig.getSteps + "user_account=" + username + "&starttime=" + startTime + "&endtime=" + endTime + "&sign=" + UrlConfig.md5(username + UrlConfig.sign), new XHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        Log.e("responseBody", "" + responseBody);
                        try {
                            int count;      /*步数*/
                            JSONObject json = new JSONObject(responseBody);
                            JSONArray Steps = json.getJSONArray("steps");
                            int s = 0;
                            for (int i = 0; i < Steps.length(); i++) {
                                JSONObject json2 = Steps.getJSONObject(i);
                                // count is parsed from text. A non-numeric value throws
                                // NumberFormatException, which is caught below, and nothing is
                                // lit.
                                count = Integer.parseInt(json2.getString("count"));
                                s += count;
                            }

                            // An empty or non-numeric height also throws NumberFormatException
                            // here, ending the method without lighting the distance row.
                            float heights = Float.valueOf(height);
                            Log.e(">>>><<<<<", "" + heights);
                            // Worked example: 10000 steps with height 170 gives
                            // 10000*86*170/17000/1000 = 8.6, which is below the first threshold of
                            // 10.
                            float totalRunDistance = ( s * 86 * heights) / 17000 / 1000;  //总跑步距离

                            Log.e("总距离", "" + totalRunDistance);

                            for (int j=0;j<distanceValue.length;j++){
                                // Each threshold met lights its box and rewrites the label, so the
                                // label shows the index of the last match plus one.
                                if (totalRunDistance>= distanceValue[j]){
                                    btn_road[j].setBackground(getResources().getDrawable(R.drawable.road));
                                tv_distance.setText("（已获得"+String.valueOf(j+1)+"枚徽章）");
                                }
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (NumberFormatException e1) {
                            e1.printStackTrace();
                        }

                    }
                });
        }

    }

}
