/*
 * Serves as the common base for the app's activities. On creation it restores the signed-in user
 * and two tokens derived from that user out of shared preferences. It also sets up an optional
 * swipe-to-refresh content view and offers helpers for loading dialogs, alerts, toasts, network
 * checks, runtime permissions, session expiry and logout. Subclasses store their background work
 * in task, so that destroying the activity cancels it. They must call setContentLayout before
 * showLoading, onRefresh or pullToRefreshComplete, because all three use vwContentLayout.
 */
package org.velnetro.event.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import edu.milavia.image.ImageLoader;

import org.velnetro.elfa2016.R;
import org.velnetro.event.activity.HomeActivity;
import org.velnetro.event.activity.LoginActivity;
import org.velnetro.event.pojo.User;
import org.velnetro.event.view.LoadingDialog;

public class BaseActivity extends FragmentActivity implements OnRefreshListener {
	protected ImageLoader imageLoader;
	protected View vwContentLayout;
	private LoadingDialog loadingDialog;
	/**
	 * This field is static, so each onCreate reassigns the single reference shared by every
	 * subclass. It always points at the private preferences file named after ElfaApp.
	 */
	protected static SharedPreferences sharedPref;
	/**
	 * Holds the background work a subclass has started. It is cancelled with interruption when the
	 * activity is destroyed, or when a dialog carrying cancelListener is cancelled.
	 */
	protected AsyncTask<?, ?, ?> task = null;
	/**
	 * When true, transition animations are suppressed both on resume and on finish.
	 */
	protected boolean noAnimation = false;

