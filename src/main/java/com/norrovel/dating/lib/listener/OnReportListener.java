package com.norrovel.dating.lib.listener;

/**
 * Told that a report was received by the server.
 */
public interface OnReportListener {
    void onReportSuccess();
}
