/*
 * Fills a RecyclerView with text records, each row showing an icon, a title and a vertical list of
 * numbered sub items that are built by hand inside the row. RecyclerView's create and bind calls
 * are forwarded to inflateViewHolder and bindItem, and the holder caches the row's child views so
 * that binding only sets their content. Each sub item gets a round numbered badge and its own
 * click handler, which reports the record's index and the sub item number to the
 * ViewActionListener. Two counters persist across all binds: colorIndex drives the badge colors,
 * and lastAnimatedPosition limits the entry animation.
 */
package com.belneren.texttospeech.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.belneren.texttospeech.R;
import com.belneren.texttospeech.listener.ViewActionListener;
import com.belneren.texttospeech.model.TextRecord;

import java.util.ArrayList;
import java.util.List;

public class MainListAdapter extends RecyclerView.Adapter {

    /**
     * Filled once by the constructor's theme lookup; only its resourceId is kept after that.
     */
    private final TypedValue backgroundValue = new TypedValue();
    private Context context;
    private List<TextRecord> items;
    private ViewActionListener itemListener;
    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    /**
     * Grows by one for every sub item ever bound and is not reset after construction, so a badge's
     * color key depends on bind order, not on the sub item number. For example, a first record
     * with two sub items uses keys 1 and 2, and the next record's first badge uses key 3, so a
     * rebound row may change colors.
     */
    private int colorIndex;

    private int backgroundResId;
    /**
     * Starting at -1 lets position 0 animate on its first bind. The value is never lowered, so
     * rows scrolled back into view, or rebound after a data change, are not animated again.
     */
    private int lastAnimatedPosition = -1;

    // Animates each position only the first time it appears.
    private void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            YoYo.with(Techniques.BounceInUp)
                    .duration(500)
                    .playOn(view);

            lastAnimatedPosition = position;
        }
    }

    public MainListAdapter(Context context, ViewActionListener itemListener, List<TextRecord> items) {
        // With resolveRefs true, the attribute is followed to the drawable it names. If it does
        // not resolve, resourceId stays 0 and setBackgroundResource(0) leaves rows with no
        // background.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, backgroundValue, true);
        this.itemListener = itemListener;
        this.backgroundResId = backgroundValue.resourceId;
        this.context = context;
        this.items = items;
        colorIndex = 0;
    }

    public MainViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout params;
        // RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_main, parent, false);
        itemView.setBackgroundResource(backgroundResId);
        return new MainViewHolder(itemView);
    }

    public void bindItem(final MainViewHolder holder, int position) {
        holder.item = items.get(position);
        // This is the record's own index, not the adapter position, and it is captured by every
        // sub item's click handler.
        final int index = holder.item.getIndex();
        String title = holder.item.getText();
        // The icon must name an existing drawable, or getDrawable throws.
        int iconResId = holder.item.getIconResId();
        final ArrayList<String> subItems = holder.item.getItems();

        holder.title.setText(title);
        holder.icon.setImageDrawable(context.getResources().getDrawable(iconResId));

        // Both branches set visibility because a recycled holder keeps whatever the previous
        // record left there.
        if (subItems.isEmpty()) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // A recycled holder still shows the sub items of the record it was bound to before.
        holder.subItemsContainer.removeAllViews();
        for (int p = 0; p < subItems.size(); p++) {
            String subItemText = subItems.get(p);
            // Inflated with no parent, so the layout root's params are dropped; they are set
            // explicitly to WRAP_CONTENT before the view is added to the container.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_list_sub_main, null);

            View clickArea = itemView.findViewById(R.id.viewClickItem);
            ImageView subItemIcon = itemView.findViewById(R.id.imageViewSubMainIcon);
            TextView subItemTitle = itemView.findViewById(R.id.textViewSubMainTitle);
            subItemTitle.setText(subItemText);
            // Incremented before use, so the very first badge uses key 1.
            colorIndex = colorIndex + 1;
            // Sub items are numbered starting from 1.
            String number = String.valueOf(p + 1);
            Drawable drawable = TextDrawable
                    .builder()
                    .buildRound(number, colorGenerator.getColor(colorIndex));

            subItemIcon.setImageDrawable(drawable);

            // Uses the same 1-based number as the badge, so the third sub item (p = 2) reports 3.
            final int item = p + 1;
            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onViewAction(view, index, item);
                }
            });

            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            holder.subItemsContainer.addView(itemView);
        }
        animateItem(holder.rootView, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only returns MainViewHolder instances.
        bindItem((MainViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public static class MainViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ImageView icon;
        public final TextView title;
        public final LinearLayout subItemsContainer;
        public final View divider;
        public TextRecord item;

        public MainViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            icon = itemView.findViewById(R.id.imageViewMainIcon);
            title = itemView.findViewById(R.id.textViewMainTitle);
            divider = itemView.findViewById(R.id.viewMainItemDivider);
            subItemsContainer = itemView.findViewById(R.id.linearLayoutMainItem);
        }

        @Override
        public String toString() {
            return super.toString() + ", " + title.getText();
        }
    }
}
