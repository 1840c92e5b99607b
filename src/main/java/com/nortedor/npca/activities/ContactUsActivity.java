/*
 * Same text page as AboutUsActivity, with the contact title and text ids.
 */
package com.nortedor.npca.activities;

import com.nortedor.npca.R;

public class ContactUsActivity extends AboutUsActivity {
    public ContactUsActivity() {
        titleText = R.string.contactUs;
        bodyText = R.string.contactUsText;
    }
}
