/*
 * A single callback that receives the text body of a received SMS.
 */
package com.nortedor.npca.listeners;

public interface SmsReceivedListener {
    void onSmsReceived(String messageBody);
}
