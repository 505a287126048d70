/*
 * Shows conference and session materials as one list with pinned section headers, and opens a
 * topic's resources on tap. onCreate and pull-to-refresh both start GetConferenceMaterialTask,
 * guarded by the shared task field so that only one load runs at a time. The task reads two topic
 * arrays from the response, puts a header string before each non-empty group, and rebuilds the
 * adapter from that combined list. Finishing the load also ends the pull-to-refresh indicator.
 */
package org.velnetro.event.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import edu.milavia.pojo.PinnedItem;
import edu.milavia.webservice.json.JSONHelper;
import edu.milavia.webservice.json.Output;
import edu.milavia.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.velnetro.elfa2016.R;
import org.velnetro.event.adapter.ConferenceMaterialAdapter;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.TopicPO;
import org.json.JSONObject;

public class ConferenceMaterialActivity extends BaseActivity implements
	AdapterView.OnItemClickListener
{
    private PinnedSectionListView listView;
    private ConferenceMaterialAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_conference_materials);
	setContentLayout(R.id.conference_material_contentLayout, true);
	if (isNetworkAvailableWithAlert())
	{
	    showLoading(true, View.GONE);
	    if (task == null)
	    {
		task = new GetConferenceMaterialTask();
	    }
	    ((GetConferenceMaterialTask) task).execute((Void) null);
	}
    }

    @Override
    public void onResume()
    {
	super.onResume();
	this.checkLoginSession();
    }

    private class GetConferenceMaterialTask extends
	    AsyncTask<Void, Void, Output>
    {
	@Override
	protected Output doInBackground(Void... params)
	{
	    Output response = null;
	    try
	    {
		response = ElfaApp.elfaService
			.findEventTopicWithResource(ElfaApp.TOKEN_ID,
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
	    task = null;
	    if (isFinishing() == false)
	    {
		try
		{
		    String responseCode = response.getCode();
		    if (responseCode.equals("1000"))
		    {
			JSONObject dataObject = response.getJsonObject();
			// Conference materials come under the "ConferenceMaterial" key and session materials
			// under the TopicPO class name, and both are parsed as topic arrays.
			TopicPO[] conferenceMaterials = JSONHelper
				.extractDataFromJson(dataObject,
					"ConferenceMaterial",
					TopicPO[].class, ElfaApp.gson);
			TopicPO[] sessionMaterials = JSONHelper
				.extractDataFromJson(dataObject,
					TopicPO.class.getSimpleName(),
					TopicPO[].class, ElfaApp.gson);

			List<Object> datalist = new ArrayList<Object>();

			// Each group gets its header string only when it has entries, so an empty group leaves
			// no empty section; 2 conference items and 3 session items give a list of 7 entries.
			if (conferenceMaterials.length > 0)
			{
			    for(TopicPO topicPO:conferenceMaterials)
			    {
				// Conference items are marked with category 0; session items keep the category
				// they were parsed with.
				topicPO.setCategory(0);
			    }
			    datalist.add(getString(R.string.conference_proceedings));
			    datalist.addAll(Arrays.asList(conferenceMaterials));
			}
			if (sessionMaterials.length > 0)
			{
			    datalist.add(getString(R.string.session_materials));
			    datalist.addAll(Arrays.asList(sessionMaterials));
			}

			// When both groups are empty, the screen shows a no-material message and closes.
			if (!datalist.isEmpty())
			{
			    // A new adapter is built for every successful load, replacing any list shown
			    // before.
			    adapter = new ConferenceMaterialAdapter(
				    ConferenceMaterialActivity.this,
				    R.layout.row_conference_material, 
				    datalist,
				    null,
				    2);
			    listView = (PinnedSectionListView) findViewById(R.id.conference_material_listView);
			    listView.setShadowVisible(true);
			    listView.setAdapter(adapter);
			    listView.setOnItemClickListener(ConferenceMaterialActivity.this);
			} else
			{
			    showAlertboxAndClose(getString(R.string.no_data_title),
				    getString(R.string.no_material_msg));
			}
		    } else if (responseCode.equals("3001"))
		    {
			sessionExpired();
		    } else
		    {
			// Unknown codes, including 9000 from a failed call, alert without closing; only an
			// exception while handling the response closes the screen.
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
		// Both run after every handled response, so a pull-to-refresh that started a load is ended
		// here once its result is handled.
		showLoading(false, View.VISIBLE);
		pullToRefreshComplete();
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
    public void onRefresh()
    {
	super.onRefresh();
	if (isNetworkAvailable())
	{
	    // A load still running is left to end the refresh itself; a task runs only once.
	    if (task == null)
	    {
		task = new GetConferenceMaterialTask();
		((GetConferenceMaterialTask) task).execute((Void) null);
	    }
	} else
	{
	    showAlertbox(getString(R.string.network_error_title),
		    getString(R.string.network_error_msg));
	    // Offline, no load starts, so the refresh indicator is ended here.
	    pullToRefreshComplete();
	}
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
	    int position, long id)
    {
	// The adapter returns PinnedItem wrappers rather than the raw list entries. Only items of type
	// 0 carry a TopicPO and open TopicResourcesActivity, so taps on items of other types do
	// nothing.
	PinnedItem item = (PinnedItem) adapterView.getAdapter().getItem(position);
	if(item.getType() == 0)
	{
	    TopicPO data = (TopicPO) item.getData();
	    Intent intent = new Intent(this, TopicResourcesActivity.class);
	    intent.putExtra(TopicPO.class.getName(), data.getId());
	    startActivity(intent);
	}
    }
}
