/*
 * Binds home menu entries to rows showing an optional icon and a text label.
 */
package org.velnetro.event.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.milavia.adapter.ArrayAdapterItem;
import edu.milavia.image.ImageLoader;

import java.util.List;

import org.velnetro.elfa2016.R;
import org.velnetro.event.pojo.HomeMenuItem;

public class HomeListAdapter extends ArrayAdapterItem {

	public HomeListAdapter(Context context, int textViewResourceId, List<Object> objects, Class<?> rowClass,
			ImageLoader imageLoader) {
		super(context, textViewResourceId, objects, rowClass, imageLoader);
	}

	public HomeListAdapter(Context context, int textViewResourceId, Object[] objects, Class<?> rowClass,
			ImageLoader imageLoader) {
		super(context, textViewResourceId, objects, rowClass, imageLoader);
	}

	@Override
	protected View createRowView(View v, Object item) {

		HomeMenuItem data = (HomeMenuItem) item;

		ImageView ivIcon = (ImageView) v.findViewById(R.id.row_type_1_iv);
		// An icon value of 0 means none, since 0 is never a valid resource id. INVISIBLE rather
		// than GONE keeps the icon's space, so labels stay aligned with the labels of rows that
		// have icons.
		if (data.getIcon() != 0) {
			ivIcon.setVisibility(View.VISIBLE);
			ivIcon.setImageResource(data.getIcon());
		}else{
			ivIcon.setVisibility(View.INVISIBLE);
		}

		TextView tvText = (TextView) v.findViewById(R.id.row_type_1_tv);
		tvText.setText(data.getText());

		return v;
	}
}
