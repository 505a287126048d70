/*
 * Binds announcement objects to list rows: each row gets a title, the announcement body with web
 * addresses turned into tappable links, and the creation time formatted in English as day, short
 * month, year and 24-hour time.
 */
package org.velnetro.event.adapter;

import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import edu.milavia.adapter.ArrayAdapterItem;
import edu.milavia.image.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.velnetro.elfa2016.R;
import org.velnetro.event.pojo.AnnouncementPO;

public class AnnoucementAdapter extends ArrayAdapterItem {

	/**
	 * Built once per adapter by init, so the date pattern is not parsed again for every row.
	 */
	private DateFormat dateFormat;

	public AnnoucementAdapter(Context context, int textViewResourceId, List<Object> objects, Class<?> rowClass,
			ImageLoader imageLoader) {
		super(context, textViewResourceId, objects, rowClass, imageLoader);
		init();
	}

	public AnnoucementAdapter(Context context, int textViewResourceId, Object[] objects, Class<?> rowClass,
			ImageLoader imageLoader) {
		super(context, textViewResourceId, objects, rowClass, imageLoader);
		init();
	}

	private void init() {
		dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
	}

	@Override
	protected View createRowView(View v, Object item) {

		AnnouncementPO data = (AnnouncementPO) item;

		TextView tvTitle = (TextView) v.findViewById(R.id.row_announcement_title);
		tvTitle.setText(data.getTitle());

		TextView tvText = (TextView) v.findViewById(R.id.row_announcement_text);
		tvText.setText(data.getAnnouncement());
		// Runs after setText because Linkify scans the text already in the view, turning the web
		// URLs it finds into clickable spans.
		Linkify.addLinks(tvText, Linkify.WEB_URLS);

		TextView tvDate = (TextView) v.findViewById(R.id.row_announcement_datetime);
		tvDate.setText(dateFormat.format(data.getCreatedDatetime()));

		return v;
	}
}
