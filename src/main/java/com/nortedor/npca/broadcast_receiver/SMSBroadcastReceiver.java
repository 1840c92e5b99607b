/*
 * Forwards the body of each message part in an incoming SMS broadcast to one static listener, set
 * by whichever screen is waiting for an OTP; with no listener set, the broadcast is ignored.
 */
package com.nortedor.npca.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.nortedor.npca.listeners.SmsReceivedListener;

/**
 * Hands the text of each incoming SMS to the screen waiting for an OTP.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so it is shared by every receiver instance; setting it to null stops forwarding.
     */
    private static SmsReceivedListener listener;

    public static void setListener(SmsReceivedListener smsListener) {
        listener = smsListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) return;
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            if (sms != null) listener.onSmsReceived(sms.getMessageBody());
        }
    }
}
