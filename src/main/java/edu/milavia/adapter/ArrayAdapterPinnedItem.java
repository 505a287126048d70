/*
 * Base adapter for lists with pinned section rows. The superclass starts empty, and the subclass's
 * initData turns the raw objects into PinnedItem entries. Rows are reused or inflated and passed
 * to createRowView, while each item's getType picks one of two view types, with 1 marking a pinned
 * row.
 */
package edu.milavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import edu.milavia.image.ImageLoader;
import edu.milavia.pojo.PinnedItem;

import java.util.List;

public abstract class ArrayAdapterPinnedItem extends ArrayAdapter<PinnedItem> {
	private LayoutInflater mInflater;
	private int mResource;
	protected ImageLoader imageLoader;
	protected PinnedItem[] sections;
	
	public ArrayAdapterPinnedItem(Context context, int resId, List<Object> objects, ImageLoader imageLoader, int sectionsNumber) {
		super(context, resId);
		// The list is copied to an array so both constructors give init the same shape; since no
		// objects go to the superclass, the adapter holds nothing until initData adds items.
		init(resId, imageLoader, objects.toArray(), sectionsNumber);
	}
	
	public ArrayAdapterPinnedItem(Context context, int resId, Object[] objects, ImageLoader imageLoader, int sectionsNumber) {
		super(context, resId);
		init(resId, imageLoader, objects, sectionsNumber);
	}
	
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}
	
	private void init(int resId, ImageLoader imageLoader, Object[] objects, int sectionsNumber) {
	    mInflater = LayoutInflater.from(getContext());
		mResource = resId;
	    this.imageLoader = imageLoader;
	    // initData runs inside the constructor, before subclass field initializers execute, so any
	    // subclass fields it reads still hold their defaults.
	    initData(objects, sectionsNumber);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        
    	// Reuse the argument view if possible, otherwise inflate a view
        if (convertView == null) {
            rowView = mInflater.inflate(mResource, parent, false);
        } else {
            rowView = convertView;
        }

        return createRowView(rowView, getItem(position));
	}
	
	protected abstract View createRowView(View rowView, Object object);
	
	protected abstract void initData(Object [] data, int sectionsNumber);
	
	@Override
	public int getViewTypeCount() {
	    // Two types, normal and pinned, let the list reuse views only between rows of the same
	    // type.
	    return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
	    // getType must return 0 or 1 to stay within the count above; for example, a section header
	    // returning 1 is treated as pinned by isItemViewTypePinned.
	    return getItem(position).getType();
	}
}
