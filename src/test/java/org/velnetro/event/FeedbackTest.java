/*
 * Covers live Q&A and the session feedback survey through their screens under Robolectric. The Q&A
 * test opens the first topic, checks the seeded question, then asks an empty question and a real
 * one. survey builds the feedback survey from the first of two sessions, and page finds a survey
 * page by its question text, because the pager holds only some pages as child views and need not
 * keep them in order. The survey test walks the validation rules, submits, and reopens to find the
 * answers read-only.
 */
package org.velnetro.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.velnetro.elfa2016.R;
import org.velnetro.event.activity.*;
import org.velnetro.event.pojo.FaqPO;
import org.velnetro.event.pojo.TopicPO;

/** Live Q&A and the session feedback survey. */
public class FeedbackTest extends AppTestBase {

	@Test
	public void liveQnAListsAsksAndRejectsEmpty() throws Exception {
		login("alice@example.com", "alicepass1");
		QnATopicActivity topics = Robolectric.buildActivity(QnATopicActivity.class).setup().visible().get();
		final ListView topicList = (ListView) topics.findViewById(R.id.programme_my_listview);
		assertRowsLaidOut(topicList);
		topicList.performItemClick(null, 0, 0);
		Intent intent = shadowOf(topics).getNextStartedActivity();
		// The first topic's id, 11, travels in the intent under the TopicPO class name as key.
		assertEquals(11, intent.getIntExtra(TopicPO.class.getName(), 0));
		final LiveQnAActivity qna = refreshedWhileLoading(LiveQnAActivity.class, intent).get();
		final ListView list = (ListView) qna.findViewById(R.id.live_qna_listview);
		waitFor(() -> list.getAdapter().getCount() == 1);
		String row = texts(list.getAdapter().getView(0, null, list));
		// One seeded question, whose row shows its text, asker and time together.
		assertTrue(row, row.contains("Will the slides be shared?") && row.contains("by Bob Lim on 02-06-2016 09:30"));

		click(qna.findViewById(R.id.titleBar_btn_right));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the ask dialog with nothing typed is rejected with the empty-question message.
		click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(qna.getString(R.string.question_empty_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		click(qna.findViewById(R.id.titleBar_btn_right));
		ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("Where is Room A?");
		click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> list.getAdapter().getCount() == 2);
		FaqPO asked = (FaqPO) list.getAdapter().getItem(1);
		assertEquals("Where is Room A?", asked.getFaqText());
		// The new question is appended as the second row and is credited to the logged-in user.
		assertEquals("Alice Tan", asked.getSubmitBy());
	}

	/**
	 * Waits for both sessions and picks the first; once the pager's adapter is set, idling the
	 * main looper lets the pager create its page views so that page can find them.
	 */
	private SurveyActivity survey() throws Exception {
		SessionFeedbackActivity topics = Robolectric.buildActivity(SessionFeedbackActivity.class).setup().visible().get();
		final ListView list = (ListView) topics.findViewById(R.id.programme_my_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertRowsLaidOut(list);
		list.performItemClick(null, 0, 0);
		final SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, shadowOf(topics).getNextStartedActivity()).setup().get();
		waitFor(() -> ((ViewPager) survey.findViewById(R.id.surver_pager)).getAdapter() != null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return survey;
	}

	/**
	 * Maps index 0 to 2 to a question prefix; a page that is not a current child of the pager,
	 * such as page 2 while page 0 is shown, ends in an AssertionError, which is why the test moves
	 * the pager before reaching far pages.
	 */
	private View page(SurveyActivity survey, int index) {
		ViewPager pager = (ViewPager) survey.findViewById(R.id.surver_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (((android.widget.TextView) page.findViewById(R.id.survey_question_main)).getText().toString().startsWith(
					new String[] { "How useful", "Was the speaker", "Any other" }[index])) {
				return page;
			}
		}
		throw new AssertionError("page " + index);
	}

	@Test
	public void surveyPagesAnswersSubmitAndReadOnly() throws Exception {
		login("alice@example.com", "alicepass1");
		SurveyActivity survey = survey();
		ViewPager pager = (ViewPager) survey.findViewById(R.id.surver_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Next with no choice made is refused with the answer-required message, and the pager
		// stays on page 0.
		click(page(survey, 0).findViewById(R.id.survey_next_btn));
		assertEquals(survey.getString(R.string.survey_answer_require), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, pager.getCurrentItem());

		RadioGroup choices = (RadioGroup) page(survey, 0).findViewById(R.id.survey_rg);
		click(choices.getChildAt(2));
		click(page(survey, 0).findViewById(R.id.survey_next_btn));
		assertEquals(1, pager.getCurrentItem());
		// Jumps to the last page with page 1 still unanswered, so submitting asks for all answers.
		pager.setCurrentItem(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		click(survey.findViewById(R.id.titleBar_btn_right));
		assertEquals(survey.getString(R.string.survey_answer_all), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Page 1 is still a child after the jump because it sits next to page 2.
		click(((RadioGroup) page(survey, 1).findViewById(R.id.survey_rg)).getChildAt(0));
		EditText comment = (EditText) page(survey, 2).findViewById(R.id.survey_et);
		// Focus moves into the comment field and then out to the content layout before submitting.
		comment.requestFocus();
		comment.setText("Great talk");
		survey.findViewById(R.id.survey_contentlayout).requestFocus();
		click(survey.findViewById(R.id.titleBar_btn_right));
		click(alert().getButton(DialogInterface.BUTTON_POSITIVE));
		// Either outcome counts as submitted: the screen finishing or the submitted message being
		// shown.
		waitFor(() -> survey.isFinishing() || survey.getString(R.string.survey_submited_message).equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

		// reopened: the answers come back and the survey is read-only
		SurveyActivity again = survey();
		// After reopening, the third choice is checked but disabled, and the comment keeps its
		// text but cannot be edited.
		RadioButton chosen = (RadioButton) ((RadioGroup) page(again, 0).findViewById(R.id.survey_rg)).getChildAt(2);
		assertTrue(chosen.isChecked());
		assertFalse(chosen.isEnabled());
		((ViewPager) again.findViewById(R.id.surver_pager)).setCurrentItem(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		EditText text = (EditText) page(again, 2).findViewById(R.id.survey_et);
		assertEquals("Great talk", text.getText().toString());
		assertFalse(text.isEnabled());
	}
}
