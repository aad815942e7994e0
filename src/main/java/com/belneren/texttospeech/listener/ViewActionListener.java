package com.belneren.texttospeech.listener;

import android.view.View;

/**
 * Listener for actions on a view
 */
public interface ViewActionListener {
    /**
     * Receives the view acted on, the record's index and the item's 1-based place in it.
     */
    void onViewAction(View view, int record, int item);
}
