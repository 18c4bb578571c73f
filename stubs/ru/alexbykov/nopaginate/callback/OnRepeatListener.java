// Stand-in for NoPaginate (ru.alexbykov:nopaginate, not served by Maven Central): handed to the error row to retry the page.
package ru.alexbykov.nopaginate.callback;

public interface OnRepeatListener {
    void onClickRepeat();
}
