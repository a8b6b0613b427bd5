// Stand-in for SectionedRecyclerViewAdapter of sectionedrecyclerviewadapter 1.x (io.github.luizgrp), which is
// not served here: a RecyclerView adapter showing its sections one after another. A view type names a section
// and a row kind, so each section inflates and binds its own rows.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    private static final int VIEW_TYPE_COUNT = 3;

    private final List<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
    }

    public void removeAllSections() {
        sections.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections)
            count += section.getSectionItemsTotal();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] found = locate(position);
        return found[0] * VIEW_TYPE_COUNT + found[1];
    }

    /** The position of an item within its section's items (header not counted). */
    public int getSectionItemPosition(int position) {
        return locate(position)[2];
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / VIEW_TYPE_COUNT);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType % VIEW_TYPE_COUNT) {
            case VIEW_TYPE_HEADER:
                return section.getHeaderViewHolder(inflater.inflate(section.getHeaderResourceId(), parent, false));
            case VIEW_TYPE_FOOTER:
                return section.getFooterViewHolder(inflater.inflate(section.getFooterResourceId(), parent, false));
            default:
                return section.getItemViewHolder(inflater.inflate(section.getItemResourceId(), parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] found = locate(position);
        Section section = sections.get(found[0]);
        switch (found[1]) {
            case VIEW_TYPE_HEADER:
                section.onBindHeaderViewHolder(holder);
                break;
            case VIEW_TYPE_FOOTER:
                section.onBindFooterViewHolder(holder);
                break;
            default:
                section.onBindItemViewHolder(holder, found[2]);
        }
    }

    /** {section index, row kind, item position within the section} for a position in the whole list. */
    private int[] locate(int position) {
        int rest = position;
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            int total = section.getSectionItemsTotal();
            if (rest < total) {
                if (section.hasHeader() && rest == 0) return new int[]{i, VIEW_TYPE_HEADER, -1};
                if (section.hasFooter() && rest == total - 1) return new int[]{i, VIEW_TYPE_FOOTER, -1};
                return new int[]{i, VIEW_TYPE_ITEM, rest - (section.hasHeader() ? 1 : 0)};
            }
            rest -= total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }
}
