/*
 * Base list adapter that reuses or inflates one row layout for each position, then hands the row
 * and its item to a subclass's createRowView to fill in. The data class and image loader set at
 * construction stay available to subclasses for that filling.
 */
package edu.milavia.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import edu.milavia.common.util.Utils;
import edu.milavia.image.ImageLoader;

import java.util.List;

public abstract class ArrayAdapterItem extends ArrayAdapter<Object> {
	private LayoutInflater mInflater;
	private int mResource;
	protected Class<?> dataClass;
	protected ImageLoader imageLoader;
	
	public ArrayAdapterItem(Context context, int resId, List<Object> objects, Class<?> dataClass, ImageLoader imageLoader) {
		super(context, resId, objects);
		// Both constructors share init, so the inflater, layout id, data class and loader are set
		// the same way whichever item container is passed.
		init(context, resId, dataClass, imageLoader);
	}
	
	public ArrayAdapterItem(Context context, int resId, Object[] objects, Class<?> dataClass, ImageLoader imageLoader) {
		super(context, resId, objects);
		init(context, resId, dataClass, imageLoader);
	}
	
	private void init(Context context, int resId, Class<?> dataClass, ImageLoader imageLoader) {
	    // getContext() is usable here because the superclass constructor has already stored the
	    // context.
	    mInflater = LayoutInflater.from(getContext());
		mResource = resId;
		this.dataClass = dataClass;
	    this.imageLoader = imageLoader;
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

        // createRowView may get a reused row or a freshly inflated one, so it must set every field
        // it uses rather than assume layout defaults.
        return createRowView(rowView, getItem(position));
	}

	protected abstract View createRowView(View rowView, Object object);
	
	protected void overrideFonts(final Context context, final View v, Typeface font) {
	    // A null font returns early, and any exception from applying the font is caught and
	    // dropped, so styling problems do not stop the row being built.
	    if (font == null) return;
		try {
	        Utils.overrideFonts(context, v, font);
	    } catch (Exception e) {
	    }
	}
}
