/*
 * Drives the clicker screens end to end under Robolectric against the test base's service, once as
 * an attendee and once as a speaker. questions opens topic 11 from the topic list and returns its
 * question list after checking the speaker flag carried in the intent, and open starts the detail
 * screen for the first question. The attendee test answers, reopens to see the lock, then follows
 * the results screen through polling, pause and resume. The speaker test creates a question with
 * five answers and deletes both questions. The user logged in first must match the speaker value
 * passed to questions, which only asserts it.
 */
package org.velnetro.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.velnetro.elfa2016.R;
import org.velnetro.event.activity.*;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.ClickerPO;
import org.velnetro.event.pojo.TopicPO;

/** Clicker for attendees and for speakers. */
public class ClickerTest extends AppTestBase {

	/**
	 * Builds the topic list, finds topic 11 and clicks it, then builds the question screen from
	 * the started intent and waits until it has at least one row. The speaker argument is
	 * asserted, not set: it must match what the app put into the isSpeaker extra for the logged-in
	 * user.
	 */
	private ClickerMainActivity questions(boolean speaker) throws Exception {
		final ClickerTopicActivity topics = Robolectric.buildActivity(ClickerTopicActivity.class).setup().visible().get();
		final ListView list = (ListView) topics.findViewById(R.id.programme_my_listview);
		assertRowsLaidOut(list);
		int keynote = 0;
		// Finds the topic by id rather than by position, so the order of topics does not matter;
		// the scan has no upper bound, so topic 11 must be in the list.
		while (((TopicPO) list.getAdapter().getItem(keynote)).getId() != 11) {
			keynote++;
		}
		list.performItemClick(null, keynote, keynote);
		// The click only records the started intent; the question screen does not exist until it
		// is built from that intent below.
		Intent intent = shadowOf(topics).getNextStartedActivity();
		assertEquals(speaker, intent.getBooleanExtra("isSpeaker", false));
		final ClickerMainActivity main = refreshedWhileLoading(ClickerMainActivity.class, intent).get();
		waitFor(() -> ((ListView) main.findViewById(R.id.clicker_main_listView)).getAdapter().getCount() > 0);
		return main;
	}

