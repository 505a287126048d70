/*
 * Shows one programme topic, passed in the intent extras as a serialized TopicPO: name, date, time
 * range, venue, speakers and description. While adding speakers, onCreate sets isSpeaker when the
 * logged-in user is one of them. initPage then uses that flag and the topic's attendance flag to
 * show either a start-session button or the session tools. Starting a session runs
 * MarkAttendanceTask, which on success marks attendance on the topic and calls initPage again.
 * finish returns the topic, with any change, to the caller.
 */
package org.velnetro.event.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.milavia.webservice.json.Output;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.velnetro.elfa2016.R;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.SpeakerPO;
import org.velnetro.event.pojo.TopicPO;

public class ProgrammeDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Topic being shown; read from the extras, changed by MarkAttendanceTask and returned by
     * finish.
     */
    private TopicPO topic;
    /**
     * True when a listed speaker's user id equals the logged-in user's id; it opens the session
     * tools without marking attendance.
     */
    private boolean isSpeaker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        noAnimation = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programme_detail);
        setContentLayout(R.id.programme_detail_contentLayout, false);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            topic = (TopicPO) bundle.getSerializable(TopicPO.class.getName());
            if (topic == null) {
                showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
                return;
            }
            TextView tvSession = (TextView) findViewById(R.id.programme_detail_tv_session);
            tvSession.setText(topic.getTopic());

            TextView tvDate = (TextView) findViewById(R.id.programme_detail_tv_date);
            // "dd MMM" gives a two-digit day and an English month abbreviation.
            SimpleDateFormat datedf = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
            tvDate.setText(datedf.format(topic.getStartDatetime()));

            DateFormat df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            // Example: a start of 09:30 and an end of 11:00 give "09:30hrs to 11:00hrs".
            String timeString = df.format(topic.getStartDatetime()) + "hrs to " + df.format(topic.getEndDatetime())
                    + "hrs";

            TextView tvTime = (TextView) findViewById(R.id.programme_detail_tv_time);
            tvTime.setText(timeString);

            TextView tvVenue = (TextView) findViewById(R.id.programme_detail_tv_venue);
            tvVenue.setText(topic.getVenue());

            // A null or empty speaker list hides the whole speaker section.
            if (topic.getSpeakers() == null || topic.getSpeakers().isEmpty()) {
                findViewById(R.id.programme_detail_speaker_ll).setVisibility(View.GONE);
            } else {
                for (final SpeakerPO speakerPO : topic.getSpeakers()) {
                    LinearLayout speakerLayout = (LinearLayout) findViewById(R.id.programme_detail_speaker_layout);
                    // Each speaker row is inflated with no parent and appended to the same
                    // container, so rows follow list order.
                    View speakerView = LayoutInflater.from(this).inflate(R.layout.layout_speaker, null, false);
                    TextView tvSpeaker = (TextView) speakerView.findViewById(R.id.programme_detail_tv_speaker);
                    tvSpeaker.setText(speakerPO.getName());
                    // Only speakers flagged with profile detail get the arrow and a click that
                    // opens their profile along with the topic.
                    if (speakerPO.isProfileDetail()) {
                        speakerView.findViewById(R.id.programme_detail_iv_speaker_more).setVisibility(View.VISIBLE);
                        speakerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ProgrammeDetailActivity.this, SpeakerProfileDetailActivity.class);
                                intent.putExtra(SpeakerPO.class.getName(), speakerPO);
                                intent.putExtra(TopicPO.class.getName(), topic);
                                startActivity(intent);
                            }
                        });
                    }
                    speakerLayout.addView(speakerView);
                    if (speakerPO.getUserId().equals(ElfaApp.USER.getId())) {
                        isSpeaker = true;
                    }
                }
            }
            TextView tvTitle = (TextView) findViewById(R.id.programme_detail_tv_description);
            // initPage runs only after the speaker loop because it reads isSpeaker. When details
            // are off, the description is shown as an instruction and the action buttons stay
            // hidden.
            if (topic.getShowDetail()) {
                tvTitle.setText(topic.getDescription());
                initPage();
            } else {
                tvTitle.setVisibility(View.GONE);
                findViewById(R.id.programme_detail_button_layout).setVisibility(View.GONE);
                findViewById(R.id.programme_detail_instruction_layout).setVisibility(View.VISIBLE);
                TextView tvInstruction = (TextView) findViewById(R.id.programme_detail_tv_instruction);
                tvInstruction.setText(topic.getDescription());
            }
        } else {
            showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
        }
    }


    /**
     * Chooses between the start-session row and the tools row. It runs again after attendance
     * succeeds, which is why it hides the start row explicitly. The survey row stays only when the
     * topic has a survey; otherwise it is removed and gets no click listener.
     */
    private void initPage() {
        if (topic.isAttendanceMarked() || isSpeaker) {
            findViewById(R.id.programme_detail_start_rl).setVisibility(View.GONE);
            findViewById(R.id.programme_detail_started_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.programme_detail_papers_slides).setOnClickListener(this);
            findViewById(R.id.programme_detail_clicker).setOnClickListener(this);
            findViewById(R.id.programme_detail_qna).setOnClickListener(this);
            if (topic.getSurvey()) {
                findViewById(R.id.programme_detail_survey).setOnClickListener(this);
            } else {
                findViewById(R.id.programme_detail_survey_rl).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.programme_detail_start_rl).setVisibility(View.VISIBLE);
            View startSession = findViewById(R.id.programme_detail_start_section);
            startSession.setOnClickListener(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        checkLoginSession();
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // Returns the topic so the caller can pick up attendance marked here; the result code is
        // RESULT_OK in every case.
        data.putExtra(TopicPO.class.getName(), topic);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, data);
        } else {
            getParent().setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.programme_detail_start_section:
                // Passes false as the last argument of markAttendance.
                new MarkAttendanceTask().execute(false);
                break;
            case R.id.programme_detail_papers_slides:
                Intent intent = new Intent(this, TopicResourcesActivity.class);
                // These screens receive only the topic id, under the TopicPO class name as key.
                intent.putExtra(TopicPO.class.getName(), topic.getId());
                startActivity(intent);
                break;
            case R.id.programme_detail_clicker:
                intent = new Intent(this, ClickerMainActivity.class);
                intent.putExtra(TopicPO.class.getName(), topic.getId());
                // The clicker screen also learns whether the user is a speaker of this topic.
                intent.putExtra("isSpeaker", isSpeaker);
                startActivity(intent);
                break;
            case R.id.programme_detail_qna:
                intent = new Intent(this, LiveQnAActivity.class);
                intent.putExtra(TopicPO.class.getName(), topic.getId());
                startActivity(intent);
                break;
            case R.id.programme_detail_survey:
                intent = new Intent(this, SurveyActivity.class);
                intent.putExtra(TopicPO.class.getName(), topic.getId());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Represents an asynchronous task for marking attendance
     */
    private class MarkAttendanceTask extends AsyncTask<Boolean, Void, Output> {

        @Override
        protected void onPreExecute() {
            showLoading(true, View.VISIBLE);
        }

        @Override
        protected Output doInBackground(Boolean... params) {
            Output response = null;
            try {
                response = ElfaApp.elfaService.markAttendance(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, topic.getId(),
                        ElfaApp.USER.getId(), params[0]).execute().body();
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
                    // "1000" updates the topic in place and redraws through initPage; "3001" goes
                    // to sessionExpired; other codes show an alert with the code and leave the
                    // start button for another try. A null response throws at getCode and the
                    // catch closes the screen.
                    if (responseCode.equals("1000")) {
                        topic.setAttendanceMarked(true);
                        initPage();
                    } else if (responseCode.equals("3001")) {
                        sessionExpired();
                    } else {
                        showAlertbox(getString(R.string.error_title) + ":" + responseCode, getString(R.string.application_error));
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
}
