/*
 * Downloads the speaker profiles from the event service and shows them in a list whose rows get
 * their photos through an image loader. onCreate sets up the loader and adapter and, if the
 * network check passes, starts a background task. The task's onPostExecute either replaces the
 * adapter contents or shows an alert, and then calls pullToRefreshComplete. A tapped row passes
 * the whole profile object to SpeakerProfileDetailActivity, which can then display it without
 * another request. The loader's cache is cleared when the screen finishes.
 */
package org.velnetro.event.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import edu.milavia.image.ImageLoader;
import edu.milavia.webservice.json.JSONHelper;
import edu.milavia.webservice.json.Output;

import java.util.ArrayList;

import org.velnetro.elfa2016.R;
import org.velnetro.event.adapter.SpeakerProfileAdapter;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.SpeakerProfilePO;
import org.json.JSONObject;

public class SpeakerProfileActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private SpeakerProfileAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.activity_speaker_profile);
		setContentLayout(R.id.speaker_profile_contentlayout,false);
				
		// The loader is created with twice the attendee photo size in pixels, and the same loader
		// is handed to the adapter for the rows.
		imageLoader = new ImageLoader(this, getResources().getDimensionPixelSize(R.dimen.attendee_photo_size)*2);
		
		adapter = new SpeakerProfileAdapter(this, R.layout.row_speaker_profile, new ArrayList<Object>(0), SpeakerProfilePO.class, imageLoader);
		ListView listView = (ListView)findViewById(R.id.speaker_profile_listview);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(this);
				
		// execute task
		if(isNetworkAvailableWithAlert()){
			showLoading(true, View.GONE);
			// A new task is created only when the inherited task field is empty.
			if(task == null){
				task = new GetSpeakerProfileTask();
			}
			((GetSpeakerProfileTask)task).execute((Void)null);
		}
	}	
	
	@Override
	public void onResume(){
		super.onResume();		
		checkLoginSession();
	}
	
	
	@Override
	public void finish() {
		try{
			// Cache clearing is wrapped so that a failure in it cannot stop super.finish() from
			// running.
			if(imageLoader != null){
				imageLoader.clearCache();
			}
		} catch (Exception e){}	
		
		super.finish();
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		SpeakerProfilePO item = (SpeakerProfilePO) adapterView.getAdapter().getItem(position);
		Intent intent = new Intent(this, SpeakerProfileDetailActivity.class);
		// The whole profile is passed, so it travels as a Serializable extra. The class-name key
		// is the one SpeakerProfileDetailActivity checks first, before it falls back to fetching
		// by ids.
		intent.putExtra(SpeakerProfilePO.class.getName(), item);
		
		startActivity(intent);
	}
	
	/**
	 * Task to get speaker profile
	 */	
	private class GetSpeakerProfileTask extends AsyncTask<Void, Void, Output> {
						
		@Override
		protected Output doInBackground(Void... params) {			
			Output response = null;
			try {		
				response = ElfaApp.elfaService.findSpeakerProfile(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY).execute().body();
			} catch (Exception e) {
				// A failed call becomes code 9000, which ends up in the generic error alert below.
				response = new Output("9000",null);
			}			
			return response;
		}		

		@Override
		protected void onPostExecute(final Output response) {
			task = null;
			
			// Results that arrive after the screen has started finishing are dropped, and task has
			// already been cleared by then.
			if(isFinishing()){
				return;
			}
			
			try{
				String responseCode = response.getCode();
				if (responseCode.equals("1000")) {					
					JSONObject dataObject = response.getJsonObject();
					SpeakerProfilePO[] speakerArrays = JSONHelper.extractDataFromJson(dataObject, SpeakerProfilePO.class.getSimpleName(), SpeakerProfilePO[].class, ElfaApp.gson);
					// add item to the adapter
					if(speakerArrays.length > 0){						
						adapter.clear();
						adapter.addAll(speakerArrays);
						
						// notify that data set has changed
						adapter.notifyDataSetChanged();
					} else {
						showAlertboxAndClose(getString(R.string.no_data_title), getString(R.string.speaker_profile_nodata));
					}
				} else if(responseCode.equals("3001")){
					//session expired
					sessionExpired();					
				} else {
					// Unknown codes show the code in the alert title but leave the list as it was.
					showAlertbox(getString(R.string.error_title)+": "+responseCode, getString(R.string.application_error));					
				}			
			} catch (Exception e) {
				// A null response or a parse failure closes the screen instead.
				showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
			}
			
			showLoading(false, View.VISIBLE);			
			
			// This call runs after both the success and the error paths, whenever the screen is
			// not finishing.
			pullToRefreshComplete();
		}
		
		@Override
		protected void onCancelled() {
			task = null;
			showLoading(false, View.VISIBLE);
		}
	}	
}
