/*
 * Callback interface that reports a clicked view and its position.
 */
package co.quadano.sdk.utils;

import android.view.View;

public interface RecylerOnItemClickListener {
    public void onItemClicked(View view,int Position);
}