	/**
	 * Clicks the first row of the question list and builds the detail screen from the intent that
	 * click started; setup runs create, start and resume, but the screen is not made visible.
	 */
	private ClickerDetailActivity open(ClickerMainActivity main) {
		((ListView) main.findViewById(R.id.clicker_main_listView)).performItemClick(null, 0, 0);
		return Robolectric.buildActivity(ClickerDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void anAttendeeAnswersOnceAndSeesTheCountedResults() throws Exception {
		login("alice@example.com", "alicepass1");
		ClickerDetailActivity detail = open(questions(false));
		ListView choices = (ListView) detail.findViewById(R.id.clicker_detail_listView);
		// Four rows: row 0 is the question itself (a ClickerPO) and rows 1 to 3 are its choices,
		// as the getItem casts below show.
		assertEquals(4, choices.getAdapter().getCount());
		// Position 2 is the second choice, which is why bar 1 later carries the single vote.
		choices.performItemClick(null, 2, 2);
		click(detail.findViewById(R.id.titleBar_btn_right));
		// Confirms the submit; success is seen when the right title button is relabelled to view
		// the response.
		click(alert().getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> detail.getString(R.string.label_view_response).equals(((TextView) detail.findViewById(R.id.titleBar_btn_right)).getText().toString()));

		// reopened, the question shows the answer and is locked
		ClickerDetailActivity again = open(questions(false));
		ListView locked = (ListView) again.findViewById(R.id.clicker_detail_listView);
		// Row 0's submitted marker being visible and row 2 still being checked show that the
		// answer survived the reload and the question is locked.
		assertEquals(View.VISIBLE, locked.getAdapter().getView(0, null, locked).findViewById(R.id.row_clicker_detail_submitted).getVisibility());
		assertTrue(((android.widget.CheckedTextView) locked.getAdapter().getView(2, null, locked).findViewById(R.id.row_clicker_detail_choice_check)).isChecked());
		// The question id and the first choice id are taken here so that another user's vote can
		// be posted straight to the service below.
		int question = ((ClickerPO) locked.getAdapter().getItem(0)).getId();
		int other = ((ClickerPO.Choice) locked.getAdapter().getItem(1)).getId();

		// results: one bar per choice with its count and percentage
		click(again.findViewById(R.id.titleBar_btn_right));
		Intent intent = shadowOf(again).getNextStartedActivity();
		ActivityController<ClickerResultActivity> controller = Robolectric.buildActivity(ClickerResultActivity.class, intent).setup().visible();
		final ClickerResultActivity result = controller.get();
		final LinearLayout bars = (LinearLayout) result.findViewById(R.id.clicker_result_barView_layout);
		// Three bars, one per choice, in choice order: with only the answer above, bar 0 reads 0
		// and bar 1 holds 1 of 1 votes, so 100%.
		waitFor(() -> bars.getChildCount() == 3);
		assertEquals("0", ((TextView) bars.getChildAt(0).findViewById(R.id.clicker_result_bar_count)).getText().toString());
		assertEquals("1", ((TextView) bars.getChildAt(1).findViewById(R.id.clicker_result_bar_count)).getText().toString());
		assertEquals("100%", ((TextView) bars.getChildAt(1).findViewById(R.id.clicker_result_bar_percentage)).getText().toString());

		// another answer arrives: polled every 10 s only while the switch is on
		String bobToken = ElfaApp.elfaService.authencateUser("bob@example.com", "temporary1").execute().body()
				.getJsonObject().getJSONObject("User").getString("securityToken");
		// Email and token are each Base64-encoded with NO_WRAP, so no trailing newline enters the
		// values; the vote goes to the first choice, which is bar 0.
		ElfaApp.elfaService.submitClickerResponse(android.util.Base64.encodeToString("bob@example.com".getBytes(), android.util.Base64.NO_WRAP),
				android.util.Base64.encodeToString(bobToken.getBytes(), android.util.Base64.NO_WRAP), question, other, 3).execute();
		final TextView countA = (TextView) bars.getChildAt(0).findViewById(R.id.clicker_result_bar_count);
		// Advances the main looper 11 s, past one 10 s poll interval, then gives background work
		// 300 ms and drains the looper again; bar 0 still reading 0 shows that no poll ran while
		// the switch was off.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("0", countA.getText().toString());
		Switch auto = (Switch) result.findViewById(R.id.clicker_result_auto_refresh);
		// Turning the switch on starts polling; after the next poll bar 0 reads 1 and bar 1 drops
		// to 1 of 2 votes, 50%.
		auto.setChecked(true);
		waitFor(() -> "1".equals(countA.getText().toString()));
		assertEquals("50%", ((TextView) bars.getChildAt(1).findViewById(R.id.clicker_result_bar_percentage)).getText().toString());
		// both bars are redrawn to the same height, and every share stays on the chart
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		// With equal counts of 1, both bar views must reach the same positive height, and tops at
		// or above 0 show that neither bar nor its percentage label is pushed above the chart.
		int height = bars.getChildAt(1).findViewById(R.id.clicker_result_bar_view).getHeight();
		assertTrue(height > 0);
		assertEquals(height, bars.getChildAt(0).findViewById(R.id.clicker_result_bar_view).getHeight());
		for (int i = 0; i < 2; i++) {
			assertTrue(bars.getChildAt(i).getTop() >= 0 && bars.getChildAt(i).findViewById(R.id.clicker_result_bar_percentage).getTop() >= 0);
		}

		// a poll still running when the screen is left schedules no more; coming back polls again
		final View polling = result.findViewById(R.id.titleBar_pb);
		// The test holds the monitor of service across these steps; the assertions show that the
		// poll started after another 10 s is still in flight (progress visible) while it is held,
		// and the screen is paused during that poll.
		synchronized (service) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
			assertEquals(View.VISIBLE, polling.getVisibility());
			controller.pause();
		}
		// Once the monitor is released, the running poll finishes and hides the progress bar.
		waitFor(() -> polling.getVisibility() == View.GONE);
		synchronized (service) {
			// 11 s after the pause no new poll has started, so the finished poll scheduled no
			// successor; resume then starts one at once, as the progress bar shows after a single
			// idle.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
			assertEquals(View.GONE, polling.getVisibility());
			controller.resume();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, polling.getVisibility());
		}
		// Lets the poll started on resume finish before the test ends.
		waitFor(() -> polling.getVisibility() == View.GONE);
	}

