/*
 * Shows a list of language items as tappable rows, each with an icon and a name, and plays a
 * rubber band animation the first time a position is bound. RecyclerView's create and bind calls
 * are forwarded to inflateViewHolder and bindItem, and the holder caches the row's views. A tap on
 * a row's container is passed to the NoDataListener as the row's root view rather than as the
 * bound item.
 */
package com.belneren.texttospeech.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.belneren.texttospeech.R;
import com.belneren.texttospeech.listener.NoDataListener;
import com.belneren.texttospeech.model.LanguageItem;

import java.util.List;

public class NoDataAdapter extends RecyclerView.Adapter {
    private final TypedValue backgroundValue = new TypedValue();
    private Context context;
    private List<LanguageItem> items;
    private NoDataListener itemClickListener;

    private int backgroundResId;
    /**
     * Starting at -1 lets position 0 animate. The value only rises, so each position animates at
     * most once for the adapter's lifetime, even after rebinding.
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

    public NoDataAdapter(Context context, NoDataListener itemClickListener, List<LanguageItem> items) {
        // The theme's selectable item background is resolved once here and reused for every
        // inflated row; a resourceId of 0 clears the row background.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, backgroundValue, true);
        this.itemClickListener = itemClickListener;
        this.backgroundResId = backgroundValue.resourceId;
        this.context = context;
        this.items = items;
    }

    public NoDataViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_data, parent, false);
        itemView.setBackgroundResource(backgroundResId);
        return new NoDataViewHolder(itemView);
    }

    public void bindItem(final NoDataViewHolder holder, int position) {
        holder.item = items.get(position);
        String title = holder.item.getName();
        int iconResId = holder.item.getIconResId();

        holder.title.setText(title);
        holder.icon.setImageResource(iconResId);
        // The bottom divider is hidden on every row, whatever the item.
        holder.bottomDivider.setVisibility(View.GONE);
        // Each bind replaces the previous listener. The listener reads holder.rootView, which
        // stays the same for the holder's whole lifetime.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onHandleNoDataItemAction(holder.rootView);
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
        // The cast holds because onCreateViewHolder only returns NoDataViewHolder instances.
        bindItem((NoDataViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    /**
     * Looks up the row's child views once, so bindItem only has to set their content.
     */
    public static class NoDataViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final AppCompatImageView icon;
        public final View bottomDivider;
        public final TextView title;
        public final LinearLayout container;
        public LanguageItem item;

        public NoDataViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            container = itemView.findViewById(R.id.linearLayoutNoConnectionItem);
            title = itemView.findViewById(R.id.textViewNoConnectionItemTitle);
            icon = itemView.findViewById(R.id.imageViewNoConnectionItemIcon);
            bottomDivider = itemView.findViewById(R.id.viewBottom);
        }

        @Override
        public String toString() {
            return super.toString() + ", " + title.getText();
        }
    }
}
