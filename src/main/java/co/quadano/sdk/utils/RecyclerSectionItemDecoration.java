package co.quadano.sdk.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a title row of headerOffset pixels above each item where a section starts; when sticky,
 * the current section's title stays at the top of the list while it scrolls.
 */
public class RecyclerSectionItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Height in pixels of both the gap reserved above a section start and the title drawn in it.
     */
    private final int headerOffset;
    private final boolean sticky;
    private final SectionCallback sectionCallback;
    /**
     * Built on the first draw, when the RecyclerView supplies a context, then reused for every
     * title.
     */
    private TextView headerView;

    public RecyclerSectionItemDecoration(int headerOffset, boolean sticky, SectionCallback sectionCallback) {
        this.headerOffset = headerOffset;
        this.sticky = sticky;
        this.sectionCallback = sectionCallback;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A view being removed or not yet bound has NO_POSITION and gets no gap.
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && sectionCallback.isSection(position)) {
            outRect.top = headerOffset;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (headerView == null) {
            headerView = new TextView(parent.getContext());
            headerView.setGravity(Gravity.CENTER_VERTICAL);
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerOffset));
        }
        // Each child's title is compared with this, so a title is drawn once per run of equal
        // titles and again at each section start.
        CharSequence previousHeader = "";
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            CharSequence title = sectionCallback.getSectionHeader(position);
            if (!title.equals(previousHeader) || sectionCallback.isSection(position)) {
                headerView.setText(title);
                // The view is never attached, so it gets no layout pass of its own; it is measured
                // and laid out here each time its text changes.
                headerView.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(headerOffset, View.MeasureSpec.EXACTLY));
                headerView.layout(parent.getLeft(), 0, parent.getRight(), headerOffset);
                c.save();
                // When sticky, the offset is clamped at 0 so the top title stays pinned: a child
                // at top 10 with headerOffset 40 draws the title at 0, not at -30.
                c.translate(0, sticky ? Math.max(0, child.getTop() - headerOffset) : child.getTop() - headerOffset);
                headerView.draw(c);
                c.restore();
                previousHeader = title;
            }
        }
    }

    public interface SectionCallback {
        boolean isSection(int position);

        CharSequence getSectionHeader(int position);
    }
}
