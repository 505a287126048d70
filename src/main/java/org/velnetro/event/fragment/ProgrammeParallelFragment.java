/*
 * Lists the parallel sessions under one programme topic. The topic arrives serialized in the
 * arguments under TopicPO's class name. Its id, as a string, asks the host activity for the
 * sub-topics, and its title labels the screen. Taps forward the chosen TopicPO to the same
 * ProgrammeMainActivity, exactly as in the day list.
 */
package org.velnetro.event.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.velnetro.elfa2016.R;
import org.velnetro.event.activity.ProgrammeMainActivity;
import org.velnetro.event.adapter.ProgrammeListAdapter;
import org.velnetro.event.pojo.TopicPO;

public class ProgrammeParallelFragment extends Fragment implements OnItemClickListener{
	
	private List<Object> values;
	private ProgrammeListAdapter adapter;
	private ProgrammeMainActivity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
        // A missing key yields null; the fragment then shows an empty list and leaves the label as
        // the layout defines it.
        TopicPO selectedTopic = (TopicPO) getArguments().getSerializable( TopicPO.class.getName() );
        
		View rootView = inflater.inflate(
                R.layout.fragment_programme_parallel, container, false);
        
		activity = (ProgrammeMainActivity) getActivity();
        List<TopicPO> values = null;
        
        if( selectedTopic != null ){
        	// getId() must be non-null, since toString() is called on it.
        	values = activity.getParallelFragmentData( selectedTopic.getId().toString() );
        	
        	TextView label = (TextView) rootView.findViewById(R.id.programme_parallel_tv);
        	label.setText(selectedTopic.getTopic());
        }        	
        
        // This fallback also covers the case where no topic was passed, so the adapter is never
        // given null.
        if(values == null){
        	values = new ArrayList<TopicPO>(0);
        }
        
        // The raw cast keeps the same list object, now typed as List<Object>, without copying it.
        this.values = (List) values;
        
        adapter = new ProgrammeListAdapter( activity, R.layout.row_programme, this.values, TopicPO.class, null );
        
        ListView listView = (ListView) rootView.findViewById(R.id.programme_parallel_listview);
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
	
	/**
	 * This only redraws from the held list, and it throws if called before onCreateView has
	 * created adapter.
	 */
	public void refreshData() {
		adapter.notifyDataSetChanged();
	}
}
