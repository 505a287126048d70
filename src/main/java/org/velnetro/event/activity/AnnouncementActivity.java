/*
 * Shows a list of announcements fetched from the server in the background, and lets the user pull
 * to refresh it. onCreate builds an empty adapter and starts a GetAnnouncementTask. onRefresh
 * starts a new task only when the shared task field is empty. The task's onPostExecute clears that
 * field, then fills the list, expires the session or shows an error according to the response
 * code. It then ends both the loading view and the pull-to-refresh.
 */
package org.velnetro.event.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import edu.milavia.webservice.json.JSONHelper;
import edu.milavia.webservice.json.Output;

import java.util.ArrayList;

import org.velnetro.elfa2016.R;
import org.velnetro.event.adapter.AnnoucementAdapter;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.AnnouncementPO;
import org.json.JSONObject;

public class AnnouncementActivity extends BaseActivity {

    private AnnoucementAdapter adapter ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        setContentLayout(R.id.announcement_contentlayout, true);

        // The adapter starts empty, and rows appear only after a load returns at least one
        // announcement.
        adapter = new AnnoucementAdapter(this,
                R.layout.row_announcement, new ArrayList<Object>(), AnnouncementPO.class, null);

        ListView listView = (ListView)findViewById(R.id.announcement_listview);
        listView.setAdapter(adapter);

        // With no network nothing is loaded, and the list stays empty behind the alert.
        if(isNetworkAvailableWithAlert()){
            showLoading(true, View.GONE);
            if(task==null){
                task = new GetAnnouncementTask();
            }
            ((GetAnnouncementTask)task).execute((Void)null);
        }

    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        if(isNetworkAvailable()){
            // A load still running is left to end the refresh itself; an AsyncTask runs only once.
            if(task==null){
                task = new GetAnnouncementTask();
                ((GetAnnouncementTask)task).execute((Void)null);
            }

        }else{
            // With no network the refresh is ended here, because no task will run to end it.
            showAlertbox(getString(R.string.network_error_title), getString(R.string.network_error_msg));
            pullToRefreshComplete();
        }



    }


    @Override
    public void onResume() {
        super.onResume();

        checkLoginSession();
    }

    private class GetAnnouncementTask extends AsyncTask<Void, Void, Output> {


        @Override
        protected Output doInBackground(Void... params) {
            Output response ;
            try {
                response = ElfaApp.elfaService.findAnnouncementList(ElfaApp.TOKEN_ID,
                        ElfaApp.TOKEN_KEY).execute().body();
            } catch (Exception e){
                // Any failure becomes the local code 9000, which onPostExecute sends to its
                // generic error branch.
                response = new Output("9000", null);
            }
            return response;
        }

        @Override
        protected void onPostExecute(final Output response) {
            // Cleared first so that onRefresh can start a new load, even when the activity is
            // finishing and the rest is skipped.
            task = null;
            if(isFinishing()) return;
            try {
                // A null response makes getCode throw, which the catch below handles by closing
                // the screen with an error.
                String responseCode = response.getCode();
                // 1000 means success and 3001 is treated as an expired session; any other code,
                // 9000 included, shows an error with the code appended to the title.
                if (responseCode.equals("1000")) {
                    JSONObject dataObject = response.getJsonObject() ;
                    AnnouncementPO[] announcementArrays = JSONHelper.extractDataFromJson(dataObject,
                            AnnouncementPO.class.getSimpleName(), AnnouncementPO[].class, ElfaApp.gson);
                    // An empty array closes the screen with a no-data alert, and the earlier rows
                    // are left unchanged.
                    if(announcementArrays.length>0){
                        adapter.clear();
                        adapter.addAll(announcementArrays);
                        adapter.notifyDataSetChanged();
                    }else{
                        showAlertboxAndClose(getString(R.string.no_data_title),
                                getString(R.string.no_announcement_message));
                    }

                }  else if (responseCode.equals("3001")) {
                    sessionExpired();
                }else {
                    showAlertbox(getString(R.string.error_title) + ":" + responseCode,
                            getString(R.string.application_error));
                }
            } catch(Exception e){
                e.printStackTrace();
                showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
            }
            // Reached on every path except the early return for a finishing activity.
            showLoading(false, View.VISIBLE);
            pullToRefreshComplete();
        }

        @Override
        protected void onCancelled() {
            task = null;
            showLoading(false, View.VISIBLE);
        }
    }
}
