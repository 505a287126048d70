/*
 * Lists IntentOption entries as rows with the option's icon and title. Unlike the other adapters
 * here, it inflates its own layout in getView.
 */
package org.velnetro.event.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.velnetro.elfa2016.R;
import org.velnetro.event.pojo.IntentOption;

public class IntentSelectorAdapter extends ArrayAdapter<IntentOption> {

	private List<IntentOption> mOptions;

	private LayoutInflater mInflater;

	public IntentSelectorAdapter(Context context, List<IntentOption> options) {
		super(context, R.layout.layout_intent_selector, options);
		this.mOptions = options;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A row view handed in for reuse is filled again; a new one is inflated only when none is
		// supplied.
		if (v == null) {
			v = mInflater.inflate(R.layout.layout_intent_selector, null);
		}
		// Reads from the list passed to the constructor, the same one given to the ArrayAdapter
		// superclass.
		final IntentOption object = mOptions.get(position);
		if (object != null) {
			ImageView icon = (ImageView) v.findViewById(R.id.iv_icon);
			icon.setImageDrawable(object.icon);
			TextView name = (TextView) v.findViewById(R.id.tv_name);
			name.setText(object.title);
		} else {
			v = null;
		}
		return v;
	}
}
