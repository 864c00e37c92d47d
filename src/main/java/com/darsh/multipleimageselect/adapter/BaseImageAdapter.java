/*
 * Keeps the state the image grid adapters share and answers BaseAdapter's count, item and id
 * queries straight from the list, so a subclass only has to build the cell views.
 */
package com.darsh.multipleimageselect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the image grid adapters: the items, an inflater, and the cell's side in pixels.
 */
public abstract class BaseImageAdapter<T> extends BaseAdapter {
    protected ArrayList<T> list;
    protected Context context;
    protected LayoutInflater layoutInflater;
    /**
     * Stays 0 until setLayoutParams is called.
     */
    protected int size;

    public BaseImageAdapter(Context context, ArrayList<T> list) {
        this.list = list;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list is stored as given and never copied, so the count follows later changes to it.
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets the side of each cell, in pixels.
     */
    public void setLayoutParams(int size) {
        this.size = size;
    }
}
