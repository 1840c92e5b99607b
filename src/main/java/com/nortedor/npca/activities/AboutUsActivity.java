/*
 * Shows a title and a body text, both string resource ids, under the styled toolbar; a subclass
 * swaps the two ids in its constructor before onCreate reads them.
 */
package com.nortedor.npca.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.nortedor.npca.R;
import com.nortedor.npca.utilities.Logger;
import com.nortedor.npca.utilities.ToolbarSetup;
import com.nortedor.npca.utilities.ToolbarStyler;

/**
 * A page of text from the app's resources: about us here, contact us in the subclass.
 */
public class AboutUsActivity extends AppCompatActivity {
    /**
     * These ids are read only in onCreate, so a subclass constructor can reassign both of them
     * first, as ContactUsActivity does.
     */
    protected int titleText = R.string.aboutUs;
    protected int bodyText = R.string.aboutUsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarStyler.style(toolbar);
        new ToolbarSetup().setup(this, toolbar, Logger.getLogger(getClass()));
        ((TextView) findViewById(R.id.toolbar_title)).setText(titleText);
        ((TextView) findViewById(R.id.tvInfoText)).setText(bodyText);
    }
}
