/*
 * Shows one day's programme topics in a list. The day key from the fragment's arguments selects
 * the data, which comes from the hosting ProgrammeMainActivity. A tap on a row hands the chosen
 * TopicPO back to that activity. The host must be a ProgrammeMainActivity, and refreshData works
 * only after onCreateView has built the adapter.
 */
package org.velnetro.event.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.velnetro.elfa2016.R;
import org.velnetro.event.activity.ProgrammeMainActivity;
import org.velnetro.event.adapter.ProgrammeListAdapter;
import org.velnetro.event.pojo.TopicPO;

public class ProgrammeFragment extends Fragment implements OnItemClickListener{
	
	/**
	 * Bundle key holding the int day key; if the key is absent, getInt returns 0.
	 */
	public static final String ARG_OBJECT = "ARG_OBJECT";
	private List<Object> values;
	private ProgrammeListAdapter adapter;
	private ProgrammeMainActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // Bundle.
        int dayKey = getArguments().getInt(ARG_OBJECT);
        View rootView = inflater.inflate(
                R.layout.fragment_programme_list, container, false);
        
        SwipeRefreshLayout layout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_programme_contentLayout);
        // The swipe layout stays in the view but is disabled, so a pull gesture does nothing here.
        layout.setEnabled(false);
        
        activity = (ProgrammeMainActivity) getActivity();
        List<TopicPO> values = activity.getFragmentData(dayKey);

        // A null result becomes an empty list, so the adapter always receives a list.
        if(values == null){
        	values = new ArrayList<TopicPO>(0);
        }
        
        // The raw cast stores the same list object as List<Object> without copying it.
        this.values = (List) values;
        
        adapter = new ProgrammeListAdapter( activity, R.layout.row_programme, this.values, TopicPO.class, null );
        
        ListView listView = (ListView) rootView.findViewById(R.id.fragment_programme_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TopicPO selectedItem = (TopicPO) parent.getAdapter().getItem(position);
		activity.handleItemOnClick(selectedItem);
	}
	
	public void refreshData() {
		// This only redraws rows from the list already held and fetches nothing. It throws if
		// called before onCreateView has set adapter.
		adapter.notifyDataSetChanged();
	}
}
