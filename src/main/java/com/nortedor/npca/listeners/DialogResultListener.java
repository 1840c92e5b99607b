package com.nortedor.npca.listeners;

public interface DialogResultListener {
    /**
     * @param response "yes" or "no"
     * @param action   the action the dialog was opened for
     */
    void onConfirm(String response, String action);
}
