/*
 * Callbacks for dialogs: MobileNumberDialog sends the entered number, and OptionsDialog sends the
 * picked picture.
 */
package com.nortedor.npca.listeners;

import com.nortedor.npca.models.ActivityResult;

public interface RefreshListener {
    void reloadMessages();

    void onMobileNumberEntered(String mobileNumber);

    void onResultReceived(ActivityResult activityResult);
}
