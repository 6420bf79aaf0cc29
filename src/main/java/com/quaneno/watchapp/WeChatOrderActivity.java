/*
 * Shows a fixed web page in a WebView set to fit the screen, run JavaScript, zoom, and let script
 * open windows. The back row and the back button both just finish the activity.
 */
package com.quaneno.watchapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

public class WeChatOrderActivity extends AppCompatActivity {
    Button back;
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_order);
        initUI();
    }

    public void initUI(){
        LinearLayout backlin = (LinearLayout) findViewById(R.id.wecahtorder_backlin);
        backlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }
        );
        back = (Button) findViewById(R.id.wechatorder_top_bar_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.wechatorder_webview);

        WebSettings webSettings = webView.getSettings();
        // A wide viewport plus overview mode scales the page to the screen width. SINGLE_COLUMN
        // reflows content into one column.
        webSettings.setUseWideViewPort(true);
        //设置加载进来的页面自适应手机屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        //为图片添加放大缩小功能
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // The page address is fixed in code, and loading starts once the settings above are
        // applied.
        String url = "http://www.shop.example/WeChat/index/index.html";
        webView.loadUrl(url);
    }


}
