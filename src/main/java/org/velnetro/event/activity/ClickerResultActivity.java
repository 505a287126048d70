/*
 * Shows a live bar chart of answer counts for one clicker question, polling the service every ten
 * seconds while the screen is resumed and the switch is on. onResume and the switch post
 * autoRefreshRunnable. That runnable starts GetClickerResultTask only when no task is held in the
 * shared task field and the network is up. The task fetches the counts, builds or reuses one bar
 * view and one label per choice code, and drawBar sizes each bar against the leading choice. When
 * it finishes it clears task and, if the screen is still resumed with the switch on, posts the
 * next poll.
 */
package org.velnetro.event.activity;

import android.arch.lifecycle.Lifecycle;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import edu.milavia.common.util.Utils;
import edu.milavia.webservice.json.JSONHelper;
import edu.milavia.webservice.json.Output;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.velnetro.elfa2016.R;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.ClickerPO;
import org.velnetro.event.pojo.ClickerResultPO;
import org.json.JSONObject;

public class ClickerResultActivity extends BaseActivity
{
    /**
     * Read from the extras under the ClickerPO class name; getInt gives 0 when that key is absent.
     */
    private Integer clickerId;

    private LinearLayout barChartViewGroup;
    private LinearLayout labelViewGroup;
    private TextView textView;
    /**
     * A twentieth of the chart's width, recomputed on each response; bar views, labels, counts,
     * percentages and bars are all sized as multiples of it.
     */
    private int barWidth;
    /**
     * Bar views keyed by choice code, so a later poll redraws existing bars instead of adding new
     * ones; a choice's label is added only when its bar is first created.
     */
    private Map<String, View> barMap = new HashMap<String, View>();
    /**
     * Number of text-view heights taken off the chart height to get the tallest bar: 3 for the
     * first drawn response, then 2 for every later one.
     */
    private int factor = 3;
    private Handler handler;
    private Switch autoRefresh;
    /**
     * Bars take these five colours in turn by their position in the response, so the sixth choice
     * reuses the first colour.
     */
    private int[] barColorId = { R.color.orange_f6882f, R.color.blue_48b2e2,
	    R.color.red_f32436, R.color.green_5e7701, R.color.yellow_ffba00 };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	noAnimation = true;
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_clicker_result);
	setContentLayout(R.id.clicker_result_contentlayout, true);
	Bundle bundle = getIntent().getExtras();
	if (bundle != null)
	{
	    clickerId = bundle.getInt(ClickerPO.class.getName());
	    barChartViewGroup = (LinearLayout) findViewById(R.id.clicker_result_barView_layout);
	    labelViewGroup = (LinearLayout) findViewById(R.id.clicker_result_barLabel_layout);
	    textView = (TextView) findViewById(R.id.clicker_result_tv);
	    handler = new Handler();
	    autoRefresh = (Switch) findViewById(R.id.clicker_result_auto_refresh);
	    autoRefresh.setTypeface(Typeface.createFromAsset(getAssets(),
		    "fonts/helvetica_bdcn.otf"));
	    autoRefresh
		    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		    {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked)
			{
			    // Turning the switch on fetches at once, unless a fetch is running. Turning it off
			    // removes only the pending poll; a task already running still finishes but does not
			    // reschedule.
			    if (isChecked == true)
			    {
				handler.post(autoRefreshRunnable);
			    } else
			    {
				handler.removeCallbacks(autoRefreshRunnable);
			    }
			}
		    });
	} else
	{
	    showAlertboxAndClose(getString(R.string.error_title),
		    getString(R.string.application_error));
	}
	isNetworkAvailableWithAlert();
    }

    @Override
    public void onResume()
    {
	super.onResume();
	this.checkLoginSession();
	// Every resume starts a fresh poll, or leaves a running one to schedule the next. onPause
	// removes the pending one, so nothing polls while the screen is hidden.
	handler.post(autoRefreshRunnable);
    }

    @Override
    protected void onPause()
    {
	super.onPause();
	handler.removeCallbacks(autoRefreshRunnable);
    }

    private class GetClickerResultTask extends
	    AsyncTask<Void, Void, Output>
    {
	@Override
	protected void onPreExecute()
	{
	    // The title bar progress spinner stays visible until the result or the cancellation is
	    // handled.
	    findViewById(R.id.titleBar_pb).setVisibility(View.VISIBLE);
	}

	@Override
	protected Output doInBackground(Void... params)
	{
	    Output response = null;
	    try
	    {
		response = ElfaApp.elfaService
			.findClickerResult(ElfaApp.TOKEN_ID,
				ElfaApp.TOKEN_KEY, clickerId)
			.execute().body();
	    }
	    catch (Exception e)
	    {
		// A thrown call becomes code 9000, so onPostExecute still gets a response and takes its
		// error branch.
		response = new Output("9000", null);
	    }
	    return response;
	}

	@Override
	protected void onPostExecute(final Output response)
	{
	    // Cleared first so autoRefreshRunnable, which only starts a task when this is null, can
	    // start the next poll.
	    task = null;
	    // Once the activity is finishing, nothing is drawn and no further poll is posted.
	    if (isFinishing() == false)
	    {
		try
		{
		    String responseCode = response.getCode();
		    // 1000 is success and 3001 an expired session; any other code, including the 9000 set
		    // when the call throws, shows an error and closes the screen.
		    if (responseCode.equals("1000"))
		    {
			JSONObject dataObject = response.getJsonObject();
			ClickerResultPO[] clickerResultArrays = JSONHelper
				.extractDataFromJson(dataObject, ClickerResultPO.class
					.getSimpleName(),
					ClickerResultPO[].class,
					ElfaApp.gson);

			// Counts are summed as doubles so the percentage divisions below are not integer
			// divisions.
			double totalCount = 0;
			double highestCount = 0;
			for (ClickerResultPO resultPO : clickerResultArrays)
			{
			    totalCount = totalCount + resultPO.getCount();
			    if (resultPO.getCount() >= highestCount)
			    {
				highestCount = resultPO.getCount();
			    }
			}
			// With no votes the total becomes 1 to avoid dividing by zero, and every percentage is
			// then 0.
			if (totalCount == 0)
			{
			    totalCount = 1;
			}
			// The leading choice's share sets the top of the scale: counts 3 and 1 give a total of
			// 4 and a maximum of 75, so the leading bar fills the full height.
			final double yAxisMax = highestCount / totalCount * 100;
			// With a 600 pixel wide chart this is 30, making each bar view 120 pixels wide.
			barWidth = barChartViewGroup.getWidth() / 20;
			int choiceSize = clickerResultArrays.length;
			for (int i = 0; i < choiceSize; i++)
			{
			    ClickerResultPO resultPO = clickerResultArrays[i];
			    // A choice code seen in an earlier poll reuses its view; a code repeated within
			    // one response redraws the same bar, and the later entry wins.
			    View barView = barMap.get(resultPO.getChoiceCode());
			    if (barView == null)
			    {
				LayoutInflater inflater = LayoutInflater
					.from(ClickerResultActivity.this);
				barView = inflater.inflate(
					R.layout.layout_clicker_result_bar,
					null, false);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.width = barWidth * 4;
				barView.setLayoutParams(params);
				barMap.put(resultPO.getChoiceCode(), barView);
				barChartViewGroup.addView(barView);

				// label
				LayoutInflater labelInflater = LayoutInflater
					.from(ClickerResultActivity.this);
				TextView tvLabel = (TextView) labelInflater
					.inflate(
						R.layout.layout_clicker_result_label,
						null, false);
				RelativeLayout.LayoutParams paramsLabel = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
				paramsLabel.width = barWidth * 4;
				tvLabel.setLayoutParams(paramsLabel);

				tvLabel.setText(resultPO.getChoiceCode());
				labelViewGroup.addView(tvLabel);
			    }
			    int colorId = i % 5;
			    drawBar(barView, resultPO.getCount(), totalCount,
				    getResources().getColor(barColorId[colorId]),
				    yAxisMax);
			}
			// After the first drawn response less height is reserved, so from the second poll on
			// the bars may grow slightly taller.
			if (factor == 3)
			{
			    factor = 2;
			}
		    } else if (responseCode.equals("3001"))
		    {
			sessionExpired();
		    } else
		    {
			showAlertboxAndClose(getString(R.string.error_title)
				+ ":" + responseCode,
				getString(R.string.application_error));
		    }
		}
		catch (Exception e)
		{
		    showAlertboxAndClose(getString(R.string.error_title),
			    getString(R.string.application_error));
		}
		// The next poll is scheduled only after this one completes, so the 10 second gap counts
		// from the end of the last response. A poll that ends after onPause schedules none; onResume
		// starts a fresh one.
		if (autoRefresh.isChecked()
			&& getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
		{
		    handler.postDelayed(autoRefreshRunnable, 1000 * 10);
		}
		findViewById(R.id.titleBar_pb).setVisibility(View.GONE);
	    }
	}

	@Override
	protected void onCancelled()
	{
	    // Cleared so a later poll can start a new task.
	    task = null;
	    findViewById(R.id.titleBar_pb).setVisibility(View.GONE);
	}
    }

    /**
     * Fills one bar view with the raw count, the whole-number percentage of the total, and a bar
     * scaled so that a share equal to maxYAxis reaches the full available height.
     */
    private void drawBar(View barView, double count, double totalCount,
	    int color, double maxYAxis)
    {
	TextView tvcount = (TextView) barView
		.findViewById(R.id.clicker_result_bar_count);
	tvcount.setText(String.valueOf((int) count));
	tvcount.getLayoutParams().width = barWidth * 2;
	tvcount.setTextColor(color);

	// Example: 1 of 4 votes gives 25.
	double percentage = (count / totalCount) * 100;
	TextView tvPercentage = (TextView) barView
		.findViewById(R.id.clicker_result_bar_percentage);
	tvPercentage.getLayoutParams().width = barWidth * 3;
	tvPercentage.getLayoutParams().height = barWidth * 3;
	// The percentage label is made visible and updated only when the share is above zero.
	if (percentage > 0)
	{
	    tvPercentage.setVisibility(View.VISIBLE);
	    // The "#" pattern drops the fraction, rounding half to even, so 33.33 shows as 33%.
	    tvPercentage.setText(new StringBuilder(new DecimalFormat("#")
		    .format(percentage)).append("%").toString());
	    tvPercentage.setTextColor(color);
	}

	// Height left for the tallest bar after removing factor text-view heights from the chart's
	// current height.
	double barMaxHeight = barChartViewGroup.getHeight()
		- (textView.getHeight() * factor);
	// Against a maximum of 75, a 25 percent share gets a third of barMaxHeight. When every count
	// is 0, maxYAxis is also 0, the result is NaN, and intValue turns it into 0.
	Double barHeight = (percentage * barMaxHeight) / maxYAxis;
	View bar = barView.findViewById(R.id.clicker_result_bar_view);
	bar.setBackgroundColor(color);
	bar.getLayoutParams().height = barHeight.intValue();
	bar.getLayoutParams().width = barWidth * 2;
	// Changing the layout params in place does not lay the view out again, so a layout pass is
	// requested.
	bar.requestLayout();
    }

    /**
     * One shared instance is posted by the switch, by onResume and by the task's own reschedule,
     * which lets onPause remove it from the handler.
     */
    private Runnable autoRefreshRunnable = new Runnable()
    {
	@Override
	public void run()
	{
	    // When offline the fetch is skipped, and no later poll is scheduled until the switch is
	    // toggled or the screen resumes. While a fetch runs none is added: that one schedules the
	    // next poll.
	    if (task == null && Utils.isNetworkAvailable(getApplicationContext()))
	    {
		task = new GetClickerResultTask();
		((GetClickerResultTask) task).execute((Void) null);
	    }
	}
    };
}
