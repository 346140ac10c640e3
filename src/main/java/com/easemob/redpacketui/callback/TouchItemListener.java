/*
 * Turns taps on RecyclerView children into item clicks that report the tapped child view and its
 * layout position. Every intercepted event goes to a GestureDetector whose listener returns true
 * only from onSingleTapUp. A tap-up over a child is therefore consumed as a click, and other
 * gestures pass through to the RecyclerView.
 */
package com.easemob.redpacketui.callback;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.easemob.redpacketui.recyclerview.widget.RecyclerView;

public class TouchItemListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener listener;
    GestureDetector gestureDetector;

    public TouchItemListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        // The event is consumed only when a child lies under the touch point, a listener is set
        // and the detector reports a tap; otherwise false leaves normal RecyclerView handling in
        // place.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, rv.getChildLayoutPosition(childView));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
