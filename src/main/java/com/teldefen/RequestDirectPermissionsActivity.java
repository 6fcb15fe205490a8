/*
 * Shows the direct-permissions screen, whose Next button closes through CloseClickListener, and
 * records in prefDirectActivated whether a specific other package is installed.
 */
package com.teldefen;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;

import app.teldefen.ui.CloseClickListener;

import app.teldefen.ui.Prefs;

public class RequestDirectPermissionsActivity extends Activity {
	
	public static final int DEFAULT_FLAG = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.directpermissions);
		Button next = (Button) this.findViewById(R.id.button_next);
		next.setOnClickListener(new CloseClickListener(5, this));
		
		// Checked only while the flag is false; once true it is not checked again here, so a later
		// uninstall does not clear it.
		if (!Prefs.getBoolean("prefDirectActivated")){
			PackageManager pm = this.getPackageManager();
        	PackageInfo appInfo = null;
        	try {
				appInfo = pm.getPackageInfo(
				    "com.folderplayerpro", PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
        	// getPackageInfo throws NameNotFoundException for an absent package, leaving appInfo
        	// null, so null means not installed.
        	if (appInfo != null) Prefs.setBoolean("prefDirectActivated", true); 
        	else Prefs.setBoolean("prefDirectActivated", false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	
}
