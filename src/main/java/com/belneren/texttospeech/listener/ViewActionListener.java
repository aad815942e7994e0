package com.belneren.texttospeech.listener;

import android.view.View;

/**
 * Listener for actions on a view
 */
public interface ViewActionListener {
    /**
     * Receives the view acted on and the x and y position of the action.
     */
    void onViewAction(View view, int x, int y);
}
