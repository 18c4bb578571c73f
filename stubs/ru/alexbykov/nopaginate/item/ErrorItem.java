// Stand-in for NoPaginate (ru.alexbykov:nopaginate, not served by Maven Central): the row shown when a page failed.
package ru.alexbykov.nopaginate.item;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ru.alexbykov.nopaginate.callback.OnRepeatListener;

public interface ErrorItem {
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position, OnRepeatListener onRepeatListener);
}
