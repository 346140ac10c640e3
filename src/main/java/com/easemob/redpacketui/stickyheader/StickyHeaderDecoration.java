/*
 * Reserves space above the first item of each group and draws that group's header there, keeping
 * the header of the topmost visible group pinned to the top. Groups come from comparing
 * adapter.getHeaderId of neighbouring positions. Header views are created, bound, measured and
 * laid out once per header ID, then cached in headers and reused by both getItemOffsets and
 * onDrawOver.
 */
package com.easemob.redpacketui.stickyheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.easemob.redpacketui.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * 在每组第一条上方留出头部，并把当前组的头部悬停在列表顶部
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeaderAdapter<RecyclerView.ViewHolder> adapter;
    /**
     * Cache keyed by header ID; an entry is never rebound or dropped, so a header keeps the
     * content of the position first used to build it.
     */
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public StickyHeaderDecoration(StickyHeaderAdapter<RecyclerView.ViewHolder> adapter) {
        this.adapter = adapter;
    }

    private View header(android.support.v7.widget.RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            View view = holder.itemView;
            // Width is forced to the list's width and height is left unspecified, so the header
            // takes its own layout height; layout() then gives it the bounds that getHeight()
            // reports for offsets and drawing.
            int width = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int height = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            view.measure(ViewGroup.getChildMeasureSpec(width, 0, view.getLayoutParams().width),
                    ViewGroup.getChildMeasureSpec(height, 0, view.getLayoutParams().height));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            headers.put(id, holder);
        }
        return holder.itemView;
    }

    private boolean startsGroup(int position) {
        // Position 0 always starts a group; e.g. header IDs 5, 5, 7 make positions 0 and 2 the
        // group starts.
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent, android.support.v7.widget.RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only group starts get a top inset the height of their header; a child with NO_POSITION
        // gets none.
        outRect.set(0, position != RecyclerView.NO_POSITION && startsGroup(position) ? header(parent, position).getHeight() : 0, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, android.support.v7.widget.RecyclerView parent, android.support.v7.widget.RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The first visible child always gets a header, the pinned one; any other child gets
            // one only when it starts a group.
            if (position == RecyclerView.NO_POSITION || (i > 0 && !startsGroup(position))) {
                continue;
            }
            View header = header(parent, position);
            // A group start's header sits in its inset just above it; for a first child scrolled
            // partly off, child.getTop() minus the height goes negative and is clamped to 0, which
            // pins the header.
            int top = Math.max(0, child.getTop() - header.getHeight());
            // 下一组的头部把当前悬停的头部顶上去
            if (position + 1 < parent.getAdapter().getItemCount() && startsGroup(position + 1) && i + 1 < parent.getChildCount()) {
                // The next group's header fills the height just above the next child, so this
                // header's top may be at most nextTop minus twice the height. Example: height 40
                // and next child top 60 give top -20, sliding the pinned header partly off screen.
                top = Math.min(top, parent.getChildAt(i + 1).getTop() - 2 * header.getHeight());
            }
            // save and restore confine the translation to this header, so each later header starts
            // from the unshifted canvas.
            canvas.save();
            canvas.translate(0, top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
