package com.belneren.texttospeech.listener;

import android.view.View;

import com.belneren.texttospeech.model.TextItem;

/**
 * Listener for handling text item interactions
 */
public interface ItemListener {
    /**
     * Both click kinds pass the clicked view together with its TextItem.
     */
    void onItemClick(View view, TextItem item);
    void onItemLongClick(View view, TextItem item);
}
