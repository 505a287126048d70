/*
 * Lets a speaker compose a new clicker question with lettered answer choices and submit it for one
 * topic. The topic id comes in as an intent extra. A Clicker model built for the current user
 * holds the question and the choices, and the layout mirrors them as rows. The question and each
 * answer are edited in dialogs built by two shared helpers, and each Done button writes the
 * trimmed text to both the label and the model. Submit validates the model and asks for
 * confirmation, then ClickerCreationTask posts it and, on success, returns RESULT_OK with the
 * clicker and finishes.
 */
package org.velnetro.event.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.milavia.webservice.json.Output;

import org.velnetro.elfa2016.R;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.Clicker;
import org.velnetro.event.pojo.Clicker.ClickerChoice;
import org.velnetro.event.pojo.TopicPO;

public class ClickerNewActivity extends BaseActivity {
    /**
     * The source of truth for validation and submission; the on-screen rows only mirror it.
     */
    private Clicker clicker;
    private Integer topicId;
    private LinearLayout choicesViewGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        noAnimation = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clicker_new);

        setContentLayout(R.id.clicker_new_contentLayout, false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            topicId = extras.getInt(TopicPO.class.getName());
            if (topicId == null) {
                showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
            }
        }
        else {
            showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
            // Returns so that no views are wired on a screen that is already being closed.
            return;
        }

        // Starts with an empty question. Any choices the constructor creates are drawn as rows by
        // the loop below.
        clicker = new Clicker("", ElfaApp.USER.getId());

        //----------
        // Answer choices
        //----------
        choicesViewGroup = (LinearLayout) findViewById(R.id.clicker_new_answer_ll);
        for (ClickerChoice choice : clicker.getChoices()) {
            initChoiceView(choice);
        }
        Button btnAddMore = (Button) findViewById(R.id.clicker_new_answer_btn_add);
        btnAddMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAnswerAction();
            }
        });
        
        Button btnSubmit = (Button) findViewById(R.id.titleBar_btn_right);
        btnSubmit.setText(R.string.label_submit);
        btnSubmit.setVisibility(View.VISIBLE);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation reads the model, not the views. The question must be non-empty (its
                // dialog has already trimmed it), then every choice must have text, and the first
                // empty choice stops submission.
                if (!clicker.getQuestion().isEmpty()) {
                    for (ClickerChoice choice : clicker.getChoices()) {
                        if (choice.getChoiceText().isEmpty()) {
                            String msg = getString(R.string.clicker_answer_missing);
                            // The message's [answer] placeholder becomes that choice's code, such
                            // as B.
                            msg = msg.replace("[answer]", choice.getChoiceCode());
                            showAlertbox(getString(R.string.error_title), msg);
                            return;
                        }
                    }

                    // The network is checked before the confirmation dialog, so the dialog appears
                    // only when a request can be sent.
                    if (isNetworkAvailableWithAlert()) {
                        new AlertDialog.Builder(ClickerNewActivity.this).setMessage(R.string.clicker_create_new)
                                .setTitle(R.string.confirmation).setCancelable(false)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // A new task is created on each confirmation, because an
                                        // AsyncTask can execute only once.
                                        new ClickerCreationTask().execute((Void) null);
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }

                } else {
                    showAlertbox(getString(R.string.error_title), getString(R.string.clicker_question_missing));
                }
            }
        });
        
        final TextView tvQuestion = (TextView) findViewById(R.id.clicker_new_question_tv);
        findViewById(R.id.clicker_new_question_iv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editQuestionAction(tvQuestion);
            }
        });
        // The question editor opens right away, so the speaker starts by typing the question.
        editQuestionAction(tvQuestion);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLoginSession();
    }

    /**
     * Inflates a row that shows the choice's code and text, and wires its edit icon to
     * editAnswerAction for that same choice object. The row is inserted into the choices group and
     * also returned, so callers can adjust it further.
     */
    private View initChoiceView(final ClickerChoice choice) {
        View ansView = LayoutInflater.from(this).inflate(R.layout.layout_clicker_answer, null, false);
        
        TextView tvCode = (TextView) ansView.findViewById(R.id.clicker_new_answer_tv_code);
        tvCode.setText(getString(R.string.clicker_answer) + " " + choice.getChoiceCode());
        
        final TextView tvChoice = (TextView) ansView.findViewById(R.id.clicker_new_answer_tv_choice);
        tvChoice.setText(choice.getChoiceText());
        
        View btnEdit = ansView.findViewById(R.id.clicker_new_answer_iv_edit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		editAnswerAction(choice);
        	}
        });

        // Inserted before the group's last two children, so rows stack in creation order above
        // them. For example, with two rows and four children the new row goes to index 2. That
        // index equals the choice's later position in the model list, which editAnswerAction
        // relies on.
        choicesViewGroup.addView(ansView, choicesViewGroup.getChildCount() - 2);
        
        return ansView;
    }
    
    /**
     * Builds the multi-line editor used by every dialog, prefilled with initValue and with the
     * cursor at its end (0 for an empty value). initValue must not be null, since its length is
     * read.
     */
    private EditText initEditText(String initValue) {
        EditText editText = new EditText(this);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.requestFocus();
        editText.setMinLines(5);
        editText.setMaxLines(10);
        editText.setBackgroundColor(getResources().getColor(android.R.color.white));
        
        editText.setText(initValue);
        editText.setSelection(initValue.length());
        
        return editText;
    }
    
    /**
     * A shared dialog base with the editor as its view and a Cancel button that discards the
     * input. It is also cancelable with Back, and each caller adds its own Done button.
     */
    private AlertDialog.Builder initAlertDialogBuilder(EditText editText, String title) {
        // Alert Dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(editText);
        alertDialogBuilder.setTitle(title).setCancelable(true)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        
        return alertDialogBuilder;
    }
    
    private void editQuestionAction(final TextView tvQuestion) {
        // Prefilled from the label rather than the model; both hold the same text once Done has
        // been pressed.
        final EditText editText = initEditText(tvQuestion.getText().toString());
        initAlertDialogBuilder(editText, getString(R.string.label_question))
                .setPositiveButton(Html.fromHtml("<b>" + getString(R.string.done) + "</b>"),
                                   new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int id) {
                                           // Trimmed before it is stored, so whitespace-only input
                                           // leaves an empty question, which submit rejects.
                                           String questionStr = editText.getText().toString().trim();
                                           tvQuestion.setText(questionStr);
                                           clicker.setQuestion(questionStr);
                                        }})
                .create().show();
    }
    
    private void editAnswerAction(final ClickerChoice choice) {
    	// Finds the row by the choice's index in the model list. This matches its child index
    	// because rows are inserted in list order ahead of the trailing children.
    	View ansView = choicesViewGroup.getChildAt(clicker.getChoices().indexOf(choice));
    	final TextView tvAnsText = (TextView) ansView.findViewById(R.id.clicker_new_answer_tv_choice);
        final EditText editText = initEditText(tvAnsText.getText().toString());
        initAlertDialogBuilder(editText, getString(R.string.clicker_answer) + " " + choice.getChoiceCode())
                .setPositiveButton(Html.fromHtml("<b>" + getString(R.string.done) + "</b>"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Trimmed like the question, so a blank answer is stored as empty
                                // and caught by the submit check.
                                String answerStr = editText.getText().toString().trim();
                                tvAnsText.setText(answerStr);
                                choice.setChoiceText(answerStr);
                            }})
                .create().show();
    }
    
    private void addAnswerAction() {
    	// The letter is derived from the current count, with 65 being 'A'; with three choices
    	// present the new one is 'D'. It is fixed when the dialog opens, not when Done is pressed.
    	final char choiceCode = (char) (65 + clicker.getChoices().size());
    	
        final EditText editText = initEditText("");
        initAlertDialogBuilder(editText, getString(R.string.clicker_answer) + " " + String.valueOf(choiceCode))
                .setPositiveButton(Html.fromHtml("<b>" + getString(R.string.done) + "</b>"),
                              new DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialog, int id) {
                                      String answerStr = editText.getText().toString().trim();
                                      
                                      // The choice is created with the trimmed text, which may be
                                      // empty; submit later rejects it and names its letter.
                                      ClickerChoice choice = clicker.new ClickerChoice(String.valueOf(choiceCode), answerStr);
                                      // The row is inserted before the choice joins the list, at
                                      // childCount - 2, which is the index the choice gets once it
                                      // is added.
                                      View ansView = initChoiceView(choice);
                                      TextView tvAnsText = (TextView) ansView.findViewById(R.id.clicker_new_answer_tv_choice);
                                      tvAnsText.setText(answerStr);
                                      
                                      clicker.getChoices().add(choice);

                                      // At five choices the add row is hidden, so added letters
                                      // stop at 'E'. The check uses equality, so it has to run
                                      // after every single add.
                                      if (clicker.getChoices().size() == 5) {
                                          findViewById(R.id.clicker_new_answer_btn_add_ll).setVisibility(View.GONE);
                                      }
                                   }})
                .create().show();
    }

    /**
     * Add Clicker
     */
    private class ClickerCreationTask extends AsyncTask<Void, Void, Output> {
        @Override
        protected void onPreExecute() {
            // Shows the loading indicator while the request runs.
            showLoading(true, View.VISIBLE);
        }

        @Override
        protected Output doInBackground(Void... params) {
            Output output;
            try {
                // The whole model, question and choices together, is posted with the topic id.
                // Exceptions become code 9000, which falls into the generic error alert.
                output = ElfaApp.elfaService.createClicker(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, topicId, clicker).execute().body();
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
                    // On code 1000 the created clicker goes back as an extra under Clicker's class
                    // name. ClickerMainActivity responds to RESULT_OK on request code 0 by
                    // refreshing.
                    if (outCode.equals("1000")) {
                        Intent data = new Intent();
                        data.putExtra(Clicker.class.getName(), clicker);
                        // When this activity is hosted inside a parent, the result is set on the
                        // parent; otherwise it is set on this activity.
                        if (getParent() == null) {
                            setResult(RESULT_OK, data);
                        } else {
                            getParent().setResult(RESULT_OK, data);
                        }
                        finish();
                    } else if (outCode.equals("3001")) {
                        sessionExpired();
                    } else {
                        // Keeps the screen open with the typed question and answers intact, so the
                        // speaker can submit again.
                        showAlertbox(getString(R.string.error_title) + ": " + outCode, getString(R.string.application_error));
                    }
                } catch (Exception ex) {
                    // Any exception while reading the result, such as a null Output, closes the
                    // screen after an alert.
                    showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
                }

                // Also reached after finish(), so the indicator is hidden in every branch.
                showLoading(false, View.VISIBLE);
            }
        }

        @Override
        protected void onCancelled() {
            // Frees the inherited task slot and hides the loading indicator if the request is
            // cancelled.
            task = null;
            showLoading(false, View.VISIBLE);
        }
    }
}
