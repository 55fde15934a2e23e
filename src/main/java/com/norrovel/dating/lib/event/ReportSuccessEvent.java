package com.norrovel.dating.lib.event;

import java.io.File;
import java.util.List;

/**
 * A report was sent; for the type "messagePhoto" it carries the report for its receiver to send:
 * the reason's label, the text and the screenshots.
 */
public class ReportSuccessEvent implements BaseEvent
{
    public String reportType;
    public String label;
    public String text;
    public List<File> files;

    public ReportSuccessEvent(String reportType) {
        this.reportType = reportType;
    }

    public ReportSuccessEvent(String reportType, String label, String text, List<File> files) {
        this.reportType = reportType;
        this.label = label;
        this.text = text;
        this.files = files;
    }
}
