/*
 * Hears a download's outcome: the file name, or a message with an error type.
 */
package com.nortedor.npca.listeners;

public interface FileDownloadListener {
    void onFileDownloaded(String fileName);

    void onDownloadError(String message, String errorType);
}
