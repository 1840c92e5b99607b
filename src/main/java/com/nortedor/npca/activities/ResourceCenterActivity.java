/*
 * Shows the resource center web page from AppConstants.resourceCenterUrl in a WebView under the
 * app's styled toolbar, which has an up arrow and no title.
 */
package com.nortedor.npca.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nortedor.npca.R;
import com.nortedor.npca.utilities.AppConstants;
import com.nortedor.npca.utilities.Logger;
import com.nortedor.npca.utilities.ToolbarSetup;
import com.nortedor.npca.utilities.ToolbarStyler;

public class ResourceCenterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);
        Logger logger = Logger.getLogger(ResourceCenterActivity.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ToolbarSetup toolbarSetup = new ToolbarSetup();
        toolbarSetup.setup(this, toolbar, logger);

        ToolbarStyler.style(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        WebView view = findViewById(R.id.webView);
        // Scale 1 together with overview mode and a wide viewport opens the page zoomed out to fit
        // its width; pinch zoom stays on while the on-screen zoom buttons are hidden.
        view.setInitialScale(1);
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);
        view.getSettings().setBuiltInZoomControls(true);
        view.getSettings().setDisplayZoomControls(false);
        view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        view.setScrollbarFadingEnabled(false);
        view.loadUrl(AppConstants.resourceCenterUrl);

        // LOAD_NO_CACHE fetches content from the network instead of the cache; this setting and
        // the default font size are applied after loadUrl is called.
        WebSettings webSettings = view.getSettings();
        webSettings.setDefaultFontSize(50);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
}
