/*
 * Shows an event programme loaded by a background task. Topics are grouped by calendar day into
 * view pager pages with sliding tabs, and a second mode lists only bookmarked topics, sorted by
 * start time. The task fills topicList and parallelSessionMap, and the public getters
 * getFragmentData and getParallelFragmentData read them by page index and by parent id, so both
 * hold data only after the task has run. Bookmark ids are kept in shared preferences and applied
 * again to the topics on each load. Tapping a parallel topic swaps the main layout for a fragment;
 * any other topic opens a detail screen whose attendance result is copied back.
 */
package org.velnetro.event.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import edu.milavia.common.util.SharedPreferenceHelper;
import edu.milavia.webservice.json.JSONHelper;
import edu.milavia.webservice.json.Output;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.velnetro.elfa2016.R;
import org.velnetro.event.adapter.ProgrammeListAdapter;
import org.velnetro.event.adapter.ProgrammePagerAdapter;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.fragment.ProgrammeParallelFragment;
import org.velnetro.event.pojo.TopicPO;
import org.velnetro.event.view.SlidingTabLayout;
import org.json.JSONObject;

public class ProgrammeMainActivity extends BaseActivity {

	private View allScheduleView;
	private View myScheduleView;
	/**
	 * One list per programme day, in the TreeMap's key order, indexed by pager position; it is
	 * empty until onPostExecute fills it once.
	 */
	private List<List<TopicPO>> topicList = new ArrayList<List<TopicPO>>(0);
	private ViewPager viewPager;
	private ListView myScheduleListView;
	/**
	 * Bookmarked topics keyed by their id as a string; saveBookmark persists its key set, and the
	 * sorted bookmark list is built from its values.
	 */
	private Map<String, TopicPO> bookmarkMap = new HashMap<String, TopicPO>();
	/**
	 * Maps the id of each parallel topic to the child topics whose parallel parent id points at
	 * it.
	 */
	private Map<String, List<TopicPO>> parallelSessionMap = new HashMap<String, List<TopicPO>>();
	/**
	 * Non-null only while the parallel-session view is shown; onBackPressed and isParallelView
	 * test it for that.
	 */
	private Fragment parallelFragment;
	/**
	 * Last topic tapped; it is passed to the parallel fragment as an argument, and
	 * onActivityResult writes the attendance result onto it.
	 */
	private TopicPO selectedTopic;
	/**
	 * Preference key for the stored bookmark id set, built from the class name plus a suffix.
	 */
	private String BOOKMARK = ProgrammeMainActivity.class.getName() + "BOOKMARK";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The day pages are built from topics loaded afresh, so a recreated screen restores none of
		// the fragments of the one before, and the pager keeps no saved pages to look them up.
		super.onCreate(null);
		setContentView(R.layout.activity_programme_main);
		setContentLayout(R.id.programme_contentLayout, false);
		this.allScheduleView = findViewById(R.id.programme_all_ll);
		
		this.allScheduleView.setVisibility(View.VISIBLE);
		this.viewPager = (ViewPager)findViewById(R.id.programme_viewpager);