	OnCancelListener cancelListener = new OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (task != null) {
				task.cancel(true);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPref=this.getSharedPreferences(ElfaApp.class.getName(),
				Context.MODE_PRIVATE);
		
		// The user is restored only while ElfaApp.USER is null, so it happens once per process. An
		// empty stored string makes Gson return null, and the exception this causes in the token
		// step is caught, which leaves both tokens unset. Each token is the Base64 form of the
		// string's bytes with no line wrapping; for example, the username ab becomes YWI=.
		if(ElfaApp.USER==null){
			String userJSON=sharedPref.getString(User.class.getName(), "");
			ElfaApp.USER= ElfaApp.gson.fromJson(userJSON, User.class);
			try {
				ElfaApp.TOKEN_ID= Base64.encodeToString(ElfaApp.USER.getUsername().getBytes(),Base64.NO_WRAP);
				ElfaApp.TOKEN_KEY= Base64.encodeToString(ElfaApp.USER.getSecurityToken().getBytes(),Base64.NO_WRAP);
			} catch (Exception e) {}		
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (noAnimation) {
			overridePendingTransition(0, 0);
		}
	}

	/*
	 * Disables the transition animation when closing the activity if
	 * noAnimation is true.
	 */
	@Override
	public void finish() {
		super.finish();
		if (noAnimation) {
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the background task so it does not keep running on behalf of a destroyed
		// activity.
		if (task != null) {
			task.cancel(true);
		}
		// A loading dialog still showing would outlive its window.
		if (loadingDialog != null) {
			loadingDialog.hide();
		}
		super.onDestroy();

	}

	protected void setContentLayout(int contentLayoutId, boolean enablePullRefresh) {
		
		// Only a SwipeRefreshLayout gets the refresh listener and colours. onRefresh and
		// pullToRefreshComplete cast vwContentLayout to that type, so they depend on this branch
		// having been taken.
		vwContentLayout = findViewById(contentLayoutId);
		if(vwContentLayout instanceof SwipeRefreshLayout){
			SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)vwContentLayout;
			refreshLayout.setOnRefreshListener(this);
			refreshLayout.setEnabled(enablePullRefresh);
			refreshLayout.setColorSchemeResources(R.color.green_79d8de);
		}
	}

	/**
	 * Shows the refresh spinner, which stays visible until pullToRefreshComplete is called.
	 */
	@Override
	public void onRefresh() {
		
		((SwipeRefreshLayout) vwContentLayout).setRefreshing(true);
	}

	public void pullToRefreshComplete() {
		((SwipeRefreshLayout) vwContentLayout).setRefreshing(false);
	}

	/**
	 * Only builds the dialog, with empty loading text; the caller must still show it.
	 */
	protected LoadingDialog showLoadingDialog(Context context, boolean cancelable) {
		return new LoadingDialog(context, "", cancelable);
	}
	
	protected LoadingDialog showLoadingDialog(Context context, String loadingText, boolean cancelable) {

		return new LoadingDialog(context, loadingText, cancelable);
	}

	/**
	 * Closing this alert, whether by OK or by cancelling it, finishes the activity.
	 */
	protected void showAlertboxAndClose(String title, String message) {

		new AlertDialog.Builder(this).setMessage(message).setTitle(title)
				.setCancelable(true)
				.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				})
				.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).show();
	}

	/**
	 * The OK handler adds nothing to the button's default dismissal.
	 */
	protected void showAlertbox(String title, String message) {

		new AlertDialog.Builder(this).setMessage(message).setTitle(title)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
	}
	
	protected void showAlertbox(String title, String message,DialogInterface.OnClickListener positiveOnClickListener) {

		new AlertDialog.Builder(this)
				.setMessage(message)
				.setTitle(title)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, positiveOnClickListener)
				.show();
	}
	
	protected void showAlertbox(String message,DialogInterface.OnClickListener positiveOnClickListener) {

		new AlertDialog.Builder(this).setMessage(message)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, positiveOnClickListener)
				.show();
	}

	protected void showToast(String message, int position, int length) {
		Toast toast = Toast.makeText(BaseActivity.this, message, length);
		toast.setGravity(position, 0, 0);
		toast.show();
	}
	
	
	/**
	 * Returns true whenever the system reports any active network; the network's connection state
	 * is not checked.
	 */
	protected boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null;
	}

	/**
	 * Uses the same test as isNetworkAvailable, and also shows the network error alert when there
	 * is no active network.
	 */
	protected boolean isNetworkAvailableWithAlert() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		if (activeNetwork == null) {
			showAlertbox(getString(R.string.network_error_title),
					getString(R.string.network_error_msg));
		}

		return activeNetwork != null;
	}
	
	/**
	 * Passes true as LoginActivity's logout extra once the user confirms, whereas
	 * checkLoginSession passes false.
	 */
	protected void sessionExpired(){
		new AlertDialog.Builder(this).setMessage(getString(R.string.session_expired_msg))
		.setTitle(getString(R.string.session_expired_title)).setCancelable(true)
		.setNeutralButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
						logout(true);
					}
				}).show();
	}
	
	protected void checkLoginSession(){		
		// Logs out when there is no user or the security token is empty; a user whose token is
		// null throws here instead.
		if(ElfaApp.USER==null || ElfaApp.USER.getSecurityToken().isEmpty()){
			logout(false);
		}
	}
	
	protected void logout(final boolean userLogout){
		
		// Posting to the UI thread lets callers on other threads use this method. The new-task and
		// clear-task flags start LoginActivity in a fresh task and remove the activities already
		// in it.
		runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra(LoginActivity.ACTION_LOGOUT, userLogout);
				startActivity(intent);
			}
		});
	}

	/**
	 * The content visibility is applied whether or not the dialog is shown. A new dialog is built
	 * only when none is showing, so repeated calls do not stack dialogs, and hiding keeps the
	 * object for that check.
	 */
	protected void showLoading(boolean show, int contentVisibility){	
		vwContentLayout.setVisibility(contentVisibility);		
		if(show){
			if (loadingDialog==null || !loadingDialog.isShowing()){
				loadingDialog= showLoadingDialog(this, true);
				loadingDialog.show();
			}
		}else{
			if (loadingDialog!=null)
				loadingDialog.hide();
		}
	}
	
	/**
	 * Returns true only when the permission is already held. Otherwise it requests the permission,
	 * either at once or after OK on the rationale alert, and returns false. The outcome then
	 * arrives later through the activity's permission callback with requestionCode.
	 */
	protected boolean isPermissionGranted(final String permission, final int requestionCode, String rationale){
		if (ContextCompat.checkSelfPermission(this, permission)
				!= PackageManager.PERMISSION_GRANTED) {

		    // Should we show an explanation?
		    if (ActivityCompat.shouldShowRequestPermissionRationale(this,permission)) {
		        // Show an expanation to the user *asynchronously* -- don't block
		    	// this thread waiting for the user's response! After the user
		        // sees the explanation, try again to request the permission.
		        final BaseActivity activity= this;
		        showAlertbox(rationale, new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 ActivityCompat.requestPermissions(activity, new String[] {permission}, requestionCode);
					}
				});
		    } else {
		        // No explanation needed, we can request the permission.
		        ActivityCompat.requestPermissions(this,  new String[] {permission}, requestionCode);
		    }
		}else return true;
		
		return false;
	}
	
	/**
	 * CLEAR_TOP removes the activities above an existing HomeActivity in the task, rather than
	 * stacking another copy on top.
	 */
	public void homeOnClick(View v){
		Intent it= new Intent(this, HomeActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
	}

}
