/*
 * Runs a SearchTask for the query of an ACTION_SEARCH intent, both at creation and when a new
 * search intent reaches the running activity. On a configuration change it re-inflates the layout,
 * sets the title and reruns the stored query.
 */
package com.teldefen;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import app.teldefen.ui.ContextHolder;
import app.teldefen.ui.SearchTask;
import app.teldefen.ui.TextEntry;

public class SearchResultsActivity extends AppCompatActivity {

	public ArrayList<TextEntry> results;
	public ContextHolder resultsAdapter;
	public int titleResId;
	/**
	 * Last search text; onConfigurationChanged reuses it to repeat the search.
	 */
	public String query;

	@Override
	public void onConfigurationChanged(Configuration conf){
		super.onConfigurationChanged(conf);
		this.setContentView(R.layout.search_results);
		TextView title = (TextView) this.findViewById(R.id.SearchTitle);
		title.setText(titleResId);
		// The adapter is created once and kept across configuration changes; only the views are
		// rebuilt.
		if (resultsAdapter == null) resultsAdapter = new ContextHolder(this);
		new SearchTask(this, query, this).execute();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_results);
		ListView lv = (ListView) findViewById(R.id.searchedtracklist);

		Toolbar toolbar = (Toolbar) findViewById(R.id.searchtoolbar);
		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		// Get the intent, verify the action and get the query
		Intent intent = this.getIntent();
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			new SearchTask(this, query, this).execute();
		}
		// Both TeldeFen update paths are cleared each time the results screen is created.
		TeldeFen.updateFullPath = null;
		TeldeFen.updatePath = null;
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this latest search rather than the one that started the
		// activity.
		this.setIntent(intent);
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			new SearchTask(this, query, this).execute();
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Returns true without calling super, so the search key opens no new search UI from this
		// screen.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go home
			Intent intent = new Intent(this, TeldeFenActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivityForResult(intent, 0);
			break;
		}
		return true;
	}
}
