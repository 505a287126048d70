/*
 * Binds programme topics to rows in two ways, chosen by the hosting context. Inside
 * ProgrammeMainActivity, a row gets a bookmark toggle that calls back into the activity, and its
 * time adds the day only in bookmark or parallel view. In any other context the bookmark area is
 * hidden and the day is always shown.
 */
package org.velnetro.event.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.milavia.adapter.ArrayAdapterItem;
import edu.milavia.image.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.velnetro.elfa2016.R;
import org.velnetro.event.activity.ProgrammeMainActivity;
import org.velnetro.event.pojo.TopicPO;

public class ProgrammeListAdapter extends ArrayAdapterItem {

	private DateFormat dateFormat;
	private DateFormat dateFormatDay;

	public ProgrammeListAdapter(Context context, int textViewResourceId, List<Object> objects, Class<?> rowClass,
			ImageLoader imageLoader) {
		super(context, textViewResourceId, objects, rowClass, imageLoader);
		init(context);
	}

	public ProgrammeListAdapter(Context context, int textViewResourceId, Object[] objects, Class<?> rowClass,
			ImageLoader imageLoader) {
		super(context, textViewResourceId, objects, rowClass, imageLoader);
		init(context);
	}

	private void init(Context context) {
		dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		dateFormatDay = new SimpleDateFormat("dd MMM", Locale.ENGLISH);

	}

	@Override
	protected View createRowView(View v, Object item) {

		View rowView = null;

		Context c = getContext();
		// The context check runs for every row, so the same adapter renders differently depending
		// on which screen created it.
		if (c instanceof ProgrammeMainActivity) {
			rowView = programmeView(v, item);
		} else {
			rowView = otherView(v, item);
		}
		return rowView;
	}

	private View programmeView(View v, Object item) {

		final TopicPO data = (TopicPO) item;
		final ProgrammeMainActivity activity = (ProgrammeMainActivity) getContext();

		TextView tvTitle = (TextView) v.findViewById(R.id.row_programme_tv_title);
		tvTitle.setText(data.getTopic());

		ImageView ivBookmark = (ImageView) v.findViewById(R.id.row_programme_iv_bookmark);
		ivBookmark.setVisibility(View.VISIBLE);
		// A new listener is set on each bind and captures this row's topic, so a tap bookmarks the
		// topic now shown. notifyDataSetChanged afterwards redraws the rows, so icons are set
		// again from isBookmarked after the activity handles the tap.
		ivBookmark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.bookmark(data);
				notifyDataSetChanged();
			}
		});

		if (data.isBookmarked()) {
			ivBookmark.setImageResource(R.drawable.ic_bookmark_checked);
		} else {
			ivBookmark.setImageResource(R.drawable.ic_bookmark);
		}

		String time = dateFormat.format(data.getStartDatetime()) + "-" + dateFormat.format(data.getEndDatetime());
		TextView tvTime = (TextView) v.findViewById(R.id.row_programme_tv_time);

		// With either flag on, the text becomes two lines: the day with the short month, then the
		// time range. Otherwise it is just the range, such as 09:00-10:30.
		if (activity.isBookmarkVisible() || activity.isParallelView()) {
			String date = dateFormatDay.format(data.getStartDatetime()) + "\n";
			tvTime.setText(date + time);
		} else {
			tvTime.setText(time);
		}
		return v;
	}

	private View otherView(View v, Object item) {

		TopicPO data = (TopicPO) item;

		TextView tvTitle = (TextView) v.findViewById(R.id.row_programme_tv_title);
		tvTitle.setText(data.getTopic());

		// Hiding the whole bookmark layout, not just the icon, removes the toggle outside the
		// programme screen.
		v.findViewById(R.id.row_programme_iv_bookmark_layout).setVisibility(View.GONE);

		String date = dateFormatDay.format(data.getStartDatetime()) + "\n";
		String time = dateFormat.format(data.getStartDatetime()) + "-" + dateFormat.format(data.getEndDatetime());
		TextView tvTime = (TextView) v.findViewById(R.id.row_programme_tv_time);
		tvTime.setText(date + time);
		return v;
	}
}
