// Stand-in for SuperSLiM's LayoutManager: a vertical RecyclerView layout in sections. A header or
// an item of a linear section takes a whole row; a grid section puts as many of its items in a row
// as columns of its column width fit. Scrolling lays the rows out again from the first one shown.
// U, A, B and w are RecyclerView.LayoutManager's getPosition, getChildAt, getChildCount and
// findViewByPosition, and h1() the first view shown.

package com.tonicartos.superslim;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays out a RecyclerView's rows in sections. It has no scrollToPosition of its own, so
 * RecyclerView's empty default applies and a jump to a position does nothing, unlike SuperSLiM's
 * layout manager, which scrolls there.
 */
public class LayoutManager extends RecyclerView.LayoutManager {
    private final SparseArray<View> fetchedViews = new SparseArray<>();
    private int anchorPosition;
    private int anchorOffset;
    private int filledBottom;
    private boolean filledToEnd;

    /**
     * The context goes unused in this stub, whereas SuperSLiM's constructor builds its linear and
     * grid section layouts with it.
     */
    public LayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new a_2.a_3(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        return new a_2.a_3(context, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return a_2.a_3.p(params);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams params) {
        return params instanceof a_2.a_3;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (state.getItemCount() == 0) {
            anchorPosition = 0;
            anchorOffset = 0;
            return;
        }
        anchorPosition = rowStart(recycler, Math.min(anchorPosition, state.getItemCount() - 1));
        fill(recycler, state.getItemCount());
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int position = anchorPosition;
        int offset = anchorOffset;
        int scrolled = layoutScrolledBy(dy, recycler, state.getItemCount());
        int gap = getHeight() - getPaddingBottom() - filledBottom;
        if (dy > 0 && filledToEnd && gap > 0) {
            anchorPosition = position;
            anchorOffset = offset;
            scrolled = layoutScrolledBy(Math.max(0, dy - gap), recycler, state.getItemCount());
        }
        return scrolled;
    }

    public View h1() {
        return getChildAt(0);
    }

    public e_2 p1(d_2 section) {
        return new e_2(this);
    }

    public int U(View view) {
        return getPosition(view);
    }

    public View A(int index) {
        return getChildAt(index);
    }

    public int B() {
        return getChildCount();
    }

    public View w(int position) {
        return findViewByPosition(position);
    }

    private int layoutScrolledBy(int dy, RecyclerView.Recycler recycler, int itemCount) {
        detachAndScrapAttachedViews(recycler);
        anchorOffset -= dy;
        while (anchorOffset > 0 && anchorPosition > 0) {
            anchorPosition = rowStart(recycler, anchorPosition - 1);
            anchorOffset -= rowHeight(recycler, anchorPosition, itemCount);
        }
        int scrolled = dy;
        if (anchorOffset > 0) {
            scrolled += anchorOffset;
            anchorOffset = 0;
        }
        fill(recycler, itemCount);
        return scrolled;
    }

    private void fill(RecyclerView.Recycler recycler, int itemCount) {
        int top = getPaddingTop() + anchorOffset;
        int position = anchorPosition;
        while (position < itemCount && top < getHeight() - getPaddingBottom()) {
            int end = rowEnd(recycler, position, itemCount);
            int cellWidth = contentWidth() / columns(params(recycler, position));
            View[] row = new View[end - position];
            int rowHeight = 0;
            for (int i = 0; i < row.length; i++) {
                row[i] = view(recycler, position + i);
                fetchedViews.remove(position + i);
                addView(row[i]);
                measure(row[i], cellWidth);
                rowHeight = Math.max(rowHeight, row[i].getMeasuredHeight());
            }
            for (int i = 0; i < row.length; i++) {
                int left = getPaddingLeft() + i * cellWidth;
                layoutDecorated(row[i], left, top, left + row[i].getMeasuredWidth(), top + row[i].getMeasuredHeight());
            }
            if (top + rowHeight <= getPaddingTop() && end < itemCount) {
                for (View view : row) {
                    removeAndRecycleView(view, recycler);
                }
                anchorPosition = end;
                anchorOffset = top + rowHeight - getPaddingTop();
            }
            top += rowHeight;
            position = end;
        }
        filledBottom = top;
        filledToEnd = position >= itemCount;
        for (int i = 0; i < fetchedViews.size(); i++) {
            recycler.recycleView(fetchedViews.valueAt(i));
        }
        fetchedViews.clear();
    }

    private int rowStart(RecyclerView.Recycler recycler, int position) {
        a_2.a_3 params = params(recycler, position);
        if (params.e || params.l != 2) {
            return position;
        }
        int first = params.firstPosition;
        if (first < position && params(recycler, first).e) {
            first++;
        }
        int columns = columns(params);
        return first + (position - first) / columns * columns;
    }

    private int rowEnd(RecyclerView.Recycler recycler, int start, int itemCount) {
        a_2.a_3 params = params(recycler, start);
        int end = start + 1;
        if (params.e || params.l != 2) {
            return end;
        }
        while (end < itemCount && end - start < columns(params)) {
            a_2.a_3 next = params(recycler, end);
            if (next.e || next.l != 2 || next.firstPosition != params.firstPosition) {
                break;
            }
            end++;
        }
        return end;
    }

    private int rowHeight(RecyclerView.Recycler recycler, int start, int itemCount) {
        int cellWidth = contentWidth() / columns(params(recycler, start));
        int end = rowEnd(recycler, start, itemCount);
        int height = 0;
        for (int position = start; position < end; position++) {
            View view = view(recycler, position);
            measure(view, cellWidth);
            height = Math.max(height, view.getMeasuredHeight());
        }
        return height;
    }

    private int columns(a_2.a_3 params) {
        if (params.e || params.l != 2 || params.p <= 0) {
            return 1;
        }
        return Math.max(1, contentWidth() / params.p);
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void measure(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                getChildMeasureSpec(getHeight(), getHeightMode(), 0, view.getLayoutParams().height, true));
    }

    private a_2.a_3 params(RecyclerView.Recycler recycler, int position) {
        return (a_2.a_3) view(recycler, position).getLayoutParams();
    }

    private View view(RecyclerView.Recycler recycler, int position) {
        View view = fetchedViews.get(position);
        if (view == null) {
            view = recycler.getViewForPosition(position);
            fetchedViews.put(position, view);
        }
        return view;
    }
}
