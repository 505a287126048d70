package org.velnetro.event.activity;

import android.os.Bundle;

import org.velnetro.elfa2016.R;
import org.velnetro.event.core.BaseActivity;

/**
 * This activity is to display the Wireless Connection Information. 
 *
 */
public class WirelessInfoActivity extends BaseActivity {

	/**
	 * Only sets the layout and its content area; this class loads no data itself.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wireless_info);
		setContentLayout(R.id.wireless_contentLayout, false);
	}

}
