package com.quadera.android.adapter.base;

import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;

import com.quadera.android.App;

import java.util.Collections;
import java.util.List;

/**
 * Base adapter that simplify the management of a list whose elements are all of one type.
 *
 * @param <T> - Element class of the list.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    public final Context context;
    private List<T> items = Collections.emptyList();

    
    /**
     * Parameterized constructor.
     * 
     * @param context - Current context.
     */
    public BaseListAdapter(Context context) {
        this.context = context;
        this.items = Collections.emptyList();
    }
    
    /**
     * Set the items of the current list and update the list views.
     * 
     * @param items - Lists of elements.
     */
    public void setItems(List<T> items) {
        if (App.isDebugMode()) {
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                throw new IllegalStateException("This method should be called from the Main Thread");
            }
        }
        
        if (items == null) {
            this.items = Collections.emptyList();
        } else {
            this.items = items;
        }
        
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the child views of a list item view in its tag.
     */
    public static final class ViewHolder {
    	
    	@SuppressWarnings("unchecked")
		public static <T extends View> T findCachedView(View parentView, int specifiedRId) {

    		SparseArray<View> viewHolder = (SparseArray<View>) parentView.getTag();
            if (viewHolder == null) {
            	viewHolder = new SparseArray<View>();
            	parentView.setTag(viewHolder);
            }
            View childView = viewHolder.get(specifiedRId);
            if (childView == null) {
                childView = parentView.findViewById(specifiedRId);
                viewHolder.put(specifiedRId, childView);
            }
            
            return (T) childView;
        }
    }
}
