package com.PririNor.Offline;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds one pending action and runs it at most once, from showOrRun, onClosed or onSkipped,
 * depending on getState.
 */
public abstract class InterstitialHelperBase
		{
		static Context context;
		static AudioServiceReceiver audioReceiver; // Listens to messages from the audio service.
		static AudioItem pendingAudio; // The audio item received with a paused state.
		static boolean pendingAudioRequest; // Whether an audio request is pending.
		
	    private Runnable pendingAction; // The action to run when the state allows.
	    
		protected abstract int getState();

		boolean enabled = true;
	    
		protected abstract boolean canShowFor(Activity activity);
		
		protected abstract boolean isLoaded();

		protected abstract boolean isReady();
		
		protected abstract void load();
		
		protected void onDismissed()
				{
				}
		
		private void runPendingAction()
				{ // Runs the pending action once.
				// Cleared after running so later calls do nothing until showOrRun stores a new
				// action.
				if (this.pendingAction != null)
					{
					this.pendingAction.run();
					this.pendingAction = null;
					}
				}
		
	    public final boolean showOrRun(Runnable action)
	    	{ // Stores the action and runs it now or later, depending on the state and readiness.
			// A new call replaces any action still waiting to run.
			this.pendingAction = action;
			
	    	// With RUN_BEFORE the action runs here, and the later check finds pendingAction null,
	    	// so it does not run twice.
	    	if (getState() == InterstitialState.RUN_BEFORE) // If the action should run right away
	    		{
	    		runPendingAction();
    			AdHelper.onInterstitialFinished();
	    		}
	    	
	    	boolean ready = isReady();

			if (!ready || getState() == InterstitialState.RUN_ALONGSIDE) // If the interstitial is not ready or the action should not wait for it
				{ // Run the action now.
				runPendingAction();
				AdHelper.onInterstitialFinished();
				}
			
			// Reports whether the interstitial was ready, not whether the action has run.
			return ready;
	    	}
	    
	    protected final void onClosed()
	    	{ // Runs when a user closes the interstitial.
	       	if (getState() == InterstitialState.RUN_AFTER_CLOSE || getState() == InterstitialState.RUN_AFTER_CLOSE_OR_SKIP) // If the action waits for the interstitial to close
	    		{
	    		runPendingAction(); // Pass the user to the originally intended destination.
	    		}
	       	
			AdHelper.onInterstitialFinished();
	    	}
	       
	    protected final void onSkipped()
	    	{ // Runs when a user skips the interstitial.
	       	if (getState() == InterstitialState.RUN_AFTER_CLOSE_OR_SKIP) // If the action also runs on a skip
				{
	    		runPendingAction(); // Pass the user to the originally intended destination.
				}
	       	
	    	AdHelper.onInterstitialFinished();
	    	}

	    /**
	     * Stores the parcel only for a Paused state while a request is pending, then clears the
	     * pending flag.
	     */
	    public static class AudioServiceReceiver extends BroadcastReceiver
			{ // Receiver for status messages from the audio service.
			@Override public void onReceive(Context receiverContext, Intent intent)
				{
				if (intent != null && "".equals(intent.getAction()))
					{
					String audioState = intent.getStringExtra("");
					switch (AudioStatus.AudioAction.valueOf(audioState))
						{
						case Paused:
							if (pendingAudioRequest) // If an audio request is pending
								{
								pendingAudio = intent.getParcelableExtra("");
								pendingAudioRequest = false;
								}
							break;
						default:
							break;
						}
					}
				}
			}
		}
