package com.belneren.texttospeech.listener;

import android.view.View;

/**
 * Listener for handling actions when no data is available
 */
public interface NoDataListener {
    /**
     * Receives the view whose no-data item action was triggered.
     */
    void onHandleNoDataItemAction(View view);
}
