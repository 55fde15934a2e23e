/*
 * Builds a ReportDialog from the report type, reasons, user id, moment id and listener. It shows
 * the dialog with the activity's support fragment manager under the tag "report".
 */
package com.norrovel.dating.lib.report;

import android.support.v4.app.FragmentActivity;

import com.norrovel.dating.lib.dialog.ReportDialog;
import com.norrovel.dating.lib.listener.OnReportListener;

/**
 * Opens the report dialog over a screen.
 */
public class ReportUtil {

    public static void openReport(String reportType, FragmentActivity activity, String[] reasons, String userId, String momentId, OnReportListener listener) {
        new ReportDialog.Builder().create(activity, reasons, userId, momentId, listener, reportType)
                .show(activity.getSupportFragmentManager(), "report");
    }
}
