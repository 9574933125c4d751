// Stands in for EasyRecyclerView's RecyclerArrayAdapter (com.jude:easyrecyclerview), written from the app's callers.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Keeps one list and at most one footer, the more or no-more view chosen by footerType; unlike the
 * library, there are no headers, extra footers or error footer, so a data position equals its
 * adapter position.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnMoreListener {
        default void onMoreShow() {
            a();
        }

        default void onMoreClick() {
            b();
        }

        default void a() {
        }

        default void b() {
        }
    }

    public interface e_2 extends OnMoreListener {
    }

    private static final int TYPE_NONE = 0;
    private static final int TYPE_MORE = -1001;
    private static final int TYPE_NO_MORE = -1002;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<T> objects = new ArrayList<>();
    private int moreRes;
    private OnMoreListener moreListener;
    private int noMoreRes;
    private boolean noMore;
    private boolean moreShown;

    public RecyclerArrayAdapter(Context context) {
    }

    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return a(parent, viewType);
    }

    /**
     * Returns null unless a subclass overrides it, where the library declares OnCreateViewHolder
     * abstract.
     */
    public BaseViewHolder a(ViewGroup parent, int viewType) {
        return null;
    }

    public int a(int position) {
        return 0;
    }

    public void add(T object) {
        objects.add(object);
        onDataAdded(objects.size() - 1, 1);
    }

    public void a(T object) {
        add(object);
    }

    public void addAll(Collection<? extends T> collection) {
        int start = objects.size();
        objects.addAll(collection);
        onDataAdded(start, collection.size());
    }

    public void addAll(T... items) {
        addAll(Arrays.asList(items));
    }

    public void a(T[] items) {
        addAll(items);
    }

    public void a(Collection<? extends T> collection) {
        addAll(collection);
    }

    private void onDataAdded(int start, int count) {
        moreShown = false;
        if (start == 0) {
            notifyDataSetChanged();
            return;
        }
        notifyItemRangeInserted(start, count);
        if (count > 0 && footerType() != TYPE_NONE) {
            notifyItemChanged(objects.size());
        }
    }

    public void clear() {
        objects.clear();
        noMore = false;
        moreShown = false;
        notifyDataSetChanged();
    }

    public void k() {
        clear();
    }

    public int getCount() {
        return objects.size();
    }

    public int l() {
        return getCount();
    }

    public List<T> getAllData() {
        return new ArrayList<>(objects);
    }

    public List<T> m() {
        return getAllData();
    }

    public T d(int position) {
        return objects.get(position);
    }

    public int b(T object) {
        return objects.indexOf(object);
    }

    public void setMore(int layoutRes, OnMoreListener listener) {
        moreRes = layoutRes;
        moreListener = listener;
    }

    public void a(int layoutRes, OnMoreListener listener) {
        setMore(layoutRes, listener);
    }

    public void setNoMore(int layoutRes) {
        noMoreRes = layoutRes;
    }

    public void c(int layoutRes) {
        setNoMore(layoutRes);
    }

    public void stopMore() {
        noMore = true;
        notifyDataSetChanged();
    }

    public void f() {
        stopMore();
    }

    private int footerType() {
        if (objects.isEmpty()) {
            return TYPE_NONE;
        }
        if (!noMore && moreListener != null) {
            return TYPE_MORE;
        }
        return noMore && noMoreRes != 0 ? TYPE_NO_MORE : TYPE_NONE;
    }

    @Override
    public int getItemCount() {
        return objects.size() + (footerType() == TYPE_NONE ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position < objects.size() ? a(position) : footerType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE) {
            BaseViewHolder holder = new BaseViewHolder(parent, moreRes);
            holder.itemView.setOnClickListener(v -> moreListener.onMoreClick());
            return holder;
        }
        if (viewType == TYPE_NO_MORE) {
            return new BaseViewHolder(parent, noMoreRes);
        }
        return OnCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < objects.size()) {
            holder.setData(objects.get(position));
        } else if (holder.getItemViewType() == TYPE_MORE && !moreShown) {
            moreShown = true;
            handler.post(moreListener::onMoreShow);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position < objects.size() ? 1 : manager.getSpanCount();
                }
            });
        }
    }
}
