package com.norrovel.dating.basic.settings.listener;

import android.os.Bundle;

/**
 * What a settings page asks of the activity that hosts it.
 */
public interface OnPageChangeListener {

    void onPageChange(int currPage, int targetPage);

    void onPageChange(int currPage, int targetPage, Bundle bundle);

    void clearPage(int page);

    void back();
}
