/*
 * Shows a recommended-software web page in a WebView with JavaScript and zoom enabled. Links
 * ending in "apk" are handed to the system through an ACTION_VIEW intent. onCreate registers the
 * activity and sets up analytics, then initView wires the back header, loads the page and installs
 * the WebViewClient. onResume and onPause bracket page timing under TGANAME.
 */
package com.lorretro.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.umeng.analytics.MobclickAgent;

/**
 *
 * 描述:推荐软件
 *
 */
public class RecommendApp extends Activity {

    private WebView web_view;
    private TextView header_title;
    private String TGANAME = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DGApplication.getInstance().addActivity(this);
        setContentView(R.layout.recommend_app);
        TGANAME = RecommendApp.class.getSimpleName();
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
        initView();
    }
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart(TGANAME);
        MobclickAgent.onResume(this);
    }
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd(TGANAME);
        MobclickAgent.onPause(this);
    }
    /**
     *
     * 描述:初始化布局
     *
     */
    private void initView() {
        // The header's return button simply closes this screen.
        findViewById(R.id.header_menu_or_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        web_view=(WebView)findViewById(R.id.web_view);
        header_title=(TextView)findViewById(R.id.header_title);
        header_title.setText("推荐软件");
        web_view.getSettings().setJavaScriptEnabled(true);
        // Scrollbars are drawn inside the content area over the page rather than taking extra
        // padding.
        web_view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        web_view.getSettings().setSupportZoom(true);
//        设置放大缩小
        web_view.getSettings().setBuiltInZoomControls(true);
        web_view.loadUrl("https://api.service.example/boss-api/software/recommend?&devicetype=1");
        web_view.setWebViewClient(new WebViewClient(){  
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url.endsWith("apk")) {
                    // 如果地址是apk文件，就打开它
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent);
                }
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            
        });

    }
}
