/*
 * Shows the playback queue in a RecyclerView with swipe-to-remove, themed from the prefUILayout
 * and prefIsHighContrast preferences. The adapter gets an ArrayList copy of FPService.queue taken
 * in onCreate, and swipe gestures reach QueueSwipeCallback through an ItemTouchHelper.
 */
package com.teldefen;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Vector;

import app.teldefen.ui.Prefs;
import app.teldefen.ui.QueueAdapter;
import app.teldefen.ui.QueueSwipeCallback;

public class QueueActivity extends Activity {

	public RecyclerView recyclerView;
	
	public final QueueSwipeCallback swipeCallback = new QueueSwipeCallback(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is set before setContentView so the inflated views use it; prefUILayout 4
		// picks red, 3 white, and any other value AppTheme or AppThemeHCBlack.
		if (!Prefs.getBoolean("prefIsHighContrast")) {
			switch (Prefs.getInt("prefUILayout")) {
			case 4:
				this.setTheme(R.style.AppThemeRed);
				break;
			case 3:
				this.setTheme(R.style.AppThemeWhite);
				break;
			default:
				this.setTheme(R.style.AppTheme);
			}
		} else {
			switch (Prefs.getInt("prefUILayout")) {
			case 4:
				this.setTheme(R.style.AppThemeHCRed);
				break;
			case 3:
				this.setTheme(R.style.AppThemeHCWhite);
				break;
			default:
				this.setTheme(R.style.AppThemeHCBlack);
			}
		}

		this.setContentView(R.layout.queue);

		ActionBar bar = this.getActionBar();
		if (bar != null) bar.setDisplayHomeAsUpEnabled(true);

		// Show a copy of the current queue
		if (FPService.queue == null)
			FPService.queue = new Vector<>();
		// An empty queue, created above when null, gives an empty list rather than a null adapter.
		final ArrayList entitiesList = new ArrayList(FPService.queue);
		final QueueAdapter adapter = new QueueAdapter();
		adapter.items = entitiesList;
		recyclerView = (RecyclerView) findViewById(R.id.rvlist);

		// Routes swipe gestures on the list to swipeCallback.
		ItemTouchHelper touchHelper = new ItemTouchHelper(swipeCallback);
		touchHelper.attachToRecyclerView(recyclerView);
		
		recyclerView.setAdapter(adapter);
		
		// Any prefKeepScreenUnlocked value other than "none" lets this window show over the lock
		// screen and dismiss a non-secure keyguard.
		if (!Prefs.getString("prefKeepScreenUnlocked").equals("none")) getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
								| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Intent current = this.getIntent();
		this.setIntent(current);
		Intent.ACTION_SEARCH.equals(current.getAction());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go home
			Intent intent = new Intent(this, TeldeFenActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// CLEAR_TOP brings an existing main activity forward and closes those above it instead
			// of stacking a new one.
			this.startActivityForResult(intent, 0);
			break;

		}
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The swipe hint shows on every resume, including after returning from another screen.
		Toast.makeText(this, "Slide <- to remove", Toast.LENGTH_SHORT).show();
	}
}