		this.myScheduleView = findViewById(R.id.programme_my_ll);
		this.myScheduleListView = (ListView)findViewById(R.id.programme_my_listview);
		// Rows in the bookmark list go through handleItemOnClick, so a parallel topic opens the
		// parallel view here too.
		this.myScheduleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				TopicPO topic = (TopicPO)parent.getAdapter().getItem(position);
				handleItemOnClick(topic);
			}
		});
		
		RadioGroup radioGroup = (RadioGroup)findViewById(R.id.programme_radiogroup);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.programme_radio_all:
						ProgrammeMainActivity.this.myScheduleView.setVisibility(View.GONE);
						ProgrammeMainActivity.this.allScheduleView.setVisibility(View.VISIBLE);

						// The pager adapter is only set once a load has produced at least one day,
						// hence the null check.
						ProgrammePagerAdapter adapter =
								(ProgrammePagerAdapter)ProgrammeMainActivity.this.viewPager.getAdapter();
						if (adapter != null) {

							adapter.refreshFragmentData();
						}

						break;
					case R.id.programme_radio_my:
						// Rebuilt from bookmarkMap on each switch, so bookmarks added or removed
						// since the last switch show up.
						List<TopicPO> bookmarkList = new ArrayList<TopicPO>();
						for(Map.Entry<String, TopicPO> entry : bookmarkMap.entrySet()) {

							bookmarkList.add(entry.getValue());
						}
						// Sorted by start time, with ties ordered by id; for example, ids 7 and 3
						// with the same start give 3 then 7.
						Collections.sort(bookmarkList, new Comparator<TopicPO>() {

							@Override
							public int compare(TopicPO o1, TopicPO o2) {

								int result = o1.getStartDatetime().compareTo(o2.getStartDatetime());
								if (result == 0) {

									result = (o1.getId() > o2.getId()) ? 1 : -1;
								}
								return result;
							}
						});
						// The raw-type double cast is needed because Java generics do not convert
						// List<TopicPO> to the List<Object> the adapter takes.
						ProgrammeMainActivity.this.myScheduleListView.setAdapter(
								new ProgrammeListAdapter(ProgrammeMainActivity.this,
										R.layout.row_programme, (List<Object>)(List)bookmarkList, TopicPO.class, null));
						ProgrammeMainActivity.this.myScheduleView.setVisibility(View.VISIBLE);
						ProgrammeMainActivity.this.allScheduleView.setVisibility(View.GONE);
						break;
					default:
				}
			}
		});

		// Nothing loads when the network check fails. If a task is already held in the field, that
		// task is executed instead of a new one.
		if (this.isNetworkAvailableWithAlert()) {

			this.showLoading(true, View.GONE);

			if (this.task == null) {

				this.task = new GetTopicListTask();
			}
			((GetTopicListTask)this.task).execute((Void) null);
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		this.checkLoginSession();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 comes from handleItemOnClick. The detail screen works on a serialized
		// copy, so the attendance flag is copied back onto the in-memory topic. A screen recreated
		// meanwhile has no selected topic; the topics it loads afresh carry the marked attendance.
		switch (requestCode) {
			case 0:
				if (resultCode == Activity.RESULT_OK && this.selectedTopic != null) {

					TopicPO topic = (TopicPO)data.getSerializableExtra(
							TopicPO.class.getName());
					this.selectedTopic.setAttendanceMarked(topic.isAttendanceMarked());
				}
		}
	}

	@Override
	public void onBackPressed() {

		// Back first closes an open parallel-session view and only leaves the screen when none is
		// open.
		if (this.parallelFragment != null) {

			this.setParallelSessionViewVisibility(false);
		} else {

			super.onBackPressed();
		}
	}
	
	/**
	 * The topic is stored before branching, because the parallel fragment arguments and the
	 * write-back in onActivityResult both read selectedTopic.
	 */
	public void handleItemOnClick(TopicPO selectedTopic) {

		this.selectedTopic = selectedTopic;
		if (selectedTopic.getIsParallel()) {

			this.setParallelSessionViewVisibility(true);
		} else {
		
			Intent intent = new Intent(this, ProgrammeDetailActivity.class);
			intent.putExtra(TopicPO.class.getName(), selectedTopic);
			// Request code 0 is the one onActivityResult matches.
			this.startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * Flips the topic's bookmarked flag and its bookmarkMap entry together, then persists the
	 * whole id set; for example, an unbookmarked topic with id 12 gains key "12" and the flag
	 * true.
	 */
	public void bookmark(TopicPO bookmarkTopic) {

		if (bookmarkTopic.isBookmarked()) {
			
			bookmarkTopic.setBookmarked(false);
			this.bookmarkMap.remove(bookmarkTopic.getId().toString());
		} else {
			
			bookmarkTopic.setBookmarked(true);
			this.bookmarkMap.put(bookmarkTopic.getId().toString(), bookmarkTopic);
		}
		
		this.saveBookmark();
	}
	
	private void saveBookmark() {
		
		Set<String> set = bookmarkMap.keySet();
		// Only ids are stored; on the next load onPostExecute matches freshly parsed topics
		// against them.
		SharedPreferenceHelper.storeStringSet(BOOKMARK, set, this.sharedPref);
	}
	
	/**
	 * The index must be below topicList.size(), which is zero before the load finishes.
	 */
	public List<TopicPO> getFragmentData(int index) {
		
		return this.topicList.get(index);
	}
	
	public List<TopicPO> getParallelFragmentData(String key) {
		
		// Returns null for an id that was never registered as a parallel topic.
		return this.parallelSessionMap.get(key);
	}

	public boolean isBookmarkVisible() {

		// Judged from the bookmark view's visibility, which the radio listener toggles.
		return (this.myScheduleView.getVisibility() == View.VISIBLE);
	}

	public boolean isParallelView() {

		return (this.parallelFragment != null);
	}

	private void setParallelSessionViewVisibility(boolean show) {

		if (show) {

			// Hides the main layout and places a fresh parallel fragment in its own container,
			// with the selected topic as a serialized argument.
			this.findViewById(R.id.programme_parallel_layout).setVisibility(View.VISIBLE);
			this.findViewById(R.id.programme_main_layout).setVisibility(View.GONE);
			this.parallelFragment = new ProgrammeParallelFragment();
			Bundle args = new Bundle();
			args.putSerializable(TopicPO.class.getName(), this.selectedTopic);
			this.parallelFragment.setArguments(args);
			FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.programme_parallel_layout, this.parallelFragment);
			ft.commit();			
		} else {

			this.findViewById(R.id.programme_parallel_layout).setVisibility(View.GONE);
			this.findViewById(R.id.programme_main_layout).setVisibility(View.VISIBLE);
			FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
			// The fragment is removed and the field cleared, so isParallelView and onBackPressed
			// see the main view again, and the next show builds a new fragment.
			ft.remove(this.parallelFragment);
			ft.commit();
			this.parallelFragment = null;
		}
	}

	/**
	 * Fetches the current user's topics off the main thread, then builds the day pages, the
	 * bookmarks and the parallel map in onPostExecute.
	 */
	private class GetTopicListTask extends AsyncTask<Void, Void, Output> {
		
		@Override
		protected Output doInBackground(Void... voids) {

			Output response = null;
			
			try {
				
				response = ElfaApp.elfaService.getTopicList(
						ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY,
						ElfaApp.USER.getId()).execute().body();
			} catch (Exception e) {
				
				// Any failure becomes code 9000, which matches neither handled code and so reaches
				// the generic error alert.
				response = new Output("9000", null); 
			}
			
			return response;
		}

		@Override
		protected void onPostExecute(final Output response) {

			// Cleared first so that a later load can start, whichever branch follows.
			ProgrammeMainActivity.this.task = null;

			// All UI work is skipped once the activity is finishing.
			if (!ProgrammeMainActivity.this.isFinishing()) {
				
				try {

					String responseCode = response.getCode();
					if (responseCode.equals("1000")) {

						JSONObject dataObject = response.getJsonObject();
						
						TopicPO[] topicArrays = JSONHelper.extractDataFromJson(
								dataObject,
								TopicPO.class.getSimpleName(),
								TopicPO[].class, ElfaApp.gson);

						// Keys are midnight millis as strings, so the TreeMap orders pages by
						// comparing those strings.
						Map<String, List<TopicPO>> map = new TreeMap<String, List<TopicPO>>();
						// Titles are added in the order days first appear in the response, so they
						// line up with the sorted pages only when the response lists days in
						// ascending order.
						List<String> pageTitle = new ArrayList<String>();
						DateFormat sdf = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
						
						//Ids of bookmarked programme
						Set<String> set = sharedPref.getStringSet(BOOKMARK, new HashSet<String>(0));
						
						for (TopicPO topic : topicArrays) {
							// A stored id marks the newly parsed topic as bookmarked and registers
							// it in bookmarkMap, so bookmarks carry over across reloads.
							if (set.contains(topic.getId().toString())) {
								
								ProgrammeMainActivity.this.bookmarkMap.put(
										topic.getId().toString(), topic);
								topic.setBookmarked(true);
							}

							// A parallel topic gets an empty child list here and is still placed
							// on its day page below, unless it has a parent itself.
							if (topic.getIsParallel()) {

								ProgrammeMainActivity.this.parallelSessionMap.put(topic.getId().toString(),
									new ArrayList<TopicPO>());
							}

							// Topics with a parent id go only into their parent's list, never onto
							// a day page. The parent must come earlier in the response; otherwise
							// the list is null and the child is skipped.
							if (topic.getParallelParentId() != null) {

								List<TopicPO> list = ProgrammeMainActivity.this.parallelSessionMap.get(
										topic.getParallelParentId().toString());
								if (list != null) {

									list.add(topic);
								}
							} else {

								String key = getProgrammeDayKey(topic.getStartDatetime());
								
								List<TopicPO> list = map.get(key);
								if (list == null) {
									
									list = new ArrayList<TopicPO>();
									map.put(key, list);
									// One title per new day key, formatted as day plus short month
									// and upper-cased.
									pageTitle.add(sdf.format(topic.getStartDatetime()).toUpperCase(Locale.ENGLISH));
								}
								list.add(topic);
							}
						}
						
						for (Map.Entry<String, List<TopicPO>> entry : map.entrySet()) {

							ProgrammeMainActivity.this.topicList.add(entry.getValue());
						}
						
						// With no day pages, the no-data alert is shown and no pager adapter is
						// set.
						if (ProgrammeMainActivity.this.topicList.size() != 0) {

							ProgrammePagerAdapter pagerAdapter = new ProgrammePagerAdapter(getSupportFragmentManager(),
									ProgrammeMainActivity.this.topicList.size(), pageTitle);

							ProgrammeMainActivity.this.viewPager.setAdapter(pagerAdapter);
							ProgrammeMainActivity.this.viewPager.setVisibility(View.VISIBLE);

							//Set the default view to the second day of programme
							ProgrammeMainActivity.this.viewPager.setCurrentItem(1);

							// Tabs use a custom title view and are attached to the pager after its
							// adapter is set.
							SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout)findViewById(R.id.programme_sliding_tabs);
							mSlidingTabLayout.setCustomTabView(R.layout.layout_programme_title, R.id.programme_title_tv);
							mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.blue_005883));
							mSlidingTabLayout.setDistributeEvenly(true);
							mSlidingTabLayout.setViewPager(ProgrammeMainActivity.this.viewPager);
						} else {

							ProgrammeMainActivity.this.showAlertbox(
									getString(R.string.no_data_title),
									getString(R.string.no_data_message));
						}
					} else if (responseCode.equals("3001")) {
						
						// Code 3001 goes to sessionExpired instead of an alert.
						ProgrammeMainActivity.this.sessionExpired();
					} else {

						// Any other code, including 9000 from a failed call, is shown in the alert
						// title.
						ProgrammeMainActivity.this.showAlertbox(
								getString(R.string.error_title) + ":" + responseCode,
								getString(R.string.application_error));
					}
				} catch (Exception e) {

					// Parse or layout errors go through showAlertboxAndClose rather than the plain
					// alert used for a bad code.
					ProgrammeMainActivity.this.showAlertboxAndClose(getString(R.string.error_title),
							getString(R.string.application_error));					
				}
				
				// Reached on every branch once the activity is not finishing, so the loading state
				// is always cleared.
				ProgrammeMainActivity.this.showLoading(false, View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {

			// The cancel path resets the field and loading state just as onPostExecute does.
			ProgrammeMainActivity.this.task = null;
			ProgrammeMainActivity.this.showLoading(false, View.VISIBLE);
		}
		
		/**
		 * Returns the millis of local midnight on the date as a string. For example, 14:30 and
		 * 09:00 on the same day both map to that day's 00:00:00.000 value.
		 */
		private String getProgrammeDayKey(Date date) {
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Setting the hour, minute and second fields leaves milliseconds as they were, hence
			// the separate clear on the next line.
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			cal.set(Calendar.MILLISECOND, 0);
			return String.valueOf(cal.getTimeInMillis());
		}
	}
}
