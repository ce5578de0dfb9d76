/*
 * Flattens sections into one RecyclerView row list: each section gives a header row, then its item
 * rows, then a footer row if the subclass asks for one. locate walks the sections from the start
 * to map a flat position back to its section, its place there and its row type. Both
 * getItemViewType and onBindViewHolder call it, so each lookup costs time in proportion to the
 * sections before the row. Subclasses supply the counts, and they build and bind each of the three
 * kinds of holder.
 */
package com.lorvivik.shanlingcontroller.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A recycler adapter whose rows fall in sections, each with a header, its items and an optional
 * footer. The flat row list is rebuilt from the section counts whenever it is asked for.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    /** The row's section, its place in the section (-1 header, -2 footer) and its type. */
    private int[] locate(int flatPosition) {
        // Example: two sections with 2 items each, and a footer only on the first, give these
        // rows: 0 is the header, 1 and 2 are items 0 and 1, 3 is the footer, 4 is the header of
        // section 1, and 5 and 6 are its items. Position 6 passes every earlier check and yields
        // {1, 1, TYPE_ITEM}.
        int row = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            if (row++ == flatPosition) return new int[]{s, -1, TYPE_SECTION_HEADER};
            int items = getItemCountForSection(s);
            if (flatPosition < row + items) return new int[]{s, flatPosition - row, TYPE_ITEM};
            row += items;
            if (hasFooterInSection(s) && row++ == flatPosition) return new int[]{s, -2, TYPE_SECTION_FOOTER};
        }
        // Reached for a position at or past getItemCount.
        throw new IndexOutOfBoundsException("row " + flatPosition);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            // Counts one header per section, so an empty section still takes a row.
            count += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[2];
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) return onCreateSectionHeaderViewHolder(parent, viewType);
        if (viewType == TYPE_SECTION_FOOTER) return onCreateSectionFooterViewHolder(parent, viewType);
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[2] == TYPE_SECTION_HEADER) onBindSectionHeaderViewHolder((H) holder, at[0]);
        else if (at[2] == TYPE_SECTION_FOOTER) onBindSectionFooterViewHolder((F) holder, at[0]);
        else onBindItemViewHolder((VH) holder, at[0], at[1], position);
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position, int flatPosition);
}
