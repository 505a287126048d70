/*
 * Robolectric tests of the programme screens against the replacement web service that AppTestBase
 * starts for each test. Each test logs in through the login form, builds a screen with
 * Robolectric, waits with waitFor for its background load, taps views with click and checks what
 * is shown or which intent was started. The topic helper asks the service directly with the tokens
 * ElfaApp holds, and startService clears those tokens, so every test that uses it logs in first.
 * The detail and profile screens are built from the intents that earlier screens started, so one
 * test can follow the app from screen to screen.
 */
package org.velnetro.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.velnetro.elfa2016.R;
import org.velnetro.event.activity.*;
import org.velnetro.event.pojo.TopicPO;
import org.velnetro.event.view.SlidingTabLayout;

/** Programme, programme detail and speakers. */
public class ProgrammeTest extends AppTestBase {

	/**
	 * visible() attaches the screen to a window, so its lists are measured and laid out and
	 * assertRowsLaidOut can check their row sizes.
	 */
	private ProgrammeMainActivity programme() throws Exception {
		return programme(Robolectric.buildActivity(ProgrammeMainActivity.class).setup().visible());
	}

	/**
	 * The pager has no adapter until the days have loaded, so waiting for one waits for the
	 * service. Taking the controller lets the screen that configurationChange or recreate returns
	 * be waited for in the same way.
	 */
	private ProgrammeMainActivity programme(ActivityController<ProgrammeMainActivity> controller) throws Exception {
		final ProgrammeMainActivity screen = controller.get();
		waitFor(() -> ((ViewPager) screen.findViewById(R.id.programme_viewpager)).getAdapter() != null);
		return screen;
	}

