package com.belneren.texttospeech.listener;

import android.view.View;
import android.widget.Switch;

import com.belneren.texttospeech.model.SettingItem;

/**
 * Listener for handling setting item switch changes
 */
public interface SwitchListener {
    /**
     * The Switch is passed too, so the handler can read or change its state.
     */
    void onItemSwitch(View view, SettingItem item, Switch settingSwitch);
}
