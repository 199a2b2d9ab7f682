package com.velteren.callerscreen.adapter.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds the item list and an inflater for the subclasses' rows.
 * Subclasses only bind and create view holders.
 */
public abstract class BaseRecyleAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected ArrayList<T> mDataList = new ArrayList<>();
    protected LayoutInflater mInflater;

    public BaseRecyleAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Appends the items and refreshes the list. A null list changes nothing.
     */
    public void addDataList(List<T> list) {
        addDataList(list, false);
    }

    /**
     * isRefresh true replaces the current items, false appends to them.
     */
    public void addDataList(List<T> list, boolean isRefresh) {
        if (isRefresh) {
            mDataList.clear();
        }
        if (list != null) {
            mDataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes every item without notifying; callers refresh the list themselves.
     */
    public void clearAll() {
        mDataList.clear();
    }

    /**
     * The live item list, not a copy.
     */
    public ArrayList<T> getAdapterData() {
        return mDataList;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