	/**
	 * The pager keeps neighbouring pages as children, so the shown page is the child whose left
	 * edge equals the pager's scroll. With 480-pixel pages and item 1 current, scrollX is 480, so
	 * the child laid out at left 480 is taken. The first child is the fallback.
	 */
	private ListView dayList(ProgrammeMainActivity screen) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.programme_viewpager);
		View page = pager.getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				page = pager.getChildAt(i);
			}
		}
		return (ListView) page.findViewById(R.id.fragment_programme_listview);
	}

	@Test
	public void daysAsTabsBookmarksAndMySchedule() throws Exception {
		login("alice@example.com", "alicepass1");
		ProgrammeMainActivity screen = programme();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.programme_viewpager);
		ViewGroup strip = (ViewGroup) ((SlidingTabLayout) screen.findViewById(R.id.programme_sliding_tabs)).getChildAt(0);
		// Two days give two tabs, and the screen opens on day two (item 1), not on the first tab.
		assertEquals(2, strip.getChildCount());
		assertEquals("02 JUN", ((TextView) strip.getChildAt(0).findViewById(R.id.programme_title_tv)).getText().toString());
		assertEquals("03 JUN", ((TextView) strip.getChildAt(1).findViewById(R.id.programme_title_tv)).getText().toString());
		assertEquals(1, pager.getCurrentItem());
		click(strip.getChildAt(0));
		assertEquals(0, pager.getCurrentItem());
		// Returning to day two means the bookmarks below go to the 03 JUN rows.
		click(strip.getChildAt(1));

		// bookmark the panel (09:00) and the parallel sessions (11:00) of day two
		ListView day = dayList(screen);
		assertRowsLaidOut(day);
		assertEquals("Panel: the next decade", ((TopicPO) day.getAdapter().getItem(0)).getTopic());
		// getView with a null convert view builds a new row, so the tap goes through the adapter's
		// listener. Fetching row 0 again then shows the icon the adapter now chooses.
		click(day.getAdapter().getView(1, null, day).findViewById(R.id.row_programme_iv_bookmark));
		click(day.getAdapter().getView(0, null, day).findViewById(R.id.row_programme_iv_bookmark));
		ImageView icon = (ImageView) day.getAdapter().getView(0, null, day).findViewById(R.id.row_programme_iv_bookmark);
		assertEquals(R.drawable.ic_bookmark_checked, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// kept across a restart of the screen, and "My schedule" lists them by time
		screen = programme();
		click(screen.findViewById(R.id.programme_radio_my));
		ListView mine = (ListView) screen.findViewById(R.id.programme_my_listview);
		assertRowsLaidOut(mine);
		// The 09:00 panel sorts before the 11:00 parallel sessions, even though they were
		// bookmarked in the other order.
		assertEquals(2, mine.getAdapter().getCount());
		assertEquals("Panel: the next decade", ((TopicPO) mine.getAdapter().getItem(0)).getTopic());
		assertEquals("Parallel sessions", ((TopicPO) mine.getAdapter().getItem(1)).getTopic());

		// un-bookmark
		click(mine.getAdapter().getView(0, null, mine).findViewById(R.id.row_programme_iv_bookmark));
		// Switching to All and back to My reloads the list, which now holds only the parallel
		// sessions.
		click(screen.findViewById(R.id.programme_radio_all));
		click(screen.findViewById(R.id.programme_radio_my));
		assertEquals(1, ((ListView) screen.findViewById(R.id.programme_my_listview)).getAdapter().getCount());
	}

	@Test
	public void aParallelTopicOpensItsSessionsInPlaceAndBackClosesThem() throws Exception {
		login("alice@example.com", "alicepass1");
		ProgrammeMainActivity screen = programme();
		ListView day = dayList(screen);
		// Row 1 is the parallel-sessions topic. Clicking it shows that topic's sessions in a
		// layout on this screen instead of starting an activity. idle runs the work the click
		// posted.
		day.performItemClick(null, 1, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.programme_parallel_layout).getVisibility());
		ListView sessions = (ListView) screen.findViewById(R.id.programme_parallel_listview);
		assertRowsLaidOut(sessions);
		assertEquals(2, sessions.getAdapter().getCount());
		assertEquals("Session A: shipping law", ((TopicPO) sessions.getAdapter().getItem(0)).getTopic());
		// Back only hides the sessions layout; the screen stays open.
		screen.onBackPressed();
		assertEquals(View.GONE, screen.findViewById(R.id.programme_parallel_layout).getVisibility());
		assertTrue(!screen.isFinishing());

		// Row 0, the panel, opens the detail screen and carries topic 15 as a serializable extra.
		day.performItemClick(null, 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProgrammeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(15, ((TopicPO) detail.getSerializableExtra(TopicPO.class.getName())).getId().intValue());
	}

	@Test
	public void theProgrammeSurvivesTurningThePhone() throws Exception {
		login("alice@example.com", "alicepass1");
		ActivityController<ProgrammeMainActivity> controller = Robolectric.buildActivity(ProgrammeMainActivity.class).setup().visible();
		ListView day = dayList(programme(controller));
		day.performItemClick(null, 0, 0);
		Intent detail = shadowOf(controller.get()).getNextStartedActivity();
		// The landscape qualifier takes effect through configurationChange, which rebuilds the
		// screen with its state.
		RuntimeEnvironment.setQualifiers("+land");
		assertRowsLaidOut(dayList(programme(controller.configurationChange())));

		// recreated while the detail is open, as after the system reclaimed it, it takes the result
		ProgrammeMainActivity screen = programme(controller.recreate());
		day = dayList(screen);
		assertRowsLaidOut(day);
		TopicPO marked = (TopicPO) detail.getSerializableExtra(TopicPO.class.getName());
		marked.setAttendanceMarked(true);
		// The result goes to the recreated screen, carrying the topic that the detail was started
		// with, now marked as attended.
		shadowOf(screen).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra(TopicPO.class.getName(), marked));

		// a bookmark dropped in "My schedule" leaves the restored day page too
		click(day.getChildAt(0).findViewById(R.id.row_programme_iv_bookmark));
		click(screen.findViewById(R.id.programme_radio_my));
		ListView mine = (ListView) screen.findViewById(R.id.programme_my_listview);
		assertRowsLaidOut(mine);
		click(mine.getChildAt(0).findViewById(R.id.row_programme_iv_bookmark));
		click(screen.findViewById(R.id.programme_radio_all));
		ImageView icon = (ImageView) day.getChildAt(0).findViewById(R.id.row_programme_iv_bookmark);
		assertEquals(R.drawable.ic_bookmark, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/**
	 * The topic list is fetched synchronously with execute(). The TopicPO array is read from the
	 * answer's data objects and parsed again with ElfaApp's Gson, so dates use its format. Returns
	 * null when no topic has the id.
	 */
	private TopicPO topic(int id) throws Exception {
		for (TopicPO t : org.velnetro.event.core.ElfaApp.gson.fromJson(org.velnetro.event.core.ElfaApp.elfaService
				.getTopicList(org.velnetro.event.core.ElfaApp.TOKEN_ID, org.velnetro.event.core.ElfaApp.TOKEN_KEY, 1).execute().body()
				.getJsonObject().get("TopicPO").toString(), TopicPO[].class)) {
			if (t.getId() == id) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Starts the detail screen directly with the topic extra, the same extra the programme list
	 * puts on its intent.
	 */
	private ProgrammeDetailActivity detail(TopicPO topic) {
		Intent intent = new Intent().putExtra(TopicPO.class.getName(), topic);
		return Robolectric.buildActivity(ProgrammeDetailActivity.class, intent).setup().get();
	}

	/** Taps the detail's first speaker and returns the profile it opens, fetched by speaker and topic. */
	private SpeakerProfileDetailActivity firstSpeaker(ProgrammeDetailActivity screen) throws Exception {
		// The tapped row is the first child of the speaker layout. The intent it starts feeds a
		// new profile screen, whose name stays empty until its fetch returns.
		click(((ViewGroup) screen.findViewById(R.id.programme_detail_speaker_layout)).getChildAt(0));
		final SpeakerProfileDetailActivity profile = Robolectric.buildActivity(SpeakerProfileDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		waitFor(() -> ((TextView) profile.findViewById(R.id.speaker_detail_tv_name)).getText().length() > 0);
		return profile;
	}

	@Test
	public void detailStartSessionMarksAttendanceAndUnlocksTheActions() throws Exception {
		login("alice@example.com", "alicepass1");
		final ProgrammeDetailActivity screen = detail(topic(11));
		// The text is also the assertion message, so a failure prints what the screen showed.
		String shown = texts(screen.findViewById(R.id.programme_detail_contentLayout));
		assertTrue(shown, shown.contains("Opening keynote") && shown.contains("02 Jun") && shown.contains("09:00hrs to 10:30hrs")
				&& shown.contains("Main Hall") && shown.contains("Prof Wei Chen") && shown.contains("How ports shape"));
		assertEquals(View.GONE, screen.findViewById(R.id.programme_detail_started_ll).getVisibility());
		click(screen.findViewById(R.id.programme_detail_start_section));
		waitFor(() -> screen.findViewById(R.id.programme_detail_started_ll).getVisibility() == View.VISIBLE);
		// The topic is fetched again from the service, so the check covers the attendance the
		// service recorded, not the topic the screen holds.
		assertTrue(topic(11).isAttendanceMarked());
		// The two arrays pair up by index: each button must open the screen at the same index,
		// with the topic id 11 as an int extra.
		int[] buttons = { R.id.programme_detail_papers_slides, R.id.programme_detail_clicker, R.id.programme_detail_qna, R.id.programme_detail_survey };
		Class<?>[] screens = { TopicResourcesActivity.class, ClickerMainActivity.class, LiveQnAActivity.class, SurveyActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			click(screen.findViewById(buttons[i]));
			Intent intent = shadowOf(screen).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(11, intent.getIntExtra(TopicPO.class.getName(), 0));
		}

		// the speaker's name opens the speaker profile fetched by speaker and topic
		SpeakerProfileDetailActivity profile = firstSpeaker(screen);
		String text = texts(profile.findViewById(R.id.speaker_detail_contentLayout));
		assertTrue(text, text.contains("Prof Wei Chen") && text.contains("Opening keynote") && text.contains("Why ports decide"));
		assertEquals(View.GONE, profile.findViewById(R.id.speaker_detail_abstract_layout).getVisibility());
	}

	@Test
	public void speakersGetTheActionsAtOnceAndHiddenDetailShowsTheInstruction() throws Exception {
		// Logged in as a speaker, so the actions show without starting the session, and the survey
		// row stays hidden.
		login("chen@example.com", "chenpass12");
		ProgrammeDetailActivity screen = detail(topic(15));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.programme_detail_started_ll).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.programme_detail_survey_rl).getVisibility());
		// the speaker's synopsis and abstract are the ones for this topic
		String text = texts(firstSpeaker(screen).findViewById(R.id.speaker_detail_contentLayout));
		// Topic 15's synopsis must appear, and the keynote's text must not.
		assertTrue(text, text.contains("Ten years of port automation.") && text.contains("Where automation will change") && !text.contains("Why ports"));
		// Topic 10 shows its instruction in place of the buttons.
		screen = detail(topic(10));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.programme_detail_instruction_layout).getVisibility());
		assertEquals("Collect your badge at the lobby.", ((TextView) screen.findViewById(R.id.programme_detail_tv_instruction)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.programme_detail_button_layout).getVisibility());
	}

	@Test
	public void speakersListWithPhotosAndDetail() throws Exception {
		final SpeakerProfileActivity screen = loggedIn(SpeakerProfileActivity.class, new Intent()).get();
		final ListView list = (ListView) screen.findViewById(R.id.speaker_profile_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		final ImageView photo = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.row_speaker_photo_iv);
		// The photo loads in the background, so the test waits until the drawable is no longer the
		// default resource.
		waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.default_speaker_photo);
		assertNotNull(((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap());
		// the cached image files are closed once decoded
		String images = new File(screen.getCacheDir(), "images").getCanonicalPath();
		waitFor(() -> {
			// Each entry of /proc/self/fd links to a file this process holds open. Any link that
			// resolves into the images folder means a cached file is still open.
			for (File fd : new File("/proc/self/fd").listFiles()) {
				if (fd.getCanonicalPath().startsWith(images)) {
					return false;
				}
			}
			return true;
		});
		// Row 1 is Ms Sara Lee, whose profile, topic and synopsis sections and photo stay hidden.
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		SpeakerProfileDetailActivity detail = Robolectric.buildActivity(SpeakerProfileDetailActivity.class, intent).setup().get();
		assertEquals("Ms Sara Lee", ((TextView) detail.findViewById(R.id.speaker_detail_tv_name)).getText().toString());
		for (int section : new int[] { R.id.speaker_detail_profile_layout, R.id.speaker_detail_topic_layout, R.id.speaker_detail_synopsis_layout }) {
			assertEquals(View.GONE, detail.findViewById(section).getVisibility());
		}
		assertEquals(View.GONE, detail.findViewById(R.id.speaker_detail_photo).getVisibility());
	}
}
