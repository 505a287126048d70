/*
 * Shows delegates with name, company and profile photo, and filters them by typed text. The full
 * list is kept in originalData, while rows come from filteredData, which getCount and getItem
 * read. The filter builds a new list from originalData, swaps it into filteredData, then asks the
 * list to redraw.
 */
package org.velnetro.event.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import edu.milavia.adapter.ArrayAdapterItem;
import edu.milavia.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.velnetro.elfa2016.R;
import org.velnetro.event.pojo.UserAttendancePO;

public class DelegatesDirectoryAdapter extends ArrayAdapterItem implements Filterable {

	private List<Object> originalData = null;
	private List<Object> filteredData = null;
	private ItemFilter mFilter = new ItemFilter();

	public DelegatesDirectoryAdapter(Context context, int textViewResourceId, List<Object> objects, Class<?> rowClass,
			ImageLoader imageLoader) {
		super(context, textViewResourceId, objects, rowClass, imageLoader);
		// Kept as given, so every filter pass starts from the full list rather than from the
		// previous result.
		this.originalData = objects;
		this.filteredData = new ArrayList<Object>(this.originalData);
	}

	@Override
	protected View createRowView(View v, Object item) {

		UserAttendancePO data = (UserAttendancePO) item;

		TextView tvName = (TextView) v.findViewById(R.id.row_delegates_directory_tv_1);
		tvName.setText(data.getTitleName());

		TextView tvCompany = (TextView) v.findViewById(R.id.row_delegates_directory_tv_2);
		tvCompany.setText(data.getCompany());

		ImageView ivPhoto = (ImageView) v.findViewById(R.id.row_delegates_directory_profile_photo);

		String photoUrl = data.getDisplayPicture();
		// A null, empty or whitespace-only address skips the loader and sets the default picture
		// directly.
		if (photoUrl != null && !photoUrl.trim().isEmpty()) {
			imageLoader.displayImage(photoUrl, ivPhoto, R.drawable.default_profile);
		} else {
			ivPhoto.setImageResource(R.drawable.default_profile);
		}

		return v;
	}

	public int getCount() {
		return this.filteredData.size();
	}

	public Object getItem(int position) {
		return this.filteredData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public Filter getFilter() {
		return this.mFilter;
	}

	private class ItemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Matching ignores case by lowercasing both sides in the default locale. An empty
			// constraint is contained in every name, so it keeps everyone.
			String filterString = constraint.toString().toLowerCase(Locale.getDefault());
			FilterResults results = new FilterResults();

			final List<Object> list = originalData;

			int count = list.size();
			final List<UserAttendancePO> nlist = new ArrayList<UserAttendancePO>(count);

			UserAttendancePO filterableObject;

			for (int i = 0; i < count; i++) {

				filterableObject = (UserAttendancePO) list.get(i);
				// A person matches on display name or else on company, so one who matches both is
				// still added only once. Typing "ab" keeps a delegate whose display name contains
				// "Ab".
				if (filterableObject.getDisplayName().toLowerCase(Locale.getDefault()).contains(filterString)) {
					nlist.add(filterableObject);
				} else if (filterableObject.getCompany().toLowerCase(Locale.getDefault()).contains(filterString)) {
					nlist.add(filterableObject);
				}
			}
			results.values = nlist;
			results.count = nlist.size();

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Android calls this on the UI thread after performFiltering has run in the
			// background, so the list swap and the redraw both happen on the UI thread.
			filteredData = (List<Object>) results.values;
			notifyDataSetChanged();
		}
	}

}
