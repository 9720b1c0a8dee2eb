/*
 * Base dialog fragment that binds the host activity as both callback listener and ActivityDefault
 * on attach and drops it on detach. It reads the dialog id, optional params and optional layout
 * from the arguments that subclasses store under the same keys. A back press or outside touch
 * reports onDialogPositive, and a subclass returning a nonzero size percentage gets its view
 * resized after the first layout.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravovex.stopwatch.activities.ActivityDefault;

import callbacks.DialogCallbacks;

public class BaseDialog extends AppCompatDialogFragment {

	private ActivityDefault activity;
	private DialogCallbacks listener;
	private int dialogId;
	private Bundle params;
	
	/**
	 * Finds a dialog by the same prefix_id tag its newInstance used and returns null when none is
	 * registered; prefix DialogAlert with id 42 gives DialogAlert_42.
	 */
	public static Fragment findFragment(
			FragmentManager fm, String prefix, int dialogId) {
		return fm.findFragmentByTag(makeTag(prefix, dialogId));
	}	

	protected static String makeTag(String prefix, int dialogId) {
		return prefix + "_" +  String.valueOf(dialogId);
	}	

	/**
	 * Zero keeps the laid-out size; onCreateView attaches the resizer only when this or
	 * getWidthPercent is nonzero.
	 */
	protected int getHeightPercent() {
		return 0;
	}		

	protected int getWidthPercent() {
		return 0;
	}		
	
	public int getDialogId() {
		return dialogId;
	}	
	
	protected Bundle getParams() {
		return this.params;
	}	
	
	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);

		try {
			// Both casts apply to one object, so the host must implement DialogCallbacks and
			// extend ActivityDefault; either failure is rethrown with the same message.
			listener = (DialogCallbacks)a;
			activity = (ActivityDefault)a;			
			
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement dialog callbacks listener.");
        }
	}

	@Override
	public void onCancel(android.content.DialogInterface dialog) {
		super.onCancel(dialog);		
		
        if (getListener() != null) {
        	// A cancel reports through onDialogPositive, the same callback several subclasses use
        	// for their No or Cancel button.
        	getListener().onDialogPositive(getDialogId(), getParams());
        }		
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Bundle args = getArguments();
    	
    	if ((args != null) && args.containsKey("EXTRA_PARAMS")) {
    		// Params are loaded only here, so subclasses must call super.onCreateDialog before
    		// getParams returns anything.
    		setParams(args.getBundle("EXTRA_PARAMS"));
    	}
    	
    	return super.onCreateDialog(savedInstanceState);
    }	
	
    @Override
    public View onCreateView(LayoutInflater inflater, 
    		ViewGroup container, Bundle savedInstanceState) {
    	Bundle args = getArguments();
    	View v = null;   
    	
    	if (args != null) {
	    	// getInt yields 0 for a missing key, so dialogs that store no layout id get no view
	    	// from this method.
	    	int layoutResId = args.getInt("LAYOUT_RES_ID");        
	    	// dialogId is filled only here, so getDialogId returns 0 until the fragment view has
	    	// been created.
	    	dialogId = args.getInt("DIALOG_ID");
	    	
	    	if (layoutResId > 0) {
	    		 v = inflater.inflate(layoutResId, null);
	    	}
    	}
    	else {
    		v = super.onCreateView(inflater, container, savedInstanceState);
    	}
    	
        if (v != null && (getHeightPercent() != 0 || getWidthPercent() != 0)) { 
        	v.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutSizer((ViewGroup)v));
        }
        
        return v;
    }    
    
	@Override
	public void onDetach() {
		super.onDetach();
		
		// After detach getListener returns null, which the subclasses' onDismiss overrides check
		// before calling it.
		listener = null;
		activity = null;
	}
	
	protected DialogCallbacks getListener() {
		return listener;
	}
	
	protected void setParams(Bundle params) {
		this.params = params;
	}	
	
	// Resizes the dialog view to the requested percentages of the screen once laid out
	private class LayoutSizer implements ViewTreeObserver.OnGlobalLayoutListener {
		
		private final ViewGroup container;
		
		public LayoutSizer(ViewGroup container) {
			this.container = container;
		}
		
		@Override
		public void onGlobalLayout() {
			// Removed first so the resize runs once and the layout change it triggers does not
			// call it again.
			container.getViewTreeObserver().removeOnGlobalLayoutListener(this);			
			
			WindowManager wm = (WindowManager)container.getContext().getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);

			// Example: heightPixels 1920 at 50 percent gives 960; a percentage of 0 gives 0, which
			// falls back to the current height below.
			int height = (int)((double) dm.heightPixels * getHeightPercent() / 100.0);
			int width = (int)((double) dm.widthPixels * getWidthPercent() / 100.0);
			
			if (height <= 0) {
				height = container.getHeight();
			}
			
			if (width <= 0) {
				width = container.getWidth();
			}
									
		    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);		    
		    container.setLayoutParams(params);
		}
	}
}
