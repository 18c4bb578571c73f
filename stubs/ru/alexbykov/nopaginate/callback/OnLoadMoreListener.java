// Stand-in for NoPaginate (ru.alexbykov:nopaginate, not served by Maven Central): called when the list needs its next page.
package ru.alexbykov.nopaginate.callback;

public interface OnLoadMoreListener {
    void onLoadMore();
}
