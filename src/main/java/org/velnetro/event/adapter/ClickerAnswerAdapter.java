/*
 * Feeds one list that mixes a clicker question with its answer choices. Question rows show the
 * question text and, once the user has answered, a submitted marker. Choice rows show a code
 * label, the choice text and a check mark. The check shows on the row whose position equals
 * selectedIndex, which callers set and later read back to find the picked choice.
 */
package org.velnetro.event.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import edu.milavia.adapter.ArrayAdapterItem;
import edu.milavia.image.ImageLoader;

import java.util.List;

import org.velnetro.elfa2016.R;
import org.velnetro.event.pojo.ClickerPO;

public class ClickerAnswerAdapter extends ArrayAdapterItem {

	/**
	 * Visibility applied to the check box of every choice row; changed through setCheckVisibility
	 * and used the next time a row is bound.
	 */
	private int checkVisibility = View.VISIBLE;

	/**
	 * Position of the picked choice in this adapter, -1 until setSelectedIndex is called.
	 */
	private int selectedIndex = -1;

	public ClickerAnswerAdapter(Context context, int textViewResourceId, List<Object> objects, Class<?> rowClass,
			ImageLoader imageLoader) {
		super(context, textViewResourceId, objects, rowClass, imageLoader);
	}

	public ClickerAnswerAdapter(Context context, int textViewResourceId, Object[] objects, Class<?> rowClass,
			ImageLoader imageLoader) {
		super(context, textViewResourceId, objects, rowClass, imageLoader);
	}

	@Override
	protected View createRowView(View v, Object item) {

		// Anything that is not a Choice is taken to be the question row itself and is cast to
		// ClickerPO.
		if (item instanceof ClickerPO.Choice) {
			ClickerPO.Choice data = (ClickerPO.Choice) item;

			TextView tvLabel = (TextView) v.findViewById(R.id.row_clicker_detail_choice_label);
			// A choice with code B is labelled "B:".
			tvLabel.setText(data.getCode() + ":");

			TextView tvText = (TextView) v.findViewById(R.id.row_clicker_detail_choice_text);
			tvText.setText(data.getText());

			CheckedTextView tvCheck = (CheckedTextView) v.findViewById(R.id.row_clicker_detail_choice_check);
			tvCheck.setVisibility(checkVisibility);
			if (selectedIndex == getPosition(data)) {
				tvCheck.setChecked(true);
			} else {
				tvCheck.setChecked(false);
			}

			v.findViewById(R.id.row_clicker_detail_question_ll).setVisibility(View.GONE);
			v.findViewById(R.id.row_clicker_detail_choice_check_ll).setVisibility(View.VISIBLE);

		} else {

			ClickerPO data = (ClickerPO) item;

			TextView tvQuestion = (TextView) v.findViewById(R.id.row_clicker_detail_question_text);
			tvQuestion.setText(data.getQuestion());

			v.findViewById(R.id.row_clicker_detail_question_ll).setVisibility(View.VISIBLE);
			v.findViewById(R.id.row_clicker_detail_choice_check_ll).setVisibility(View.GONE);

			if (data.getUserChoice() != null) {
				v.findViewById(R.id.row_clicker_detail_submitted).setVisibility(View.VISIBLE);
			}
		}
		return v;
	}

	public void setCheckVisibility(int checkVisibility) {
		this.checkVisibility = checkVisibility;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public Object getSelectedChoice() {
		return getItem(selectedIndex);
	}
}
