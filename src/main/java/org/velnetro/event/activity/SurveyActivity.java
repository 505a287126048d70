/*
 * Shows a paged survey for one topic: questions come from a bundled JSON asset, previously saved
 * answers come from the remote service, and a ViewPager shows one question per page. onCreate
 * reads the topic id, loads and sorts the questions, wires the submit button and page listener,
 * then starts GetSurveyAnswerTask. The adapter is attached only when that fetch succeeds, because
 * every page reads surveyAnswerMap. Radio clicks and text-field focus loss write into that map,
 * and SubmitSurveyTask sends its values. A non-null submittedDatetime turns the survey read-only.
 */
package org.velnetro.event.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import edu.milavia.webservice.json.JSONHelper;
import edu.milavia.webservice.json.Output;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.velnetro.elfa2016.R;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.SurveyAnswer;
import org.velnetro.event.pojo.SurveyPO;
import org.velnetro.event.pojo.SurveyQuestion;
import org.velnetro.event.pojo.TopicPO;
import org.json.JSONObject;

public class SurveyActivity extends BaseActivity {
	private SurveyQuestion[] questions;
	/**
	 * Keyed by survey code, so each question holds at most one answer; created only when the
	 * answer fetch returns success.
	 */
	private Map<String, SurveyAnswer> surveyAnswerMap;
	/**
	 * Non-null once the server reports an earlier submission; it disables every input and stops
	 * page changes from revealing the submit button.
	 */
	private Date submittedDatetime;
	private ViewPager viewPager;
	private Integer topicId;
	private Button btnSubmit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.noAnimation = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey);
		setContentLayout(R.id.survey_contentlayout, false);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt yields 0 when the key is absent, so a missing topic still proceeds
			// with id 0.
			topicId = bundle.getInt(TopicPO.class.getName());

			questions = getQuestions();
			if (questions == null) {
				showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
				return;
			}
			
			// Relies on SurveyQuestion's natural ordering; the sorted index is the page index used
			// by the adapter, the page listener and the Next button.
			Arrays.sort(questions);
			btnSubmit = (Button) findViewById(R.id.titleBar_btn_right);
			btnSubmit.setText(R.string.label_submit);
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Take focus away from the text field so its answer is stored
					vwContentLayout.requestFocus();
					// Text questions get a map entry only after their field loses focus, which the
					// requestFocus above forces; an empty trimmed comment still counts as answered
					// because an entry exists.
					for(SurveyQuestion question: questions) {
						if(surveyAnswerMap.get(question.getSurveyCode()) == null) {
							showAlertbox(getString(R.string.error_title), getString(R.string.survey_answer_all));
							return;
						}
					}
					// Submission happens only after the user confirms the dialog; cancel just
					// dismisses it and keeps the entered answers.
					if (isNetworkAvailableWithAlert()) {
						new AlertDialog.Builder(SurveyActivity.this).setMessage(R.string.survey_submit_confirm).setTitle(R.string.confirmation)
								.setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										new SubmitSurveyTask().execute((Void) null);
									}
								}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								}).show();
					}
				}
			});
			
			viewPager = (ViewPager) findViewById(R.id.surver_pager);
			viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					int currentPage = viewPager.getCurrentItem();
					// Only the last page can show Submit; with 5 questions, selecting index 4
					// shows it unless the survey was already submitted, and any other index hides
					// it.
					if(currentPage != questions.length-1) {
						btnSubmit.setVisibility(View.GONE);
					} else {
						if (submittedDatetime==null) {
							btnSubmit.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			
			if (isNetworkAvailableWithAlert()) {
				showLoading(true, View.GONE);
				// The task field is shared with BaseActivity, and the callbacks below reset it to
				// null when they finish.
				if (task == null) {
					task = new GetSurveyAnswerTask();
				}
				((GetSurveyAnswerTask) task).execute((Void) null);
			}
			// The intro alert is shown whether or not the fetch started, since it does not depend
			// on the network.
			showAlertbox(getString(R.string.survey_intro_title), getString(R.string.survey_intro_message));
		} else {
			showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		checkLoginSession();
	}

	private SurveyQuestion[] getQuestions() {
		SurveyQuestion[] questions;
		try {
			InputStream is = getAssets().open("survey.json");
			// The buffer is sized by available() and filled with a single read; any I/O or JSON
			// error returns null, which onCreate treats as fatal and closes the screen.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String json = new String(buffer, "UTF-8");
			questions = ElfaApp.gson.fromJson(json, SurveyQuestion[].class);
		} catch (Exception e) {
			questions = null;
		}
		return questions;
	}

	private class GetSurveyAnswerTask extends AsyncTask<Void, Void, Output> {

		@Override
		protected Output doInBackground(Void... params) {
			Output response;
			try {
				response = ElfaApp.elfaService.findSurveyAnswer(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, ElfaApp.USER.getId(), topicId).execute()
						.body();
			} catch (Exception e) {
				// A failed call becomes code "9000", which matches neither handled code and so
				// ends in the generic error branch that shows the code.
				response = new Output("9000", null);
			}

			return response;
		}

		@Override
		protected void onPostExecute(final Output response) {
			task = null;
			if (!isFinishing()) {
				try {
					String responseCode = response.getCode();
					if (responseCode.equals("1000")) {
						JSONObject dataObject = response.getJsonObject();
						SurveyPO surveyPO = JSONHelper.extractDataFromJson(dataObject, SurveyPO.class.getSimpleName(), SurveyPO.class, ElfaApp.gson);
						List<SurveyAnswer> answerList = surveyPO.getSurveyAnswerList();
						submittedDatetime = surveyPO.getSubmitDatetime();
						// LinkedHashMap keeps insertion order, so the submitted list follows the
						// server's answer order, followed by answers the user adds.
						surveyAnswerMap = new LinkedHashMap<String, SurveyAnswer>();
						if(answerList != null) {
							for(SurveyAnswer ans: answerList) {
								surveyAnswerMap.put(ans.getSurveyCode(), ans);
							}
						}
						// Attaching the adapter only here guarantees that surveyAnswerMap and
						// submittedDatetime are set before any page is built.
						viewPager.setAdapter(new SurveyPagerAdapter());
					} else if (responseCode.equals("3001")) {
						sessionExpired();
					} else {
						showAlertboxAndClose(getString(R.string.error_title) + ":" + responseCode, getString(R.string.application_error));
					}
				} catch (Exception e) {
					// Covers a null response body or a missing SurveyPO in the data, which would
					// otherwise throw from the lines above.
					showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
				}
				showLoading(false, View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {
			task = null;
			showLoading(false, View.VISIBLE);
		}
	}

	private class SubmitSurveyTask extends AsyncTask<Void, Void, Output> {

		@Override
		protected void onPreExecute() {
			showLoading(true, View.VISIBLE);
		}

		@Override
		protected Output doInBackground(Void... params) {
			Output response;
			try {
				// Snapshot of the map values, so later UI edits do not change the list being sent.
				List<SurveyAnswer> surveylist = new ArrayList<SurveyAnswer>(surveyAnswerMap.values());
				response = ElfaApp.elfaService.submitSurvey(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, ElfaApp.USER.getId(), topicId, surveylist).execute().body();
			} catch (Exception e) {
				response = new Output("9000", null);
			}

			return response;
		}

		@Override
		protected void onPostExecute(final Output response) {
			task = null;
			if (!isFinishing()) {
				
				try {
					String responseCode = response.getCode();
					if (responseCode.equals("1000")) {
						// Success closes the screen, while the error branch below only alerts and
						// keeps the answers so the user can submit again.
						showAlertboxAndClose(getString(R.string.survey_submited_title), getString(R.string.survey_submited_message));
					} else if (responseCode.equals("3001")) {
						sessionExpired();
					} else {
						showAlertbox(getString(R.string.error_title) + ": " + responseCode, getString(R.string.application_error));
					}
				} catch (Exception e) {
					showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
				}
				showLoading(false, View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {
			task = null;
			showLoading(false, View.VISIBLE);
		}
	}

	/**
	 * Builds one page per sorted question, choosing radio buttons or a free-text field, and stores
	 * edits straight into surveyAnswerMap.
	 */
	private class SurveyPagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		SurveyPagerAdapter() {
			super();
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return questions.length;
		}

		@Override
		public Object instantiateItem(View view, final int position) {
			// Each page inflates a fresh view; destroyItem removes it when the pager drops that
			// position.
			View viewQuestion = inflater.inflate(R.layout.layout_survey, null);
			final SurveyQuestion question = questions[position];
			SurveyAnswer answer = surveyAnswerMap.get(question.getSurveyCode());
			final EditText editText = (EditText) viewQuestion.findViewById(R.id.survey_et);
			TextView mainQuestion = (TextView) viewQuestion.findViewById(R.id.survey_question_main);
			mainQuestion.setText(question.getMainQuestion());

			if (question.getSubQuestion() != null && !question.getSubQuestion().isEmpty()) {
				TextView subQuestion = (TextView) viewQuestion.findViewById(R.id.survey_question_sub);
				subQuestion.setVisibility(View.VISIBLE);
				subQuestion.setText(question.getSubQuestion());
			}

			// A question with choices is answered by radio buttons; one without choices gets the
			// text field instead.
			if (question.getChoice() != null) {
				RadioGroup radioGroup = (RadioGroup) viewQuestion.findViewById(R.id.survey_rg);
				radioGroup.setVisibility(View.VISIBLE);
				// Each choice is {label, value}
				for (final String[] choices: question.getChoice()) {
					RadioButton radioButton = new RadioButton(SurveyActivity.this);
					radioGroup.addView(radioButton);
					radioButton.setText(choices[0]);
					// The stored answer holds the choice value (choices[1]), not the visible
					// label, so pre-checking compares values.
					if (answer != null && answer.getSurveyAnswer().equals(choices[1])) {
						radioButton.setChecked(true);
					}
					if (submittedDatetime != null) {
						radioButton.setEnabled(false);
					} else {
						radioButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								SurveyAnswer selectedAnswer = surveyAnswerMap.get(question.getSurveyCode());
								if (selectedAnswer == null) {
									// First selection creates the answer with a null first
									// argument; later clicks reuse the existing object and only
									// change its value.
									selectedAnswer = new SurveyAnswer(null, question.getSurveyCode(), choices[1]);
									surveyAnswerMap.put(question.getSurveyCode(), selectedAnswer);
								} else {
									selectedAnswer.setSurveyAnswer(choices[1]);
								}
							}
						});
					}
				}
			} else {
				editText.setVisibility(View.VISIBLE);
				editText.requestFocus();
				if (answer != null) {
					editText.setText(answer.getSurveyAnswer());
					editText.setSelection(editText.getText().length());
				}
				// Saving on focus loss is why the submit handler first moves focus away; the
				// keyboard is hidden at the same time.
				editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							String comment = editText.getText().toString().trim();
							SurveyAnswer selectedAnswer = surveyAnswerMap.get(question.getSurveyCode());
							if (selectedAnswer == null) {
								selectedAnswer = new SurveyAnswer(null, question.getSurveyCode(), comment);
								surveyAnswerMap.put(question.getSurveyCode(), selectedAnswer);
							} else {
								selectedAnswer.setSurveyAnswer(comment);
							}
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
						}
					}
				});
				// The listener above is still attached, but with the field disabled the stored
				// answer cannot be edited.
				if (submittedDatetime != null) {
					editText.setEnabled(false);
					editText.setInputType(InputType.TYPE_NULL);
					editText.setHint("");
				}
			}

			Button btnNext = (Button) viewQuestion.findViewById(R.id.survey_next_btn);

			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int currentPage = viewPager.getCurrentItem();
					SurveyQuestion question = questions[currentPage];
					// Only choice questions block Next; a text question may be left empty until
					// the final submit check.
					if (question.getChoice() != null && surveyAnswerMap.get(question.getSurveyCode()) == null) {
						showAlertbox(getString(R.string.error_title), getString(R.string.survey_answer_require));
					} else {
						viewPager.setCurrentItem(currentPage + 1);
					}
				}
			});

			Button btnPrevious = (Button) viewQuestion.findViewById(R.id.survey_previous_btn);
			btnPrevious.setVisibility(View.INVISIBLE);
			btnPrevious.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int currentPage = viewPager.getCurrentItem();
					viewPager.setCurrentItem(currentPage - 1);
				}
			});

			// Previous starts INVISIBLE, so the first page shows only Next and the last only
			// Previous; with a single question the first branch applies.
			if (position == 0) {
				btnNext.setVisibility(View.VISIBLE);
			} else if (position == questions.length - 1) {
				btnPrevious.setVisibility(View.VISIBLE);
			} else {
				btnPrevious.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.VISIBLE);
			}

			((ViewPager) view).addView(viewQuestion, 0);
			return viewQuestion;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so a plain equality check
			// identifies the page.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
