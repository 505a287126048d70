/*
 * Lists the event topics the server returns for feedback and opens a survey screen for the topic
 * the user taps. onCreate builds an empty list adapter and, when the network check passes, starts
 * a background task that calls the event service with the app's stored token pair. The task's
 * onPostExecute either fills the adapter or shows an alert, and it clears the inherited task
 * reference so a later task can start. Each tap sends the chosen topic's id to SurveyActivity.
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

/**
 * Session feedback activity - select session to give feedback
 */
public class SessionFeedbackActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ProgrammeListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_programme_main);
		setContentLayout(R.id.programme_contentLayout, false);
		
		// initiate adapter
		adapter = new ProgrammeListAdapter(this, R.layout.row_programme, new ArrayList(0), TopicPO.class, null);	
		
		// hide radio group
		findViewById(R.id.programme_radiogroup).setVisibility(View.GONE);
		// show listview
		findViewById(R.id.programme_my_ll).setVisibility(View.VISIBLE);

		// listview
		ListView list = (ListView) findViewById(R.id.programme_my_listview);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		
		// When the network check fails, nothing is fetched and the list stays empty.
		if (isNetworkAvailableWithAlert()){
			showLoading(true, View.GONE);
			
			// task is an inherited field, and a new task is built only when it is empty.
			if(task == null){
				task = new GetFeedbackTopicTask();
			}
			((GetFeedbackTopicTask)task).execute((Void)null);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();		
		checkLoginSession();
	}
		
	private class GetFeedbackTopicTask extends AsyncTask<Void, Void, Output> {
						
		@Override
		protected Output doInBackground(Void... params) {			
			Output response = null;
			try {		
				// Any exception from the call, such as a network failure, becomes an Output with
				// code 9000. onPostExecute reports that code through its generic error branch,
				// with the code in the alert title.
				response = ElfaApp.elfaService.findEventTopicWithFeedback(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY).execute().body();
			} catch (Exception e) {
				response = new Output("9000",null);
			}			
			return response;
		}		

		@Override
		protected void onPostExecute(final Output response) {
			// The reference is cleared before the isFinishing check, so it is released even when
			// the result is thrown away.
			task = null;
			
			if(isFinishing()){
				return;
			}
			
			try{
				String responseCode = response.getCode();
				// Only code 1000 carries topic data, and 3001 goes to the session-expired
				// handling. Every other code, including 9000, shows an alert but keeps the screen
				// open.
				if (responseCode.equals("1000")) {					
					JSONObject dataObject = response.getJsonObject();
					TopicPO[] topicArrays = JSONHelper.extractDataFromJson(dataObject, TopicPO.class.getSimpleName(), TopicPO[].class, ElfaApp.gson);
					// An empty array closes the screen after the no-data alert instead of leaving
					// an empty list.
					if(topicArrays.length > 0){ // ok
						// add item to the adapter
						adapter.clear();
						adapter.addAll(topicArrays);			
						
						// notify that data set has changed
						adapter.notifyDataSetChanged();
					} else {
						showAlertboxAndClose(getString(R.string.no_data_title), getString(R.string.no_data_message));
					}
					
				} else if(responseCode.equals("3001")){
					//session expired
					sessionExpired();
				} else {
					showAlertbox(getString(R.string.error_title)+":"+responseCode, getString(R.string.application_error));											
				}			
			} catch (Exception e) {
				// This path is reached when the response or the parsed array is null, or when
				// parsing throws. Unlike an unknown response code, it closes the screen.
				showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));											
			}
							
			showLoading(false, View.VISIBLE);
		}
		
		@Override
		protected void onCancelled() {
			task = null;
			showLoading(false, View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		
		TopicPO topic = (TopicPO)adapterView.getItemAtPosition(position);
		
		// intent to feedback form
		Intent feedback = new Intent(this, SurveyActivity.class);
		// Only the topic id is passed, keyed by the TopicPO class name, so SurveyActivity must
		// read the id under that same key.
		feedback.putExtra(TopicPO.class.getName(), topic.getId());
		startActivity(feedback);
	}
}
