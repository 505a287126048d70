/*
 * Lists event topics so the user can pick one for the clicker screen. onCreate starts
 * GetClickerTopicTask once, and the task either fills the adapter or closes the screen when there
 * are no topics. Tapping a row opens ClickerMainActivity with the topic id and whether the current
 * user is one of that topic's speakers.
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
import org.velnetro.event.pojo.SpeakerPO;
import org.velnetro.event.pojo.TopicPO;
import org.json.JSONObject;

public class ClickerTopicActivity extends BaseActivity implements
	AdapterView.OnItemClickListener
{
    private ProgrammeListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_programme_main);
	setContentLayout(R.id.programme_contentLayout, false);
	// The adapter starts empty; the task fills it when the topic list arrives.
	adapter = new ProgrammeListAdapter(ClickerTopicActivity.this,
		R.layout.row_programme, new ArrayList<Object>(0),
		TopicPO.class, null);
	// Reuses the programme layout, hiding its radio group and showing only the single list.
	findViewById(R.id.programme_radiogroup).setVisibility(View.GONE);
	findViewById(R.id.programme_my_ll).setVisibility(View.VISIBLE);

	ListView listView = (ListView) findViewById(R.id.programme_my_listview);
	listView.setAdapter(adapter);
	listView.setOnItemClickListener(this);

	if (isNetworkAvailableWithAlert())
	{
	    showLoading(true, View.GONE);
	    if (task == null)
	    {
		task = new GetClickerTopicTask();
	    }
	    ((GetClickerTopicTask) task).execute((Void) null);
	}
    }

    @Override
    public void onResume()
    {
	super.onResume();
	this.checkLoginSession();
    }

    private class GetClickerTopicTask extends AsyncTask<Void, Void, Output>
    {
	@Override
	protected Output doInBackground(Void... params)
	{
	    Output response = null;
	    try
	    {
		response = ElfaApp.elfaService
			.findEventTopicWithDetail(ElfaApp.TOKEN_ID,
				ElfaApp.TOKEN_KEY)
			.execute().body();
	    }
	    catch (Exception e)
	    {
		response = new Output("9000", null);
	    }
	    return response;
	}

	@Override
	protected void onPostExecute(final Output response)
	{
	    // Cleared so the shared field no longer holds a finished task.
	    task = null;
	    if (isFinishing() == false)
	    {
		try
		{
		    String responseCode = response.getCode();
		    // 1000 fills the list and 3001 ends the session. Other codes, including 9000 from a
		    // failed call, show an alert but leave the screen open, while an exception during
		    // handling closes it.
		    if (responseCode.equals("1000"))
		    {
			JSONObject dataObject = response.getJsonObject();
			TopicPO[] topicArrays = JSONHelper.extractDataFromJson(
				dataObject, TopicPO.class.getSimpleName(),
				TopicPO[].class, ElfaApp.gson);
			// An empty topic list closes the screen, since there is nothing to choose.
			if (topicArrays.length > 0)
			{
			    // The adapter's contents are replaced rather than appended to.
			    adapter.clear();
			    adapter.addAll(topicArrays);
			    adapter.notifyDataSetChanged();
			} else
			{
			    showAlertboxAndClose(getString(R.string.no_data_title),
				    getString(R.string.no_data_message));
			}
		    } else if (responseCode.equals("3001"))
		    {
			sessionExpired();
		    } else
		    {
			showAlertbox(getString(R.string.error_title) + ":"
				+ responseCode,
				getString(R.string.application_error));
		    }
		}
		catch (Exception e)
		{
		    showAlertboxAndClose(getString(R.string.error_title),
			    getString(R.string.application_error));
		}

		// The loading view is hidden after every handled response, whichever branch ran.
		showLoading(false, View.VISIBLE);
	    }
	}

	@Override
	protected void onCancelled()
	{
	    task = null;
	    showLoading(false, View.VISIBLE);
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id)
    {
	TopicPO topic = (TopicPO) parent.getItemAtPosition(position);
	// The user counts as a speaker when any speaker's user id equals the logged-in user's id; the
	// loop stops at the first match, and a topic with no speaker list gives false.
	boolean isSpeaker = false;
	if (topic.getSpeakers() != null)
	{
	    for(SpeakerPO speaker:topic.getSpeakers())
	    {
		if(speaker.getUserId().equals(ElfaApp.USER.getId()))
		{
		    isSpeaker = true;
		    break;
		}
	    }
	}

	Intent intent = new Intent(this, ClickerMainActivity.class);
	intent.putExtra(TopicPO.class.getName(), topic.getId());
	intent.putExtra("isSpeaker", isSpeaker);
	startActivity(intent);
    }
}
