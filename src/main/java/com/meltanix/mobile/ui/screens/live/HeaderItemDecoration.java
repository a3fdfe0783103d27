/*
 * Draws a sticky section header over a RecyclerView. For each frame it finds the header of the top
 * visible item, inflates and binds a new header view, sizes it to the list width, and draws it at
 * the top. When the next section's header reaches the header's bottom edge, the drawn header moves
 * up so the next one pushes it off-screen.
 */
package com.meltanix.mobile.ui.screens.live;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Custom header item decorator.
 * Draws data in top of list.
 */
class HeaderItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Supplies section data: which header covers an item, that header's layout, how to bind it,
     * and whether a position is itself a header.
     */
    public interface StickyHeaderInterface {
        int getHeaderPositionForItem(int itemPosition);

        int getHeaderLayout(int headerPosition);

        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);
    }

    /**
     * The only data source for header placement. It is set once in the constructor.
     */
    private StickyHeaderInterface headerInterface;

    HeaderItemDecoration(StickyHeaderInterface headerInterface) {
        this.headerInterface = headerInterface;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Drawing in onDrawOver puts the header above the list items.
        super.onDrawOver(c, parent, state);

        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }

        int topChildPosition = parent.getChildAdapterPosition(topChild);
        // A child with no adapter position, for example during layout changes, gets no header for
        // this frame.
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // A new view is inflated and bound on every draw rather than cached.
        View currentHeader = createHeaderView(topChildPosition, parent);

        measureAndLayoutHeader(parent, currentHeader);
        View childInContact = findChildUnder(parent, currentHeader.getBottom()); // find child under the header's bottom edge

        // At the bottom of the list, when the list cannot scroll further down, the header is
        // skipped if the view reports it is attached or a real header row sits right under it.
        if (!parent.canScrollVertically(1) && (currentHeader.isAttachedToWindow() || headerInterface.isHeader(parent.getChildAdapterPosition(childInContact)))) {
            return;
        }

        // Another section's header is touching this one's bottom edge, so the current header is
        // drawn pushed up.
        if (childInContact != null && headerInterface.isHeader(parent.getChildAdapterPosition(childInContact))) {
            drawPinnedHeader(c, currentHeader, childInContact);
            return;
        }

        drawHeader(c, currentHeader);
    }

    private View createHeaderView(int topChildPosition, RecyclerView parent) {
        int headerPosition = headerInterface.getHeaderPositionForItem(topChildPosition);

        int layoutResId = headerInterface.getHeaderLayout(headerPosition);
        View header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);

        headerInterface.bindHeaderData(header, headerPosition);
        return header;
    }

    private void drawHeader(Canvas c, View currentHeader) {
        c.save();

        // The header sits at the top edge of the list, since its layout starts at zero.
        c.translate(0, 0);
        currentHeader.draw(c);

        c.restore();
    }

    private void drawPinnedHeader(Canvas c, View currentHeader, View childInContact) {
        c.save();

        // Moves the header so its bottom meets the next header's top. For example, with the next
        // header's top at 40 and a header height of 100, the header is drawn from -60 to 40.
        c.translate(0, childInContact.getTop() - currentHeader.getHeight());
        currentHeader.draw(c);

        c.restore();
    }

    private View findChildUnder(RecyclerView parent, int bottom) {
        View child;

        for (int i = 0; i < parent.getChildCount(); i++) {
            child = parent.getChildAt(i);

            // The check includes the child's top and excludes its bottom. With a header bottom of
            // 100, a child spanning 80 to 160 or 100 to 160 matches, and one ending at 100 does
            // not.
            if (child.getBottom() > bottom && child.getTop() <= bottom) {
                return child; // This child spans the given bottom edge
            }
        }

        return null;
    }

    private void measureAndLayoutHeader(ViewGroup parent, View header) {
        // The width is fixed to the list width, and the height is left unspecified so the header
        // takes its own natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // getChildMeasureSpec subtracts the list's horizontal padding and applies the header's own
        // layout width, which inflating with the parent provides.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                header.getLayoutParams().width);

        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                header.getLayoutParams().height);

        header.measure(childWidthSpec, childHeightSpec);
        // Laid out at the origin, so getBottom equals the measured height, which findChildUnder
        // relies on.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }
}
