/*
 * Binds each image item to a recycled grid cell, sizing the thumbnail and its overlay to one
 * square size and marking selected items with a dimmed overlay and a check drawable. The inflater,
 * context, list and size come from the base adapter. Each cell keeps its child views in a
 * ViewHolder stored as the view tag. Glide loads each item's path into the cell, showing a
 * placeholder until the load finishes.
 */
package com.darsh.multipleimageselect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.model.ImageItem;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseImageAdapter<ImageItem> {

    public ImageGridAdapter(Context context, ArrayList<ImageItem> list) {
        super(context, list);
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        
        ViewHolder viewHolder;

        // Only a fresh cell is inflated; a recycled one already carries its holder in the tag,
        // which avoids repeating findViewById.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.grid_view_item_image_select, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = view.findViewById(R.id.image_view_image_select);
            viewHolder.alphaView = view.findViewById(R.id.view_alpha);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Set width and height for image and overlay
        viewHolder.imageView.getLayoutParams().width = size;
        viewHolder.imageView.getLayoutParams().height = size;
        viewHolder.alphaView.getLayoutParams().width = size;
        viewHolder.alphaView.getLayoutParams().height = size;

        // Both branches must set the overlay, because a recycled cell may still show the previous
        // item's selection; the inflated root must be a FrameLayout or this cast throws.
        if (list.get(position).selected) {
            viewHolder.alphaView.setAlpha(0.5f);
            ((FrameLayout) view).setForeground(context.getResources().getDrawable(R.drawable.ic_done_white));
        } else {
            viewHolder.alphaView.setAlpha(0f);
            ((FrameLayout) view).setForeground(null);
        }

        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.image_placeholder);

        Glide.with(context).load(list.get(position).path).apply(requestOptions).into(viewHolder.imageView);

        return view;
    }

    /**
     * Holds the child views looked up once per inflated cell.
     */
    private static class ViewHolder {
        public ImageView imageView;
        public View alphaView;
    }
}
