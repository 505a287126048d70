/*
 * Shows one clicker question with its choices, and lets an attendee pick and submit one answer or
 * view it read-only. onCreate reads the question from the intent and puts it as row 0, ahead of
 * its choices, in the adapter. It then picks one of three modes: speaker, already answered, or
 * still open. The read-only modes disable the list and set the title-bar button to open
 * ClickerResultActivity. The open mode enables row taps and sets the button to submit, through a
 * confirmation dialog and SubmitClickerRespondTask. A successful submit switches the screen to the
 * answered mode in place.
 */
package org.velnetro.event.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import edu.milavia.webservice.json.Output;

import java.util.List;

import org.velnetro.elfa2016.R;
import org.velnetro.event.adapter.ClickerAnswerAdapter;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.ClickerPO;

public class ClickerDetailActivity extends BaseActivity {

    private ClickerPO clickerPO ;
    private ClickerAnswerAdapter adapter ;
    private ListView listView ;
    private Button btnAction ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class's onCreate already sees it set.
        noAnimation = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clicker_detail);
        setContentLayout(R.id.clicker_detail_contentLayout, false);

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            // The question arrives as a Serializable extra under the ClickerPO class name. If it
            // is missing, or there are no extras at all, the screen closes with an error.
            clickerPO = (ClickerPO)bundle.getSerializable(ClickerPO.class.getName());
            boolean isSpeaker = bundle.getBoolean("isSpeaker", false);
            if(clickerPO==null){
                showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
                return;
            }

            // the question itself is shown as the first row, followed by its choices
            List<Object> datalist = (List<Object>)(List<?>)clickerPO.getChoices();
            datalist.add(0, clickerPO);

            btnAction = (Button)findViewById(R.id.titleBar_btn_right);

            adapter = new ClickerAnswerAdapter(this,
                    R.layout.row_clicker_choice, datalist, ClickerPO.Choice.class, null);

            listView = (ListView)findViewById(R.id.clicker_detail_listView);

            listView.setAdapter(adapter);

            // disable all interaction if user is speaker
            if(isSpeaker){
                // Speakers see no check marks and can only open the results.
                adapter.setCheckVisibility(View.GONE);
                setListViewDisable();
                setButtonActionViewResult();
            }else{
                if(clickerPO.getUserChoice()!=null){
                    // choice already set
                    setListViewDisable();
                    int size = clickerPO.getChoices().size();
                    ClickerPO.Choice choice ;
                    // Row 0 is the question, so the search starts at 1, and the matching index i
                    // is marked as the selected row.
                    for(int i=1; i<size; i++){
                        choice = clickerPO.getChoices().get(i);
                        if(choice.getId().equals(clickerPO.getUserChoice())){
                            adapter.setSelectedIndex(i);
                            break;
                        }
                    }

                    setButtonActionViewResult();
                }else{
                    // choice has not been set yet
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 is the question row and is ignored. Tapping a choice
                            // selects it and shows the button, which setButtonActionSubmit itself
                            // never makes visible.
                            if (position > 0) {
                                adapter.setSelectedIndex(position);
                                adapter.notifyDataSetChanged();
                                btnAction.setVisibility(View.VISIBLE);
                            }

                        }
                    });

                    setButtonActionSubmit();
                }
            }

        }else{
            showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        checkLoginSession();
    }


    private void setListViewDisable(){
        // A transparent selector removes the press highlight, and the null listener stops taps
        // from changing the selection.
        listView.setSelector(android.R.color.transparent);
        listView.setOnItemClickListener(null);
    }

    private void setButtonActionViewResult(){
        btnAction.setText(R.string.label_view_response);
        btnAction.setVisibility(View.VISIBLE);

        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClickerDetailActivity.this, ClickerResultActivity.class);
                // Only the clicker id is passed to the results screen, under the ClickerPO class
                // name key, not the whole object.
                intent.putExtra(ClickerPO.class.getName(), clickerPO.getId());
                startActivity(intent);
            }
        });
    }

    private void setButtonActionSubmit(){
        btnAction.setText(R.string.label_submit);

        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkAvailableWithAlert()) {
                    // The selected choice is read once, before the dialog opens, and its id is
                    // what the positive button submits.
                    final ClickerPO.Choice selected = (ClickerPO.Choice)adapter.getSelectedChoice();
                    new AlertDialog.Builder(ClickerDetailActivity.this)
                            .setMessage(R.string.clicker_submit_message)
                            .setTitle(R.string.clicker_submit_title)
                            .setCancelable(false)
                            .setPositiveButton(R.string.submit,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            new SubmitClickerRespondTask().execute(selected.getId());
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                }
            }
        });
    }


    private class SubmitClickerRespondTask extends AsyncTask<Integer, Void, Output> {

        @Override
        protected void onPreExecute() {
            showLoading(true, View.VISIBLE);
        }

        @Override
        protected Output doInBackground(Integer... params) {
            Output response = null;
            try {
                // Sends the clicker id, the chosen choice id from params[0] and the user id along
                // with the token. Any failure becomes the local code 9000.
                response = ElfaApp.elfaService.submitClickerResponse(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, clickerPO.getId(), params[0], ElfaApp.USER.getId()).execute().body();
            } catch (Exception e) {
                response = new Output("9000", null);
            }
            return response;
        }

        @Override
        protected void onPostExecute(final Output response) {
            task = null;

            if(isFinishing()) return;

            try {
                String responseCode = response.getCode();
                // 5000 is handled the same way as 1000: the answer counts as accepted and the
                // screen becomes read-only.
                if (responseCode.equals("1000") || responseCode.equals("5000")) {
                    showToast(getString(R.string.clicker_submit_success), Gravity.CENTER, Toast.LENGTH_LONG);

                    // update the view
                    ClickerPO.Choice selected = (ClickerPO.Choice)adapter.getSelectedChoice();
                    clickerPO.setUserChoice(selected.getId());
                    adapter.notifyDataSetChanged();
                    setListViewDisable();
                    setButtonActionViewResult();

                } else if (responseCode.equals("3001")) {
                    sessionExpired();
                } else {
                    showAlertbox(getString(R.string.error_title)+": "+responseCode,
                            getString(R.string.application_error));
                }
            } catch (Exception e) {
                // A null response makes getCode throw and ends here, closing the screen; the
                // loading view is still hidden below.
                showAlertboxAndClose(getString(R.string.error_title),
                        getString(R.string.application_error));
            }
            showLoading(false, View.VISIBLE);
        }

        @Override
        protected void onCancelled() {
            task = null;
            showLoading(false, View.VISIBLE);
        }
    }

}
