/*
 * Each page inflates six cells, wires each one to select, and records its check mark in checks
 * under its theme index. This lets a later selection update the marks on every page built so far.
 * positionSelected starts from Settings and changes with each tap. select shows one mark, hides
 * the others, and then reports the index to the listener, which must be set before any cell is
 * tapped.
 */
package com.ixvodex.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ixvodex.media.manager.Settings;
import com.musicland.musicplayer.equalizer.bassbooster.R;

/**
 * The 24 colour themes on 4 pages of 2 rows by 3; the selected one carries a check mark.
 */
public class ViewpagerSelectTheme extends PagerAdapter {
    /**
     * The order here gives each theme its index, which is the value reported by onSelect and
     * compared with positionSelected.
     */
    private static final int[] THEMES = {
            com.huyanh.base.R.drawable.theme_demo_0, com.huyanh.base.R.drawable.theme_demo_1, com.huyanh.base.R.drawable.theme_demo_2,
            com.huyanh.base.R.drawable.theme_demo_3, com.huyanh.base.R.drawable.theme_demo_4, com.huyanh.base.R.drawable.theme_demo_5,
            com.huyanh.base.R.drawable.theme_demo_6, com.huyanh.base.R.drawable.theme_demo_7, com.huyanh.base.R.drawable.theme_demo_8,
            com.huyanh.base.R.drawable.theme_demo_9, com.huyanh.base.R.drawable.theme_demo_10, com.huyanh.base.R.drawable.theme_demo_11,
            com.huyanh.base.R.drawable.theme_demo_12, com.huyanh.base.R.drawable.theme_demo_13, com.huyanh.base.R.drawable.theme_demo_14,
            com.huyanh.base.R.drawable.theme_demo_15, com.huyanh.base.R.drawable.theme_demo_16, com.huyanh.base.R.drawable.theme_demo_17,
            com.huyanh.base.R.drawable.theme_demo_18, com.huyanh.base.R.drawable.theme_demo_19, com.huyanh.base.R.drawable.theme_demo_20,
            com.huyanh.base.R.drawable.theme_demo_21, com.huyanh.base.R.drawable.theme_demo_22, com.huyanh.base.R.drawable.theme_demo_23};
    private static final int PER_ROW = 3, PER_PAGE = 6;

    private Context context;
    private ViewpagerSelectThemeListener listener;
    private int positionSelected = Settings.getPositionTheme();
    // the check marks of the pages built so far, by theme
    private View[] checks = new View[THEMES.length];

    public ViewpagerSelectTheme(Context context) {
        this.context = context;
    }

    public void setViewpagerSelectThemeListener(ViewpagerSelectThemeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // 24 themes divided by 6 per page gives 4 pages; any remainder from the integer division
        // would be dropped.
        return THEMES.length / PER_PAGE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int page) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.view_select_theme_page, container, false);
        for (int i = 0; i < PER_PAGE; i++) {
            // Page 2, cell 4 gives theme 16, placed in row 1 (4 / 3), which is the second row
            // child of the page layout.
            final int position = page * PER_PAGE + i;
            ViewGroup row = (ViewGroup) view.getChildAt(i / PER_ROW);
            View cell = inflater.inflate(R.layout.item_select_theme, row, false);
            ((ImageView) cell.findViewById(R.id.item_select_theme_iv)).setImageResource(THEMES[position]);
            // A rebuilt page overwrites its six entries with the new views.
            checks[position] = cell.findViewById(R.id.item_select_theme_ivCheck);
            // The mark comes from positionSelected, so a page rebuilt after a tap shows the
            // current choice.
            checks[position].setVisibility(position == positionSelected ? View.VISIBLE : View.GONE);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            row.addView(cell);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int page, @NonNull Object object) {
        container.removeView((View) object);
    }

    private void select(int position) {
        positionSelected = position;
        // Null slots belong to pages not yet built; those pages get the right mark from
        // positionSelected when they are instantiated.
        for (int i = 0; i < checks.length; i++) {
            if (checks[i] != null) {
                checks[i].setVisibility(i == position ? View.VISIBLE : View.GONE);
            }
        }
        listener.onSelect(position);
    }
}
