// Stand-in for NoPaginate (ru.alexbykov:nopaginate, not served by Maven Central): the view side of a paged list.
package ru.alexbykov.nopaginate.callback;

public interface PaginateView {
    void showPaginateLoading(boolean isPaginateLoading);

    void showPaginateError(boolean isPaginateError);

    void setPaginateNoMoreData(boolean isNoMoreItems);
}
