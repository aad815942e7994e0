/*
 * Lists setting items, each row showing a title, a detail line and a Switch that is visible only
 * on the first row. RecyclerView's create and bind calls go through inflateViewHolder and
 * bindItem, and the holder caches the row's views. A tap on a row's click area is forwarded to the
 * SwitchListener together with the bound item and that row's Switch. Any change to the item or the
 * switch is left to the listener. Each position plays a rubber band animation the first time it is
 * bound.
 */
package com.belneren.texttospeech.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.belneren.texttospeech.R;
import com.belneren.texttospeech.listener.SwitchListener;
import com.belneren.texttospeech.model.SettingItem;

import java.util.List;

/**
 * RecyclerView.Adapter implementation for populating a list of setting items.
 */
public class SettingsAdapter extends RecyclerView.Adapter {
    private final TypedValue backgroundValue = new TypedValue();
    private Context context;
    private List<SettingItem> items;
    private SwitchListener settingListener;

    private int backgroundResId;
    /**
     * Starting at -1 lets position 0 animate. The value only increases, so scrolling back or
     * rebinding does not replay the animation.
     */
    private int lastAnimatedPosition = -1;

    private void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            YoYo.with(Techniques.RubberBand)
                    .duration(500)
                    .playOn(view);
            lastAnimatedPosition = position;
        }
    }

    public SettingsAdapter(Context context, SwitchListener listener, List<SettingItem> items) {
        // The selectable item background is resolved once and applied to each row in
        // inflateViewHolder.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, backgroundValue, true);
        this.settingListener = listener;
        this.backgroundResId = backgroundValue.resourceId;
        this.context = context;
        this.items = items;
    }

    public SettingsViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_settings, parent, false);
        itemView.setBackgroundResource(backgroundResId);
        return new SettingsViewHolder(itemView);
    }

    public void bindItem(final SettingsViewHolder holder, int position) {
        // The holder keeps the bound item, so the click handler sends whatever item the row shows
        // at tap time, even after the row is recycled.
        holder.item = items.get(position);
        String title = holder.item.getTitle();
        String detail = holder.item.getDetail();
        boolean toggleState = holder.item.isEnabled();

        holder.title.setText(title);
        holder.detail.setText(detail);
        // The checked state is set even on rows whose switch is hidden just below.
        holder.toggle.setChecked(toggleState);

        // Only the first setting shows a switch.
        if (position > 0) {
            holder.toggle.setVisibility(View.GONE);
        } else {
            // Set explicitly because a recycled holder that last showed a later row would
            // otherwise keep its switch gone.
            holder.toggle.setVisibility(View.VISIBLE);
        }

        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Switch itself is passed so the listener can read or change it; rows past the
                // first pass their hidden switch too.
                settingListener.onItemSwitch(view, holder.item, holder.toggle);
            }
        });

        animateItem(holder.rootView, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only returns SettingsViewHolder instances.
        bindItem((SettingsViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public static class SettingsViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final View clickArea;
        public final TextView title;
        public final TextView detail;
        public final Switch toggle;
        public SettingItem item;

        public SettingsViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            clickArea = itemView.findViewById(R.id.viewClickItem);
            title = itemView.findViewById(R.id.textViewSettingItemTitle);
            detail = itemView.findViewById(R.id.textViewSettingItemDetail);
            toggle = itemView.findViewById(R.id.switchSettingItem);
        }

        @Override
        public String toString() {
            return super.toString() + ", " + title.getText() + ", " + detail.getText() + ", " + toggle.isChecked();
        }
    }
}
