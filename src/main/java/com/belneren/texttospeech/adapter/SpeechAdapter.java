/*
 * Lists spoken text items, each row showing a title, a date and a status icon, and highlights one
 * selected row whose icon reflects the item's state. selectItem replaces the selection and rebinds
 * every row. bindItem then shows a play arrow on each unselected row and, on the selected row,
 * picks a still or animated equalizer icon from the item's state and the mode string. Taps on a
 * row and on its options area go to the ItemListener through onItemClick and onItemLongClick. Each
 * position animates only on its first bind.
 */
package com.belneren.texttospeech.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.belneren.texttospeech.R;
import com.belneren.texttospeech.listener.ItemListener;
import com.belneren.texttospeech.model.TextItem;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView.Adapter implementation for populating a list of speech items.
 */
public class SpeechAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<TextItem> items;
    private final TypedValue backgroundValue = new TypedValue();
    private ItemListener speechListener;
    private String mode;
    /**
     * This list is empty until selectItem runs, so every row starts with the play arrow. After
     * that it holds exactly one position, because it is cleared before each add.
     */
    private ArrayList<Integer> selectedPositions;

    private int backgroundResId;
    /**
     * Starting at -1 lets position 0 animate. The value only increases, so the full rebind
     * triggered by selectItem does not replay animations for positions already shown.
     */
    private int lastAnimatedPosition = -1;

    private void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            YoYo.with(Techniques.BounceInLeft)
                    .duration(500)
                    .playOn(view);

            lastAnimatedPosition = position;
        }
    }

    /**
     * Creates a new RecyclerView.Adapter
     *
     * @param context     The Context to use.
     * @param listener    The listener to send item click events to.
     * @param mode        Yes/No mode activated
     * @param items       The items to show.
     */
    public SpeechAdapter(Context context, ItemListener listener, String mode, List<TextItem> items) {
        // The theme's selectable background is resolved once here. The selection list starts
        // empty.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, backgroundValue, true);
        this.speechListener = listener;
        this.backgroundResId = backgroundValue.resourceId;
        this.context = context;
        this.mode = mode;
        this.items = items;
        selectedPositions = new ArrayList<>();
    }

    public SpeechViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_speech, parent, false);
        itemView.setBackgroundResource(backgroundResId);
        return new SpeechViewHolder(itemView);
    }

    public void selectItem(int position) {
        // Clearing first keeps the selection to one row: selecting 4 after 2 leaves only 4.
        selectedPositions.clear();
        selectedPositions.add(position);
        // Rebinding every row lets the previously selected row fall back to the play arrow. The
        // selection is stored by position, so it stays on the same position, not the same item, if
        // the list changes.
        notifyDataSetChanged();
    }

    public void bindItem(final SpeechViewHolder holder, int position) {
        holder.item = items.get(position);
        String title = holder.item.getName();
        String date = holder.item.getDate();
        // The state is read for every row but only affects the selected one.
        int state = holder.item.getState();

        holder.title.setText(title);
        holder.detail.setText(date);
        // Rows that are not selected always show the play arrow, whatever their state.
        if (!selectedPositions.contains(position)) {
            holder.icon.setImageResource(R.drawable.ic_play_arrow_48dp);
        } else {
            // State 2 shows a still equalizer, state 3 an animated one, and any other value the
            // play arrow.
            switch (state) {
                case 2:
                    holder.icon.setImageResource(R.drawable.ic_equalizer_01_48dp);
                    break;
                case 3:
                    // A mode of "mode_yes" picks the white drawable; anything else, including
                    // null, picks the black one. Either resource must be an AnimationDrawable, or
                    // this cast throws ClassCastException.
                    AnimationDrawable soundDrawable = (AnimationDrawable) (TextUtils.equals(mode, "mode_yes") ? context.getResources().getDrawable(R.drawable.ic_equalizer_white_48dp) : context.getResources().getDrawable(R.drawable.ic_equalizer_black_48dp));
                    holder.icon.setImageDrawable(soundDrawable);
                    if (soundDrawable != null) {
                        // An AnimationDrawable shows only its first frame until start() is called.
                        soundDrawable.start();
                    }
                    break;
                default:
                    holder.icon.setImageResource(R.drawable.ic_play_arrow_48dp);
                    break;
            }
        }
        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // holder.item is read at tap time, so the item currently bound to the row is the
                // one sent.
                speechListener.onItemClick(view, holder.item);
            }
        });
        holder.optionsClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain tap on the options area is reported through onItemLongClick.
                speechListener.onItemLongClick(view, holder.item);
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
        // The cast holds because onCreateViewHolder only returns SpeechViewHolder instances.
        bindItem((SpeechViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public static class SpeechViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final AppCompatImageView icon;
        public final AppCompatImageView optionsIcon;
        public final TextView title;
        public final TextView detail;
        public final View clickArea;
        public final View optionsClickArea;
        public TextItem item;

        public SpeechViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            clickArea = itemView.findViewById(R.id.viewRingtoneItemClick);
            optionsClickArea = itemView.findViewById(R.id.viewRingtoneItemOptionsClick);
            title = itemView.findViewById(R.id.textViewRingtoneItemTitle);
            detail = itemView.findViewById(R.id.textViewRingtoneItemDetail);
            icon = itemView.findViewById(R.id.imageViewRingtoneItemIcon);
            optionsIcon = itemView.findViewById(R.id.imageViewRingtoneItemOptions);
        }

        @Override
        public String toString() {
            return super.toString() + ", " + title.getText() + ", " + detail.getText();
        }
    }
}
