/*
 * Binds live Q&A entries to two-line rows: the question text, then who submitted it and when.
 */
package org.velnetro.event.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import edu.milavia.adapter.ArrayAdapterItem;
import edu.milavia.image.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.velnetro.elfa2016.R;
import org.velnetro.event.pojo.FaqPO;

public class LiveQnAAdapter extends ArrayAdapterItem {

	private DateFormat dateFormat;

	public LiveQnAAdapter(Context context, int textViewResourceId, List<Object> objects, Class<?> rowClass,
			ImageLoader imageLoader) {
		super(context, textViewResourceId, objects, rowClass, imageLoader);
		init();
	}

	public LiveQnAAdapter(Context context, int textViewResourceId, Object[] objects, Class<?> rowClass,
			ImageLoader imageLoader) {
		super(context, textViewResourceId, objects, rowClass, imageLoader);
		init();
	}

	private void init() {
		// Formats day-month-year with 24-hour time in English; used only for the second line of
		// each row.
		dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
	}

	@Override
	protected View createRowView(View v, Object item) {

		FaqPO data = (FaqPO) item;

		TextView tv1 = (TextView) v.findViewById(R.id.row_live_qna_tv_1);
		tv1.setText(data.getFaqText());

		// Joined as "by ", the submitter, " on " and the formatted submit time.
		String txt2 = "by " + data.getSubmitBy() + " on " + dateFormat.format(data.getSubmitDatetime());

		TextView tv2 = (TextView) v.findViewById(R.id.row_live_qna_tv_2);
		tv2.setText(txt2);

		return v;
	}
}
