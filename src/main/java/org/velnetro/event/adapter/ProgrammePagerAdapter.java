/*
 * Supplies one ProgrammeFragment per pager page and passes each its page index through an argument
 * bundle. It also keeps a map of the fragments it has created, keyed by position, so that
 * refreshFragmentData can push a refresh into the ones still alive. getItem adds to this map and
 * destroyItem removes from it, so the map follows the pages the pager currently holds.
 */
package org.velnetro.event.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.velnetro.event.fragment.ProgrammeFragment;

public class ProgrammePagerAdapter extends FragmentStatePagerAdapter {
	private int count;
	private List<String> pageTitleList;
	/**
	 * Keys are the page index written as a string, so a page created again replaces the earlier
	 * entry for that index.
	 */
	private Map<String, ProgrammeFragment> mapFragment;

    public ProgrammePagerAdapter(FragmentManager fm, int count, List<String> pageTitleList) {
        super(fm);
        this.count = count;
        this.pageTitleList=pageTitleList;
        this.mapFragment= new HashMap<String,ProgrammeFragment>();
    }

    @Override
    public Fragment getItem(int position) {
    	ProgrammeFragment fragment = new ProgrammeFragment();
        Bundle args = new Bundle();
        args.putInt(ProgrammeFragment.ARG_OBJECT, position);
        fragment.setArguments(args);
        mapFragment.put(String.valueOf(position), fragment);
        
        return fragment;
    }

    @Override
	public void destroyItem(ViewGroup container, int position, Object object) {
    	super.destroyItem(container, position, object);
    	mapFragment.remove(String.valueOf(position));
    }

    @Override
    public int getCount() {
        return count;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        // List.get throws for a position past the end, so pageTitleList must hold at least count
        // titles.
        return pageTitleList.get(position);
    }
    
    public void refreshFragmentData(){
    	for (ProgrammeFragment f: mapFragment.values()){
    		f.refreshData();
    	}
    }
}
