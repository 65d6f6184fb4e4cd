package com.quadera.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.fragment.StickersSetListFragment;
import com.quadera.android.fragment.StickersSettingsFragment;

/**
 * This is an adapter that manages the view pager pages and their tab titles.
 */
public final class ChatsContactsTicketsPagerAdapter extends FragmentPagerAdapter {
	
	private BaseFragment[] fragments = new BaseFragment[2];
	
	/**
	 * Parameterized constructor.
	 * 
	 * @param fm - fragment manager.
	 */
	public ChatsContactsTicketsPagerAdapter(FragmentManager fm) {
		
		super(fm);
	}
	
	@Override
	public Fragment getItem(int position) {
		
		//This method is to instantiate the fragments page and provide them to the adapter.
		switch (position) {
		case 0:
			fragments[position] = new StickersSettingsFragment();
			break;
		case 1:
			fragments[position] = new StickersSetListFragment();
			break;
		case 2:
			fragments[position] = new StickersSetListFragment();
			break;
		}
		
		return fragments[position];
	}
	
	@Override
	public int getCount() {
		// This adapter is used to manage two view pager pages.
		return 2;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		
		String title = null;
		//This method return the title of the view pager for the specific position.
		switch (position) {
		case 0:
			title = App.getInstance().getString(R.string.home_chats_tab);
			break;
		case 1:
			title = App.getInstance().getString(R.string.home_contacts_tab);
			break;
		case 2:
			title = App.getInstance().getString(R.string.home_tickets_tab);
			break;
		}
		
		return title;
	}
}
