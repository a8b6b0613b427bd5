/*
 * Grid of the built-in image backgrounds plus a final "add" cell; the item count is listBg.length
 * + 1, so the extra cell's position equals listBg.length. A tap on a background marks it, redraws
 * every cell so the old check mark disappears, and reports the index. A tap on the last cell calls
 * onClickAddNew instead. The check mark follows positionSelected, which starts at -1 (none) and
 * which the owner can set.
 */
package com.ixvodex.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.huyanh.base.util.BaseConstant;
import com.musicland.musicplayer.equalizer.bassbooster.R;

/**
 * One thumbnail per built-in background of BaseConstant.listBg, then an "add new" item.
 */
public class ImageThemeAdapter extends RecyclerView.Adapter<ImageThemeAdapter.ViewHolder> {
    private Context context;
    private ImageThemeAdapterListener listener;
    /**
     * -1 shows no check mark on any background.
     */
    private int positionSelected = -1;

    public ImageThemeAdapter(Context context, ImageThemeAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Does not redraw by itself; call it before the adapter is attached, or follow it with a
     * notify call.
     */
    public void setPositionSelected(int positionSelected) {
        this.positionSelected = positionSelected;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (position == BaseConstant.listBg.length) {
            // Cancels any Glide load still bound to this recycled view, which could otherwise
            // replace the add icon when it completes.
            Glide.with(context).clear(holder.iv);
            holder.iv.setImageResource(R.drawable.mgr_ic_add);
            holder.ivCheck.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(BaseConstant.listBg[position]).apply(RequestOptions.centerCropTransform()).into(holder.iv);
            holder.ivCheck.setVisibility(position == positionSelected ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return BaseConstant.listBg.length + 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv, ivCheck;

        ViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.item_image_theme_iv);
            ivCheck = itemView.findViewById(R.id.item_image_theme_ivCheck);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == BaseConstant.listBg.length) {
                        listener.onClickAddNew();
                    } else if (position != RecyclerView.NO_POSITION) {
                        positionSelected = position;
                        notifyDataSetChanged();
                        listener.onClick(position);
                    }
                }
            });
        }
    }
}
