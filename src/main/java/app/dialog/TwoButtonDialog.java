/*
 * Two-button alert fragment: newInstance stores id, title, message and two captions in the
 * arguments and shows the fragment under a DialogYesNo tag. onCreateDialog builds an AlertDialog
 * from the two-button layout. Once it is shown, btnPositive gets the first caption and btnNegative
 * the second, and each dismisses the dialog and reports a callback. Each dismissal also reports
 * onDialogDismissed while a listener is attached.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentTransaction;

import com.bravovex.stopwatch.R;

public class TwoButtonDialog extends BaseDialog implements View.OnClickListener {

	public static TwoButtonDialog newInstance(String title, String message, 
			String button1Text, String button2Text, 
			FragmentTransaction manager, int dialogId) {

	    TwoButtonDialog frag = new TwoButtonDialog();
	    Bundle args = new Bundle();
	    args.putInt("DIALOG_ID", dialogId); 
	    args.putString("EXTRA_TITLE", title);
	    args.putString("EXTRA_MESSAGE", message);
	    args.putString("EXTRA_BUTTON1_TEXT", button1Text);
	    args.putString("EXTRA_BUTTON2_TEXT", button2Text);

	    frag.setArguments(args);
	    
	    try {
	    	// Returns null instead of the fragment when show throws IllegalStateException, as
	    	// after the activity has saved its state.
	    	frag.show(manager, "DialogYesNo_" +  String.valueOf(dialogId));
	    }
	    catch (IllegalStateException e) {
			e.printStackTrace();
			frag = null;
		}	    
	    
	    return frag;
	}
	
	@Override
	public void onClick(View v) {
		// btnPositive reports onDialogNeutral and btnNegative reports onDialogPositive, so the
		// negative button and a cancel reach the listener the same way.
		switch (v.getId()) {		
		case R.id.btnPositive:
			this.dismiss();
			getListener().onDialogNeutral(getDialogId(), getParams()); 
			break;
			
		case R.id.btnNegative:
			this.dismiss();
			getListener().onDialogPositive(getDialogId(), getParams());
			break;
			
		default:
			break;
		}		
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);    
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {    	
    	// Called so BaseDialog checks for params; no EXTRA_PARAMS is stored, so getParams stays
    	// null for this class.
    	super.onCreateDialog(savedInstanceState);
    	
        Bundle args = getArguments();
        if (args == null) {
        	throw new IllegalArgumentException("You must provide dialog title and message arguments!");
        }
        
	    AlertDialog.Builder
	    	builder = new AlertDialog
	    						.Builder(getActivity());
	    
	    builder.setTitle(args.getString("EXTRA_TITLE"))
	    		.setMessage(args.getString("EXTRA_MESSAGE"))
	    		.setView(R.layout.fragment_dlg_2buttons);
	    
	    AlertDialog dlg = builder.create();

	    dlg.setOnShowListener(
	    		new DialogInterface.OnShowListener() {
	                @Override
	                public void onShow(DialogInterface dialog) {
	                	AppCompatDialog shownDialog = (AlertDialog)dialog;
	                	if (shownDialog != null) {
	                		// Looked up once shown, when the layout passed to setView is in place;
	                		// AlertBuilder type 3 passes empty captions, so both buttons then show
	                		// blank text.
	                		Button btn = shownDialog.findViewById(R.id.btnPositive);
	                		if (btn != null) {
	                			btn.setOnClickListener(TwoButtonDialog.this);
	                			btn.setText(getArguments().getString("EXTRA_BUTTON1_TEXT"));
	                		}

	                		btn = shownDialog.findViewById(R.id.btnNegative);
	                		if (btn != null) {
	                			btn.setOnClickListener(TwoButtonDialog.this);
	                			btn.setText(getArguments().getString("EXTRA_BUTTON2_TEXT"));
	                		}                		
	                	}
	                }
	            }
	        );
	    
	    return dlg;
    }    
     
    @Override
	public void onDismiss(android.content.DialogInterface dialog) {
		super.onDismiss(dialog);
		
		try {
			if (getListener() != null) {
				// Listener exceptions are printed and swallowed so the dismissal still completes.
				getListener().onDialogDismissed(getDialogId(), getParams());			
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}	
}
