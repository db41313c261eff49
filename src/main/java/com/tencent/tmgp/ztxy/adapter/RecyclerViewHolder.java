/*
 * Row holder that caches child views by id and offers chained setters for text and Glide image
 * loads, so an adapter can bind a row in one expression.
 */
package com.tencent.tmgp.ztxy.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Cache of child views keyed by resource id, so findViewById runs once per id per holder.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final Context mContext;

    public RecyclerViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public ImageView getImageView(int viewId) {
        return (ImageView) getView(viewId);
    }

    public RecyclerViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public RecyclerViewHolder loadImage(int viewId, String url) {
        // Glide is bound to the stored context, so loads follow that context's lifecycle.
        Glide.with(mContext).load(url).into(getImageView(viewId));
        return this;
    }
}
