/*
 * Shows the questions and answers for one topic in a list and lets the user post a new question to
 * it. The topic id comes from the launching intent. GetLivQnATask fetches the items and fills the
 * adapter; it is started on create, on pull-to-refresh and after each submission. SubmitQnATask is
 * started from the ask dialog, posts the text and then starts a fresh load. The running load is
 * kept in the base class's task field, which each task clears when it finishes or is cancelled, so
 * another load can begin.
 */
package org.velnetro.event.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import edu.milavia.webservice.json.JSONHelper;
import edu.milavia.webservice.json.Output;

import java.util.ArrayList;

import org.velnetro.elfa2016.R;
import org.velnetro.event.adapter.LiveQnAAdapter;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.FaqPO;
import org.velnetro.event.pojo.TopicPO;
import org.json.JSONObject;

public class LiveQnAActivity extends BaseActivity {

  private LiveQnAAdapter adapter;
  private Integer topicId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so the value is already in place while the base class's onCreate
    // runs.
    noAnimation = true;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_live_qna);
    setContentLayout(R.id.live_qna_contentlayout, true);

    Button btnPost = (Button) findViewById(R.id.titleBar_btn_right);
    btnPost.setText(R.string.label_ask_question);
    btnPost.setVisibility(View.VISIBLE);
    btnPost.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A new dialog is built on every tap, so each one opens with an empty text box.
        initLiveQnA().show();
      }
    });

    // retrieve topicId from intent passed from previous activity
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      // The id is read under TopicPO's full class name as the key; Bundle.getInt gives 0 when that
      // key is absent.
      topicId = bundle.getInt(TopicPO.class.getName());
      if (topicId == null) {
        showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
      }
    } else {
      showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
    }

    // The adapter starts with an empty list; rows arrive only when GetLivQnATask gets a success
    // code with at least one item.
    adapter = new LiveQnAAdapter(this, R.layout.row_live_qna, new ArrayList<Object>(0), FaqPO.class, null);
    ListView listView = (ListView) findViewById(R.id.live_qna_listview);
    listView.setAdapter(adapter);

    if (isNetworkAvailableWithAlert()) {
      showLoading(true, View.GONE);
      if (task == null)
        task = new GetLivQnATask();
      ((GetLivQnATask) task).execute((Void) null);
    }
  }

  @Override
  public void onRefresh() { // perform task here when user pull to refresh.
    super.onRefresh();
    if (isNetworkAvailable()) {
      // A load still running is left to end the refresh itself; a task runs only once.
      if (task == null) {
        task = new GetLivQnATask();
        ((GetLivQnATask) task).execute((Void) null);
      }
    } else {
      showAlertbox(getString(R.string.network_error_title), getString(R.string.network_error_msg));
      // With no network, no task will end the refresh, so the pull indicator is stopped here.
      pullToRefreshComplete();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    checkLoginSession();
  }

  private AlertDialog initLiveQnA() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    final EditText editText = new EditText(LiveQnAActivity.this);
    editText.setGravity(Gravity.TOP | Gravity.START);
    editText.requestFocus();
    editText.setMinLines(5);
    editText.setMaxLines(10);
    editText.setBackgroundColor(getResources().getColor(android.R.color.white));
    alertDialogBuilder.setView(editText);
    alertDialogBuilder.setTitle(R.string.label_live_qa)
      .setCancelable(true)
      .setPositiveButton(Html.fromHtml("<b>" + getString(R.string.submit) + "</b>"), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          // Only a zero-length string is rejected; a question made only of spaces, such as "  ",
          // passes and is sent.
          String txt = editText.getText().toString();
          if (txt.isEmpty()) {
            showAlertbox(getString(R.string.error_title), getString(R.string.question_empty_msg));
          } else {
            // The text reaches the task as params[0] and is not kept in a field.
            new SubmitQnATask().execute(txt);
          }
        }
      })
      .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
    return alertDialogBuilder.create();
  }

  private class GetLivQnATask extends AsyncTask<Void, Void, Output> {

    @Override
    protected Output doInBackground(Void... params) {
      Output response;
      try {
        // A network or parsing exception becomes the local code "9000", which onPostExecute
        // reports like any other unknown code.
        response = ElfaApp.elfaService.getFAQ(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, topicId).execute().body();
      } catch (Exception e) {
        response = new Output("9000", null);
      }
      return response;
    }

    @Override
    protected void onPostExecute(Output response) {
      // Cleared before the isFinishing check, so the field never keeps pointing at a task that has
      // ended.
      task = null;
      if (isFinishing())
        return;

      try {
        String responseCode = response.getCode();
        // "1000" means success and "3001" an expired session; any other code, including the local
        // "9000", shows an error alert with the code appended to the title.
        if (responseCode.equals("1000")) {
          JSONObject dataObject = response.getJsonObject();
          FaqPO[] qnaArrays = JSONHelper.extractDataFromJson(dataObject, FaqPO.class.getSimpleName(), FaqPO[].class, ElfaApp.gson);
          // An empty result keeps whatever rows were already shown instead of clearing the list.
          if (qnaArrays.length > 0) {
            adapter.clear();
            adapter.addAll(qnaArrays);
            adapter.notifyDataSetChanged();
          }
        } else if (responseCode.equals("3001")) {
          sessionExpired();
        } else {
          showAlertbox(getString(R.string.error_title) + ":" + responseCode, getString(R.string.application_error));
        }
      } catch (Exception e) {
        // A null response body reaches this block through the failing getCode call, as does
        // malformed data through the extraction.
        showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
      }
      // Runs on every path past the isFinishing check, success or error, so the loading view and
      // any pending pull-to-refresh end.
      showLoading(false, View.VISIBLE);
      pullToRefreshComplete();
    }

    @Override
    protected void onCancelled() {
      task = null;
      showLoading(false, View.VISIBLE);
    }
  }

  private class SubmitQnATask extends AsyncTask<String, Void, Output> {

    @Override
    protected void onPreExecute() {
      // The loading view shown here is hidden by the reload started at the end of onPostExecute.
      showLoading(true, View.VISIBLE);
    }

    @Override
    protected Output doInBackground(String... params) {
      Output response;
      try {
        // Sends the topic id, the logged-in user's id and the question text; if ElfaApp.USER is
        // null the exception path yields "9000".
        response = ElfaApp.elfaService.submitFAQ(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, topicId, ElfaApp.USER.getId(), params[0]).execute().body();
      } catch (Exception e) {
        response = new Output("9000", null);
      }
      return response;
    }

    @Override
    protected void onPostExecute(Output response) {
      task = null;
      if (isFinishing())
        return;

      try {
        String responseCode = response.getCode();
        if (responseCode.equals("1000")) {
          showToast(getString(R.string.question_submitted), Gravity.CENTER, Toast.LENGTH_LONG);
        } else if (responseCode.equals("3001")) {
          sessionExpired();
        } else {
          showAlertbox(getString(R.string.error_title) + ":" + responseCode, getString(R.string.application_error));
        }
      } catch (Exception e) {
        showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
      }
      // The list is reloaded after any outcome, including an error, so a new question and answers
      // can appear; this load is started directly rather than through the task field.
      new GetLivQnATask().execute((Void) null);
    }

    @Override
    protected void onCancelled() {
      task = null;
      showLoading(false, View.VISIBLE);
    }
  }

}
