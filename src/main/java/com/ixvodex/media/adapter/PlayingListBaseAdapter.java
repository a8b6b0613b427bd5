/*
 * Builds the shared row of a playing queue and leaves each row's content to a subclass through
 * bindItem, while it adds the state mark, clicks, selection and drag. A tap reports the position,
 * and a long press or a check-box tap reports a select. Touching the drag handle starts a drag
 * through the listener, and onItemMove reorders the caller's list and reports the move. The
 * current row and the playing flag are plain fields that onBindViewHolder reads, so setting them
 * shows on screen only after the caller notifies the affected rows.
 */
package com.ixvodex.media.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.BaseApplication;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import java.util.ArrayList;

/**
 * The rows of a playing queue, shared by the song and the YouTube queue. The list is the caller's
 * own: it edits it and notifies. The current row shows the playing or paused mark.
 */
public abstract class PlayingListBaseAdapter<T> extends RecyclerView.Adapter<PlayingListBaseAdapter.Holder> {
    protected final Context context;
    private final ArrayList<T> list;
    private final PlayingListAdapterListener listener;
    private final BaseApplication baseApplication;
    /**
     * -1 matches no adapter position, so no row shows the state mark until setCurrentPosition is
     * called.
     */
    private int currentPosition = -1;
    private boolean playing;

    public PlayingListBaseAdapter(Context context, ArrayList<T> list, PlayingListAdapterListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        this.baseApplication = (BaseApplication) context.getApplicationContext();
    }

    /** Fills name, subtitle, thumbnail and check mark of a row. */
    protected abstract void bindItem(Holder holder, T item);

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Removing first shifts later items down, so to is an index in the shortened list: moving from
     * 1 to 3 in [A, B, C, D, E] gives [A, C, D, B, E]. currentPosition is left unchanged here.
     */
    public void onItemMove(int from, int to) {
        list.add(to, list.remove(from));
        notifyItemMoved(from, to);
    }

    @NonNull
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playing_list, parent, false));
        holder.tvName.setTypeface(baseApplication.baseTypeface.getRegular());
        holder.tvSub.setTypeface(baseApplication.baseTypeface.getRegular());
        if (!baseApplication.isDarkTheme()) {
            holder.tvName.setTextColor(baseApplication.getColorDark());
            holder.tvSub.setTextColor(baseApplication.getColorDark());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(holder.getAdapterPosition());
            }
        });
        // Returning true consumes the long press so no ordinary click follows it. A long press and
        // a check-box tap both report the same select.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onClickSelect(holder.getAdapterPosition());
                return true;
            }
        });
        holder.cbCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickSelect(holder.getAdapterPosition());
            }
        });
        // The drag starts on the first touch of the handle, with no long press needed. Returning
        // false leaves the event to the view's other handling.
        holder.ivDrag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    listener.onStartDrag(holder);
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bindItem(holder, list.get(position));
        // The else branch is needed because holders are recycled: without it, a row that once
        // showed the mark would keep it at another position.
        if (position == currentPosition) {
            holder.ivState.setVisibility(View.VISIBLE);
            holder.ivState.setImageResource(playing ? R.drawable.lists_ic_row_playing : R.drawable.lists_ic_row_paused);
        } else {
            holder.ivState.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView ivThumb;
        final TextView tvName;
        final TextView tvSub;
        final ImageView ivState;
        final CheckBox cbCheck;
        final ImageView ivDrag;

        Holder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.item_playing_list_ivThumb);
            tvName = itemView.findViewById(R.id.item_playing_list_tvName);
            tvSub = itemView.findViewById(R.id.item_playing_list_tvSub);
            ivState = itemView.findViewById(R.id.item_playing_list_ivState);
            cbCheck = itemView.findViewById(R.id.item_playing_list_cbCheck);
            ivDrag = itemView.findViewById(R.id.item_playing_list_ivDrag);
        }
    }
}
