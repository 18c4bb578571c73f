// Stand-in for NoPaginate (ru.alexbykov:nopaginate, not served by Maven Central): wraps a RecyclerView's
// adapter with a loading/error footer row and asks for the next page when the user scrolls near the end.
package ru.alexbykov.nopaginate.paginate;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.callback.OnRepeatListener;
import ru.alexbykov.nopaginate.item.ErrorItem;
import ru.alexbykov.nopaginate.item.LoadingItem;

public class NoPaginate {
    private static final int TYPE_LOADING = Integer.MAX_VALUE - 1;
    private static final int TYPE_ERROR = Integer.MAX_VALUE - 2;

    private final RecyclerView recyclerView;
    private final OnLoadMoreListener onLoadMoreListener;
    private final int threshold;
    private final LoadingItem loadingItem;
    private final ErrorItem errorItem;
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter userAdapter;
    private final Wrapper wrapper = new Wrapper();
    private boolean loading, error, noMoreItems, bound = true;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            checkLoadMore();
        }
    };
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapper.notifyDataSetChanged();
            recyclerView.post(NoPaginate.this::checkLoadMore);
        }

        @Override
        public void onItemRangeChanged(int start, int count) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int start, int count) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int from, int to, int count) {
            onChanged();
        }
    };

    private NoPaginate(Builder b) {
        recyclerView = b.recyclerView;
        onLoadMoreListener = b.onLoadMoreListener;
        threshold = b.threshold;
        loadingItem = b.loadingItem != null ? b.loadingItem : new DefaultLoadingItem();
        errorItem = b.errorItem != null ? b.errorItem : new DefaultErrorItem();
        userAdapter = recyclerView.getAdapter();
        if (userAdapter != null) {
            userAdapter.registerAdapterDataObserver(observer);
            recyclerView.setAdapter(wrapper);
        }
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.post(this::checkLoadMore);
    }

    public static Builder with(RecyclerView recyclerView) {
        return new Builder(recyclerView);
    }

    public void showLoading(boolean show) {
        loading = show;
        wrapper.notifyDataSetChanged();
    }

    public void showError(boolean show) {
        error = show;
        wrapper.notifyDataSetChanged();
    }

    public void setNoMoreItems(boolean noMore) {
        noMoreItems = noMore;
    }

    /** Detaches from the RecyclerView and gives it back its own adapter. */
    public void unbind() {
        if (!bound) return;
        bound = false;
        recyclerView.removeOnScrollListener(scrollListener);
        if (userAdapter != null) {
            userAdapter.unregisterAdapterDataObserver(observer);
            if (recyclerView.getAdapter() == wrapper) recyclerView.setAdapter(userAdapter);
        }
    }

    private void checkLoadMore() {
        if (!bound || loading || error || noMoreItems || onLoadMoreListener == null) return;
        int count = userAdapter == null ? 0 : userAdapter.getItemCount();
        int last = RecyclerView.NO_POSITION;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (recyclerView.getChildCount() > 0) {
            last = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        }
        if (count == 0 || last + threshold >= count - 1) onLoadMoreListener.onLoadMore();
    }

    private void repeat() {
        showError(false);
        if (onLoadMoreListener != null) onLoadMoreListener.onLoadMore();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private class Wrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int userCount() {
            return userAdapter == null ? 0 : userAdapter.getItemCount();
        }

        private boolean hasFooter() {
            return loading || error;
        }

        @Override
        public int getItemCount() {
            return userCount() + (hasFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position >= userCount()) return error ? TYPE_ERROR : TYPE_LOADING;
            return userAdapter.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_LOADING) return loadingItem.onCreateViewHolder(parent, viewType);
            if (viewType == TYPE_ERROR) return errorItem.onCreateViewHolder(parent, viewType);
            return userAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == TYPE_LOADING) loadingItem.onBindViewHolder(holder, position);
            else if (type == TYPE_ERROR) errorItem.onBindViewHolder(holder, position, NoPaginate.this::repeat);
            else userAdapter.onBindViewHolder(holder, position);
        }
    }

    /** The loading row used when the caller gives none: a spinner. */
    private static class DefaultLoadingItem implements LoadingItem {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ProgressBar bar = new ProgressBar(parent.getContext());
            bar.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(bar) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

    /** The error row used when the caller gives none: a text that retries when tapped. */
    private static class DefaultErrorItem implements ErrorItem {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            text.setText("Loading failed. Tap to retry");
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 32, 0, 32);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(text) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, OnRepeatListener onRepeatListener) {
            holder.itemView.setOnClickListener((View v) -> onRepeatListener.onClickRepeat());
        }
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private OnLoadMoreListener onLoadMoreListener;
        private int threshold = 1;
        private LoadingItem loadingItem;
        private ErrorItem errorItem;

        Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder setOnLoadMoreListener(OnLoadMoreListener listener) {
            onLoadMoreListener = listener;
            return this;
        }

        public Builder setLoadingTriggerThreshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder setCustomLoadingItem(LoadingItem item) {
            loadingItem = item;
            return this;
        }

        public Builder setCustomErrorItem(ErrorItem item) {
            errorItem = item;
            return this;
        }

        public NoPaginate build() {
            return new NoPaginate(this);
        }
    }
}
