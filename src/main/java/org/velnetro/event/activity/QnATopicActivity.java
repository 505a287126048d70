/*
 * Lists event topics fetched in a background task and opens a live Q&A screen for the topic
 * tapped. It reuses the programme layout, hiding the radio group and showing only the list
 * container. The list's adapter starts empty and is refilled when the task gets code 1000. Only
 * the tapped topic's id is passed on, not the whole topic.
 */
package org.velnetro.event.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import edu.milavia.webservice.json.JSONHelper;
import edu.milavia.webservice.json.Output;

import java.util.ArrayList;

import org.velnetro.elfa2016.R;
import org.velnetro.event.adapter.ProgrammeListAdapter;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.TopicPO;
import org.json.JSONObject;

public class QnATopicActivity extends BaseActivity implements ListView.OnItemClickListener {

    /**
     * Created empty and attached to the list before loading, so the task only has to clear and
     * refill it.
     */
    private ProgrammeListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_programme_main);
        this.setContentLayout(R.id.programme_contentLayout, false);

        this.adapter = new ProgrammeListAdapter(QnATopicActivity.this,
                R.layout.row_programme, new ArrayList<Object>(0), TopicPO.class, null);

        // The shared layout carries the mode switch; hiding it and forcing the list container
        // visible leaves this screen with the list alone.
        this.findViewById(R.id.programme_radiogroup).setVisibility(View.GONE);
        this.findViewById(R.id.programme_my_ll).setVisibility(View.VISIBLE);

        ListView listView = (ListView) this.findViewById(R.id.programme_my_listview);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);

        // Nothing loads without network. If a task is already held in the field, it is executed
        // instead of a new one.
        if (this.isNetworkAvailableWithAlert()) {

            this.showLoading(true, View.GONE);

            if (this.task == null) {

                this.task = new GetQnATopicTask();
            }
            ((GetQnATopicTask) this.task).execute((Void) null);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        this.checkLoginSession();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        TopicPO topic = (TopicPO) parent.getItemAtPosition(position);

        Intent intent = new Intent(this, LiveQnAActivity.class);
        // Only the id is passed, keyed by the TopicPO class name, unlike the programme screen,
        // which passes the serialized topic.
        intent.putExtra(TopicPO.class.getName(), topic.getId());
        this.startActivity(intent);
    }

    private class GetQnATopicTask extends AsyncTask<Void, Void, Output> {

        @Override
        protected Output doInBackground(Void... voids) {

            Output response = null;

            try {

                response = ElfaApp.elfaService.findEventTopicWithDetail(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY).execute().body();
            } catch (Exception e) {

                // Any failure becomes code 9000, which falls through to the generic error alert.
                response = new Output("9000", null);
            }

            return response;
        }

        @Override
        protected void onPostExecute(Output response) {

            QnATopicActivity.this.task = null;

            if (!QnATopicActivity.this.isFinishing()) {

                try {

                    String responseCode = response.getCode();
                    if (responseCode.equals("1000")) {

                        JSONObject dataObject = response.getJsonObject();

                        Object[] topicArrays = JSONHelper.extractDataFromJson(
                                dataObject,
                                TopicPO.class.getSimpleName(),
                                TopicPO[].class, ElfaApp.gson);

                        // An empty result goes through showAlertboxAndClose, whereas the programme
                        // screen uses the plain alert for the same case.
                        if (topicArrays.length > 0) {

                            // Clearing before adding makes a repeated load replace the rows
                            // instead of appending to them.
                            QnATopicActivity.this.adapter.clear();
                            QnATopicActivity.this.adapter.addAll(topicArrays);
                            QnATopicActivity.this.adapter.notifyDataSetChanged();
                        } else {

                            QnATopicActivity.this.showAlertboxAndClose(
                                    getString(R.string.no_data_title),
                                    getString(R.string.no_data_message));
                        }
                    } else if (responseCode.equals("3001")) {

                        // Code 3001 goes to sessionExpired instead of an alert.
                        QnATopicActivity.this.sessionExpired();
                    } else {

                        QnATopicActivity.this.showAlertbox(
                                getString(R.string.error_title) + ":" + responseCode,
                                getString(R.string.application_error));
                    }
                } catch (Exception e) {

                    // Parse errors go through showAlertboxAndClose, unlike an unexpected code,
                    // which uses the plain alert.
                    QnATopicActivity.this.showAlertboxAndClose(getString(R.string.error_title),
                            getString(R.string.application_error));
                }

                QnATopicActivity.this.showLoading(false, View.VISIBLE);
            }
        }

        @Override
        protected void onCancelled() {

            // The cancel path resets the field and the loading state as onPostExecute does.
            QnATopicActivity.this.task = null;
            QnATopicActivity.this.showLoading(false, View.VISIBLE);
        }
    }
}
