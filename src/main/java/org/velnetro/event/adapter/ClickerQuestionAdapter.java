/*
 * Lists clicker questions as numbered rows for the clicker main screen and, in delete mode, lets
 * the user remove one. Each row's delete icon opens a confirmation dialog. Its confirm button
 * starts the activity's DeleteClickerTask for that question. The adapter holds only the mode flag
 * and the activity it was built with.
 */
package org.velnetro.event.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.milavia.adapter.ArrayAdapterItem;
import edu.milavia.image.ImageLoader;

import java.util.List;

import org.velnetro.elfa2016.R;
import org.velnetro.event.activity.ClickerMainActivity;
import org.velnetro.event.pojo.ClickerPO;

public class ClickerQuestionAdapter extends ArrayAdapterItem {

	private ClickerMainActivity activity;

	private boolean deleteMode = false;

	public ClickerQuestionAdapter(Context context, int textViewResourceId, List<Object> objects, Class<?> rowClass,
			ImageLoader imageLoader) {
		super(context, textViewResourceId, objects, rowClass, imageLoader);
		// The context must be a ClickerMainActivity, or this cast throws ClassCastException. The
		// activity is later used for strings, the dialog and the delete task.
		activity = (ClickerMainActivity) context;
	}

	public ClickerQuestionAdapter(Context context, int textViewResourceId, Object[] objects, Class<?> rowClass,
			ImageLoader imageLoader) {
		super(context, textViewResourceId, objects, rowClass, imageLoader);
		activity = (ClickerMainActivity) context;
	}

	@Override
	protected View createRowView(View v, Object item) {

		// Numbering is one-based: the item at position 0 shows the question label followed by "
		// 1:".
		final int seq = (getPosition(item) + 1);

		final ClickerPO clicker = (ClickerPO) item;

		TextView tvQuestion = (TextView) v.findViewById(R.id.row_clicker_question);
		tvQuestion.setText(activity.getString(R.string.label_question) + " " + seq + ":");

		TextView tvQuestionText = (TextView) v.findViewById(R.id.row_clicker_question_text);
		tvQuestionText.setText(clicker.getQuestion());

		ImageView ivDelete = (ImageView) v.findViewById(R.id.row_clicker_question_iv_delete);

		if (deleteMode) {

			ivDelete.setVisibility(View.VISIBLE);
			ivDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onDeleteClicked(clicker);
				}
			});
		} else {
			ivDelete.setVisibility(View.GONE);
			// Clearing the listener as well as hiding the icon leaves no delete action bound to
			// this row outside delete mode.
			ivDelete.setOnClickListener(null);
		}
		return v;
	}

	/**
	 * Only stores the flag; a row picks up the change only when createRowView next runs for it.
	 */
	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
	}

	private void onDeleteClicked(final ClickerPO clickerPO) {
		new AlertDialog.Builder(activity).setMessage(R.string.delete_question_msg)
				.setTitle(R.string.delete_question_title).setCancelable(false)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						activity.new DeleteClickerTask().execute(clickerPO);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
}