	@Test
	public void aSpeakerCreatesAndDeletesQuestions() throws Exception {
		// chen is the speaker account, so questions(true) below passes its assertion.
		login("chen@example.com", "chenpass12");
		final ClickerMainActivity main = questions(true);
		click(main.findViewById(R.id.titleBar_iv_more));
		pickMenuItem(R.id.clicker_menu_new);
		Intent intent = shadowOf(main).getNextStartedActivity();
		ClickerNewActivity create = Robolectric.buildActivity(ClickerNewActivity.class, intent).setup().get();
		// The new-question screen shows a question dialog as it starts; accepting it empty leaves
		// the question unset, and submitting then reports the missing question.
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		click(question.getButton(DialogInterface.BUTTON_POSITIVE));
		click(create.findViewById(R.id.titleBar_btn_right));
		assertEquals(create.getString(R.string.clicker_question_missing), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		click(create.findViewById(R.id.clicker_new_question_iv_edit));
		question = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(question).getView()).setText("Best port city?");
		click(question.getButton(DialogInterface.BUTTON_POSITIVE));
		click(create.findViewById(R.id.titleBar_btn_right));
		// With a question but no answers, validation names the first empty answer, A.
		assertEquals("Please fill in answer A.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		LinearLayout answers = (LinearLayout) create.findViewById(R.id.clicker_new_answer_ll);
		// The first two answer rows exist from the start and are filled by editing; the next three
		// are added with the add button, giving five answers labelled A to E.
		for (int i = 0; i < 2; i++) {
			click(answers.getChildAt(i).findViewById(R.id.clicker_new_answer_iv_edit));
			AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(answer).getView()).setText("City " + i);
			click(answer.getButton(DialogInterface.BUTTON_POSITIVE));
		}
		for (int i = 2; i < 5; i++) {
			click(create.findViewById(R.id.clicker_new_answer_btn_add));
			AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(answer).getView()).setText("City " + i);
			click(answer.getButton(DialogInterface.BUTTON_POSITIVE));
		}
		// After the fifth answer the add row is hidden, so five is the most the screen allows.
		assertEquals(View.GONE, create.findViewById(R.id.clicker_new_answer_btn_add_ll).getVisibility());
		assertTrue(texts(answers).contains("Answer E"));
		click(create.findViewById(R.id.titleBar_btn_right));
		click(alert().getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> create.isFinishing());

		// The create screen was built apart from main, so its result is handed to main by hand;
		// main then reloads and shows the new question as the second of two rows.
		shadowOf(main).receiveResult(intent, android.app.Activity.RESULT_OK, null);
		final ListView list = (ListView) main.findViewById(R.id.clicker_main_listView);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Best port city?", ((ClickerPO) list.getAdapter().getItem(1)).getQuestion());

		// delete mode removes both at the service and is left when none is left
		click(main.findViewById(R.id.titleBar_iv_more));
		pickMenuItem(R.id.clicker_menu_delete);
		// Each pass deletes the top row, confirms, and waits until the list shrinks to left, first
		// 1 and then 0.
		for (int left = 1; left >= 0; left--) {
			click(list.getAdapter().getView(0, null, list).findViewById(R.id.row_clicker_question_iv_delete));
			click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
			final int count = left;
			waitFor(() -> list.getAdapter().getCount() == count);
		}
		// With no question left, delete mode ends: the right title button is hidden and the more
		// icon is back.
		assertEquals(View.GONE, main.findViewById(R.id.titleBar_btn_right).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.titleBar_iv_more).getVisibility());
		// Asks the service directly for the topic 11 list and checks that the ClickerPO array is
		// empty, so the deletes reached the service and not only the screen.
		assertEquals(0, ElfaApp.gson.fromJson(ElfaApp.elfaService.findClickerList(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, 11, 2).execute().body()
				.getJsonObject().get("ClickerPO").toString(), ClickerPO[].class).length);
	}
}
