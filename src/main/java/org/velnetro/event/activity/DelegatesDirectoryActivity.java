/*
 * Lists the event's attendees in a searchable list and opens a detail screen for the tapped one.
 * onCreate attaches an empty adapter to the ListView. If the network check passes, it starts a
 * background fetch whose result replaces the adapter's contents on the UI thread. Typing in the
 * search box filters the adapter on every text change. The inherited task field holds the running
 * fetch and is cleared when the fetch completes or is cancelled.
 */
package org.velnetro.event.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import edu.milavia.image.ImageLoader;
import edu.milavia.webservice.json.JSONHelper;
import edu.milavia.webservice.json.Output;

import java.util.ArrayList;

import org.velnetro.elfa2016.R;
import org.velnetro.event.adapter.DelegatesDirectoryAdapter;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.UserAttendancePO;
import org.json.JSONObject;

public class DelegatesDirectoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private DelegatesDirectoryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delegates_directory);
        setContentLayout(R.id.delegates_directory_contentLayout, false);

        // The loader is kept in the inherited field so finish() can clear its cache, and it is
        // also handed to the adapter for the row images.
        imageLoader = new ImageLoader(this, 300);
        // setup ListView
        adapter = new DelegatesDirectoryAdapter(this, R.layout.row_delegates_directory, new ArrayList<Object>(0), UserAttendancePO.class,
                imageLoader);
        // The adapter starts with an empty list, so rows appear only after onPostExecute fills it.
        ListView listView = (ListView) findViewById(R.id.delegates_directory_listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // When the check fails, no fetch is started and the list stays empty.
        if (isNetworkAvailableWithAlert()) {
            showLoading(true, View.GONE);
            if (task == null) {
                task = new GetDelegatesDirectoryTask();
            }
            ((GetDelegatesDirectoryTask) task).execute((Void) null);
        }

        // Search Bar
        EditText etSearch = (EditText) findViewById(R.id.delegates_directory_search_et);
        etSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Filtering runs on every text change with the full current text; an emptied box
            // passes an empty string, the same value used for the first run after loading.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s.toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLoginSession();
    }

    @Override
    public void finish() {
        // Any exception from clearing the image cache is ignored, so super.finish() is always
        // reached.
        try {
            if (imageLoader != null) {
                imageLoader.clearCache();
            }
        } catch (Exception e) {

        }
        super.finish();
    }

    /**
     * Passes the whole object as an extra keyed by its class name, the same key
     * DelegatesDirectoryDetailActivity reads back with getSerializable.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // user attendance class as detail of attendee
        UserAttendancePO item = (UserAttendancePO) parent.getAdapter().getItem(position);

        // Start a new intent to view the selected item details
        Intent intent = new Intent(this, DelegatesDirectoryDetailActivity.class);
        intent.putExtra(UserAttendancePO.class.getName(), item);
        startActivity(intent);
    }

    // Get Delegates Directory
    private class GetDelegatesDirectoryTask extends AsyncTask<Void, Void, Output> {

        /**
         * Runs off the UI thread and makes the call synchronously with execute(). Any exception is
         * turned into an Output with code "9000", so a failed call still reaches onPostExecute
         * with a code to branch on.
         */
        @Override
        protected Output doInBackground(Void... params) {
            Output res;
            try {
                res = ElfaApp.elfaService.getDelegatesDirectory(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, ElfaApp.USER.getId())
                        .execute().body();
            } catch (Exception e) {
                res = new Output("9000", null);
            }
            return res;
        }

        @Override
        protected void onPostExecute(Output res) {
            // The field is cleared first so a later fetch can create a fresh task; if the activity
            // is finishing, the result is dropped and the UI is left untouched.
            task = null;
            if (!isFinishing()) {
                try {
                    String resCode = res.getCode();
                    // Code "1000" is the only path that reads data and "3001" ends the session.
                    // Any other code, such as the "9000" from a failed call, is appended to the
                    // error title after a colon.
                    if (resCode.equals("1000")) {
                        JSONObject jo = res.getJsonObject();
                        UserAttendancePO[] attendeesArrays = JSONHelper.extractDataFromJson(jo, UserAttendancePO.class.getSimpleName(),
                                UserAttendancePO[].class, ElfaApp.gson);
                        // An empty array closes the screen with a no-data alert instead of showing
                        // an empty list. The filter call with an empty string then makes the
                        // adapter's filtered view cover the freshly added rows.
                        if (attendeesArrays.length > 0) {
                            adapter.clear();
                            adapter.addAll(attendeesArrays);
                            adapter.notifyDataSetChanged();
                            // First run filter
                            adapter.getFilter().filter("");
                        } else {
                            showAlertboxAndClose(getString(R.string.no_data_title), getString(R.string.no_data_message));
                        }
                    } else if (resCode.equals("3001")) {
                        sessionExpired();
                    } else {
                        showAlertbox(getString(R.string.error_title) + ":" + resCode, getString(R.string.application_error));
                    }
                } catch (Exception e) {
                    showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
                }

                // The loading view is hidden after every outcome handled above, including the
                // alert branches.
                showLoading(false, View.VISIBLE);
            }
        }

        /**
         * On cancel only the field and the loading view are reset; no result is processed.
         */
        @Override
        protected void onCancelled() {
            task = null;
            showLoading(false, View.VISIBLE);
        }
    }
}
