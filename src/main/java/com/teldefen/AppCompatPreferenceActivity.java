/*
 * Lets a PreferenceActivity use AppCompat by routing content-view setup, menu inflation, title
 * changes and lifecycle callbacks to one AppCompatDelegate. getDelegate creates that delegate on
 * first use, and every override then shares it. At creation the delegate is set up before the
 * framework's own onCreate. In the later lifecycle steps the framework method runs first and the
 * delegate is told afterwards.
 */
package com.teldefen;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Allows for AppCompat themes and all related features.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity
{
	/**
	 * Null until the first getDelegate call, so read it through that method rather than directly.
	 */
	public AppCompatDelegate delegate;

	@Override
	public void setContentView( final View view )
	{
		getDelegate( ).setContentView( view );
	}

	@Override
	public final void setContentView( final View view, final ViewGroup.LayoutParams params )
	{
		getDelegate( ).setContentView( view, params );
	}

	/**
	 * @return The {@link AppCompatDelegate} being used by this Activity.
	 */
	public final AppCompatDelegate getDelegate( )
	{
		if ( delegate == null )
		{
			// Created once and reused, so every override talks to the same delegate instance.
			delegate = AppCompatDelegate.create( this, null );
		}
		return delegate;
	}

	@Override
	public final void addContentView( final View view, final ViewGroup.LayoutParams params )
	{
		getDelegate( ).addContentView( view, params );
	}

	@Override
	public final MenuInflater getMenuInflater( )
	{
		return getDelegate( ).getMenuInflater( );
	}

	@Override
	public final void invalidateOptionsMenu( )
	{
		getDelegate( ).invalidateOptionsMenu( );
	}

	@Override
	public final void onConfigurationChanged( final Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
		getDelegate( ).onConfigurationChanged( newConfig );
	}

	@Override
	public final void onCreate( final Bundle savedInstanceState )
	{
		// The view factory must be installed before super.onCreate so that views inflated
		// afterwards get AppCompat's widget substitution; the delegate's own onCreate also runs
		// ahead of the framework call.
		getDelegate( ).installViewFactory( );
		getDelegate( ).onCreate( savedInstanceState );
		super.onCreate( savedInstanceState );
	}

	@Override
	public final void onDestroy( )
	{
		super.onDestroy( );
		getDelegate( ).onDestroy( );
	}

	@Override
	public final void onPostCreate( final Bundle savedInstanceState )
	{
		super.onPostCreate( savedInstanceState );
		getDelegate( ).onPostCreate( savedInstanceState );
	}

	@Override
	public final void onPostResume( )
	{
		super.onPostResume( );
		getDelegate( ).onPostResume( );
	}

	@Override
	public final void onStop( )
	{
		super.onStop( );
		getDelegate( ).onStop( );
	}

	@Override
	public final void onTitleChanged( final CharSequence title, final int color )
	{
		super.onTitleChanged( title, color );
		// Forwards the new title to the delegate so that its action bar shows it as well.
		getDelegate( ).setTitle( title );
	}

	@Override
	public final void setContentView( final int layoutResID )
	{
		getDelegate( ).setContentView( layoutResID );
	}
}
