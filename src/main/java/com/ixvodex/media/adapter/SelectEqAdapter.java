/*
 * Lists equalizer presets by name and hands the tapped EqSetting to SelectEqAdapterListener. Each
 * row is a single TextView inflated as the layout root. Its click handler, set once in the holder,
 * reads the caller's list at tap time, so appended presets become tappable once the caller
 * notifies.
 */
package com.ixvodex.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.BaseApplication;
import com.ixvodex.media.setting.model.EqSetting;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import java.util.ArrayList;

public class SelectEqAdapter extends RecyclerView.Adapter<SelectEqAdapter.ViewHolder> {
    private Context context;
    // EqSetting.addEqInstance appends to this same list, then the activity notifies
    private ArrayList<EqSetting> list;
    private SelectEqAdapterListener listener;

    public SelectEqAdapter(Context context, ArrayList<EqSetting> list, SelectEqAdapterListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast holds only if the root view of item_select_eq is a TextView; otherwise it
        // throws ClassCastException here.
        TextView tvName = (TextView) LayoutInflater.from(context).inflate(R.layout.item_select_eq, parent, false);
        BaseApplication baseApplication = (BaseApplication) context.getApplicationContext();
        if (!baseApplication.isDarkTheme()) {
            tvName.setTextColor(baseApplication.getColorDark());
        }
        return new ViewHolder(tvName);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvName.setText(list.get(position).name);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        ViewHolder(TextView itemView) {
            super(itemView);
            tvName = itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while a row is being removed or
                    // before layout places it. The check keeps list.get from being called with -1.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onClick(list.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}
