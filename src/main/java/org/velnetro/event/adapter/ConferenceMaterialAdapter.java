/*
 * Shows conference and session materials as a list split into pinned headers. initData wraps each
 * input object in a PinnedItem, turning strings into headers and everything else into items tagged
 * with their header's index. createRowView then shows either the header part or the item part of
 * the same row layout.
 */
package org.velnetro.event.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import edu.milavia.adapter.ArrayAdapterPinnedItem;
import edu.milavia.image.ImageLoader;
import edu.milavia.pojo.PinnedItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.velnetro.elfa2016.R;
import org.velnetro.event.pojo.TopicPO;

public class ConferenceMaterialAdapter extends ArrayAdapterPinnedItem {

	private DateFormat dateFormat;
	private DateFormat dateFormatDay;

	public ConferenceMaterialAdapter(Context context, int resource, List<Object> objects, ImageLoader imageLoader,
			int sectionsNumber) {
		super(context, resource, objects, imageLoader, sectionsNumber);
		init();
	}

	public ConferenceMaterialAdapter(Context context, int resource, Object[] objects, ImageLoader imageLoader,
			int sectionsNumber) {
		super(context, resource, objects, imageLoader, sectionsNumber);
		init();
	}

	private void init() {
		dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		dateFormatDay = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
	}

	// Strings become section headers (type 1), everything else an item (type 0)
	@Override
	protected void initData(Object[] objects, int sectionsNumber) {

		// Holds one entry per header string, so sectionsNumber must be at least the number of
		// strings in objects, or the store below runs past the end of the array.
		sections = new PinnedItem[sectionsNumber];
		int listPosition = 0;
		int sectionPosition = 0;

		for (Object object : objects) {

			if (object instanceof String) {
				PinnedItem item = new PinnedItem(1, object);
				item.setSectionPosition(sectionPosition);
				item.setListPosition(listPosition++);
				sections[sectionPosition++] = item;
				add(item);
			} else {
				PinnedItem item = new PinnedItem(0, object);
				// sectionPosition has already moved past the latest header, so minus one gives
				// that header's index. For the input [header, t1, t2, header, t3], t1 and t2 get
				// section 0 and t3 gets section 1, with list positions 1, 2 and 4.
				item.setSectionPosition(sectionPosition - 1);
				item.setListPosition(listPosition++);
				add(item);
			}
		}

	}
	@Override
	protected View createRowView(View v, Object item) {
		PinnedItem pItem = (PinnedItem) item;

		if (pItem.getType() == 1) {
			v.findViewById(R.id.row_conference_material_section).setVisibility(View.VISIBLE);
			v.findViewById(R.id.row_conference_material_item).setVisibility(View.GONE);

			TextView tvSection = (TextView) v.findViewById(R.id.row_conference_material_section_tv);
			tvSection.setText(pItem.getData().toString());			
		} else {
			v.findViewById(R.id.row_conference_material_section).setVisibility(View.GONE);
			v.findViewById(R.id.row_conference_material_item).setVisibility(View.VISIBLE);

			TopicPO data = (TopicPO) pItem.getData();
			// Material rows never offer bookmarking, so that part of the shared programme row is
			// hidden.
			v.findViewById(R.id.row_programme_iv_bookmark_layout).setVisibility(View.GONE);

			// Category 0 shows only the topic. A null category goes to the session view along with
			// every non-zero value.
			if (data.getCategory() != null && data.getCategory().intValue() == 0) {
				v = conferenceMaterialView(v, data);
			} else {
				v = sessionMaterialView(v, data);
			}
		}
		return v;
	}

	private View conferenceMaterialView(View v, Object item) {

		TopicPO data = (TopicPO) item;

		TextView tvTitle = (TextView) v.findViewById(R.id.row_programme_tv_title);
		tvTitle.setText(data.getTopic());

		v.findViewById(R.id.row_programme_tv_time_layout).setVisibility(View.GONE);
		return v;
	}

	private View sessionMaterialView(View v, Object item) {

		TopicPO data = (TopicPO) item;

		TextView tvTitle = (TextView) v.findViewById(R.id.row_programme_tv_title);
		tvTitle.setText(data.getTopic());

		v.findViewById(R.id.row_programme_tv_time_layout).setVisibility(View.VISIBLE);

		// Gives two lines: the day with the English short month, then start and end in 24-hour
		// time, such as 09:00-10:30.
		String date = dateFormatDay.format(data.getStartDatetime()) + "\n";
		String time = dateFormat.format(data.getStartDatetime()) + "-" + dateFormat.format(data.getEndDatetime());
		TextView tvTime = (TextView) v.findViewById(R.id.row_programme_tv_time);
		tvTime.setText(date + time);
		return v;
	}
}
