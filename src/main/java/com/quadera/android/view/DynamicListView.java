package com.quadera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public final class DynamicListView extends ListView implements AdapterView.OnItemLongClickListener {

    public interface DynamicListViewListener {
        void onItemMoved(int from, int to);
    }

    private DynamicListViewListener listener;
    private int draggedPosition = INVALID_POSITION;

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(this);
    }

    public final void setListener(DynamicListViewListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, android.view.View view, int position, long id) {
        draggedPosition = position;
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (draggedPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION && position != draggedPosition) {
                    int step = position > draggedPosition ? 1 : -1;
                    for (int i = draggedPosition; i != position; i += step) {
                        if (listener != null) {
                            listener.onItemMoved(i, i + step);
                        }
                    }
                    draggedPosition = position;
                    ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedPosition = INVALID_POSITION;
                return true;
        }
        return true;
    }
}
