/*
 * Shows the clicker questions of one topic in a list, filled by a background request to the web
 * service and reloaded on pull-to-refresh or after a new question is created. The topic id and a
 * speaker flag arrive as intent extras, and only speakers get the title-bar menu for creating and
 * deleting questions wired up. Creating goes through ClickerNewActivity with request code 0, and
 * an OK result from it triggers onRefresh. Delete mode is a flag on the adapter that is switched
 * together with the more icon and the Done button. GetClickerTask and DeleteClickerTask share the
 * inherited task field and clear it when they finish or are cancelled.
 */
package org.velnetro.event.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import edu.milavia.webservice.json.JSONHelper;
import edu.milavia.webservice.json.Output;

import java.util.ArrayList;

import org.velnetro.elfa2016.R;
import org.velnetro.event.adapter.ClickerQuestionAdapter;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.ClickerPO;
import org.velnetro.event.pojo.TopicPO;
import org.json.JSONObject;

public class ClickerMainActivity extends BaseActivity implements OnItemClickListener {
    /**
     * Starts empty and is filled only by GetClickerTask. Its delete-mode flag is what the menu
     * entry and the Done button switch.
     */
    private ClickerQuestionAdapter adapter;
    private ImageView ivMoreAction;
    private Button btnDone;
    /**
     * Read from the extra keyed by TopicPO's class name. It is sent both with the list request and
     * to ClickerNewActivity.
     */
    private Integer topicId;
    /**
     * Defaults to false when the extra is absent. It is also forwarded to the detail screen.
     */
    private boolean isSpeaker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate, so any use of it inside the base onCreate already
        // reads true.
        noAnimation = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clicker_main);

        setContentLayout(R.id.clicker_main_contentLayout, true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            topicId = extras.getInt(TopicPO.class.getName());
            isSpeaker = extras.getBoolean("isSpeaker", false);
            if (topicId == null) {
                showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
            }
        }
        else {
            showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
        }

        // initialize the adapter
        adapter = new ClickerQuestionAdapter(this, R.layout.row_clicker_question, new ArrayList<Object>(0), ClickerPO.class, null);

        // setdata to list view
        ListView listView = (ListView) findViewById(R.id.clicker_main_listView);
        listView.setAdapter(adapter);

        // register onClickListener to handle click events on each item
        listView.setOnItemClickListener(this);

        ivMoreAction = (ImageView) findViewById(R.id.titleBar_iv_more);

        // Non-speakers get neither the menu nor the Done button wired, so they can only open
        // questions.
        if (isSpeaker) {
            ivMoreAction.setVisibility(View.VISIBLE);

            ivMoreAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup is built on each tap, so the delete entry can be removed below
                    // according to the list's current contents.
                    PopupMenu popupMenu = new PopupMenu(ClickerMainActivity.this, v);
                    popupMenu.inflate(R.menu.clicker_menu);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.clicker_menu_new:
                                    Intent intent = new Intent(ClickerMainActivity.this, ClickerNewActivity.class);
                                    intent.putExtra(TopicPO.class.getName(), topicId);
                                    // Request code 0 is the one onActivityResult checks before
                                    // refreshing and showing the success toast.
                                    startActivityForResult(intent, 0);
                                    break;
                                case R.id.clicker_menu_delete:
                                    // Entering delete mode requires the network, because deletions
                                    // call the service. Without it the alert is shown and nothing
                                    // changes.
                                    if (isNetworkAvailableWithAlert()) {
                                        adapter.setDeleteMode(true);
                                        adapter.notifyDataSetChanged();
                                        // Swaps the menu icon for the Done button; tapping Done
                                        // reverses these four steps.
                                        ivMoreAction.setVisibility(View.GONE);
                                        btnDone.setVisibility(View.VISIBLE);
                                    }
                                    break;
                            }

                            return true;
                        }
                    });
                    // With no rows there is nothing to delete, so the entry is dropped from this
                    // popup only.
                    if (adapter.isEmpty()) {
						popupMenu.getMenu().removeItem(R.id.clicker_menu_delete);
                    }
                    popupMenu.show();
                }
            });

            btnDone = (Button) findViewById(R.id.titleBar_btn_right);
            btnDone.setText("Done");
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.setDeleteMode(false);
                    adapter.notifyDataSetChanged();
                    btnDone.setVisibility(View.GONE);
                    ivMoreAction.setVisibility(View.VISIBLE);
                }
            });
        }

        // get Items
        if (isNetworkAvailableWithAlert()) {
            showLoading(true, View.GONE);
            if (task == null) {
                // Passing true makes onPreExecute show the loading indicator in its first-load
                // form, while onRefresh passes false.
                task = new GetClickerTask(true);
            }
            ((GetClickerTask) task).execute((Void) null);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // The silent network check is used because this branch shows its own alert, and the
        // refresh gesture has to be ended with pullToRefreshComplete.
        if (isNetworkAvailable()) {
            if (task == null) {
                task = new GetClickerTask(false);
                // A load still running is left to end the refresh itself; a task runs only once.
                ((GetClickerTask) task).execute((Void) null);
            }
        } else {
            showAlertbox(getString(R.string.network_error_title), getString(R.string.network_error_msg));
            pullToRefreshComplete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, including coming back from the new-question and
        // detail screens.
        checkLoginSession();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // get click object from model
        ClickerPO clickerPO = (ClickerPO) parent.getAdapter().getItem(position);
        // The detail screen receives the tapped ClickerPO as an extra, together with the speaker
        // flag.
        Intent intent = new Intent(this, ClickerDetailActivity.class);
        intent.putExtra(ClickerPO.class.getName(), clickerPO);
        intent.putExtra("isSpeaker", isSpeaker);
        startActivity(intent);
    }

    /**
     * Get Clicker list
     */
    private class GetClickerTask extends AsyncTask<Void, Void, Output> {
        /**
         * Handed to showLoading in onPreExecute: true for the first load from onCreate, false for
         * a refresh.
         */
        private boolean onPreExecuteLoading;

        public GetClickerTask(boolean onPreExecuteLoading) {
            this.onPreExecuteLoading = onPreExecuteLoading;
        }

        @Override
        protected void onPreExecute() {
            showLoading(onPreExecuteLoading, View.VISIBLE);
        }

        @Override
        protected Output doInBackground(Void... params) {
            Output output;
            try {
                // Any exception thrown by the request becomes an Output with code 9000. That code
                // matches neither 1000 nor 3001, so onPostExecute reports it through the generic
                // error alert with 9000 appended to the title.
                output = ElfaApp.elfaService.findClickerList(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, topicId, ElfaApp.USER.getId()).execute().body();
            } catch (Exception ex) {
                output = new Output("9000", null);
            }

            return output;
        }

        @Override
        protected void onPostExecute(Output output) {
            // Cleared first, so a later refresh or load can start a new task even when the screen
            // is finishing.
            task = null;

            // Skipped when the activity is finishing, so no dialogs or list updates reach a
            // closing screen.
            if (!isFinishing()) {
                try {
                    String outCode = output.getCode();
                    // Code 1000 fills the list and 3001 hands over to sessionExpired. Any other
                    // code shows an alert with the code appended to the title.
                    if (outCode.equals("1000")) {
                        JSONObject jsonObject = output.getJsonObject();

                        // Get Data
                        ClickerPO[] array = JSONHelper.extractDataFromJson(jsonObject, ClickerPO.class.getSimpleName(), ClickerPO[].class, ElfaApp.gson);
                        // An empty result closes the screen with a no-data message for
                        // non-speakers only. Speakers stay on the emptied list so they can create
                        // the first question.
                        if (array.length > 0) {
                            // The rows are replaced rather than appended to, so a refresh does not
                            // duplicate entries.
                            adapter.clear();
                            adapter.addAll(array);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.clear();
                        	if (!isSpeaker) showAlertboxAndClose(getString(R.string.no_data_title), getString(R.string.no_clicker_message));
                        }
                    } else if (outCode.equals("3001")) {
                        sessionExpired();
                    } else {
                        showAlertbox(getString(R.string.error_title) + ":" + outCode, getString(R.string.application_error));
                    }
                } catch (Exception ex) {
                    // Any exception while reading the result, such as a null Output, closes the
                    // screen after an alert.
                    showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
                }

                // Runs after every branch above, so the indicator and the pull-to-refresh gesture
                // end even after an error.
                showLoading(false, View.VISIBLE);
                pullToRefreshComplete();
            }
        }

        @Override
        protected void onCancelled() {
            // Frees the shared task slot and hides the loading indicator.
            task = null;
            showLoading(false, View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // onRefresh reloads the list from the service, so the newly created question
                    // appears before the toast confirms it.
                    onRefresh();
                    showToast(getString(R.string.clicker_created_success), Gravity.CENTER, Toast.LENGTH_LONG);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Delete clicker
     */
    public class DeleteClickerTask extends AsyncTask<ClickerPO, Void, Output> {
        /**
         * Remembered from the single parameter, so onPostExecute can remove exactly that row from
         * the adapter.
         */
        private ClickerPO clickerPO;

        @Override
        protected Output doInBackground(ClickerPO... params) {
            Output output;
            try {
                if (params.length != 1) {
                    showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
                }
                clickerPO = params[0];
                // The service is asked to delete by id only. As in the list task, a thrown
                // exception becomes code 9000.
                output = ElfaApp.elfaService.deleteClicker(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, clickerPO.getId()).execute().body();
            } catch (Exception ex) {
                output = new Output("9000", null);
            }

            return output;
        }

        @Override
        protected void onPostExecute(Output output) {
            task = null;

            if (!isFinishing()) {
                try {
                    String outCode = output.getCode();
                    if (outCode.equals("1000")) {
                        // The row is removed locally only after the service reports success, so a
                        // failed delete leaves the list untouched.
                        adapter.remove(clickerPO);
                        adapter.notifyDataSetChanged();
                        // Once the last row is gone, clicking Done programmatically leaves delete
                        // mode and brings back the menu icon.
                        if (adapter.isEmpty()) {
                            btnDone.performClick();
                        }
                        showToast(getString(R.string.clicker_delete_success), Gravity.CENTER, Toast.LENGTH_LONG);
                    } else if (outCode.equals("3001")) {
                        sessionExpired();
                    } else {
                        showAlertbox(getString(R.string.error_title) + ":" + outCode, getString(R.string.application_error));
                    }
                } catch (Exception ex) {
                    showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
                }

                // Hides the loading indicator whatever the outcome.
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
