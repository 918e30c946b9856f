/*
 * Generic RecyclerView adapter that keeps a list of items, lets the subclass pick the row layout
 * for each view type, and passes each item to the subclass's bindData when a row is shown. Click
 * and long-click listeners are attached to a row only when its holder is created, so they should
 * be set before rows are created.
 */
package com.dalsavex.tester;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    protected final List<T> mDatas;
    protected final Context mContext;
    private LayoutInflater mInflater;

    public BaseRecyclerAdapter(Context ctx, List<T> datas) {
        // A null list becomes an empty one; otherwise the caller's own list object is kept, so
        // changes made to it appear after the matching notify call.
        mDatas = null == datas ? new ArrayList<T>() : datas;
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseRecyclerViewHolder holder = new BaseRecyclerViewHolder(
                mInflater.inflate(getItemLayoutId(viewType), parent, false)
        );

        // A listener set after this holder was created never reaches it, because the handler is
        // only attached here.
        if (null != mClickListener) {
            holder.itemView.setOnClickListener((v) -> {
                // The position is read at click time, so it is current even if rows moved after
                // this holder was created.
                mClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
            });
        }

        if (null != mLongClickListener) {
            holder.itemView.setOnLongClickListener((v) -> {
                mLongClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                // Returning true marks the long press as handled.
                return true;
            });
        }

        return holder;
    }

    public abstract int getItemLayoutId(int viewType);

    public abstract void bindData(BaseRecyclerViewHolder holder, int position, T data);

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder holder, int position) {
        // The position must index into mDatas, which holds because getItemCount reports that
        // list's size.
        bindData(holder, position, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mLongClickListener = listener;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View v, int pos);
    }
}
