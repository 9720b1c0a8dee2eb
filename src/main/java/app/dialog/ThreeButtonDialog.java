/*
 * Three-button alert fragment: newInstance stores id, title, message and three captions in the
 * arguments and shows the fragment under a DialogYesNo tag. onCreateDialog builds an AlertDialog
 * from the three-button layout and, once it is shown, captions and wires each button. Each button
 * dismisses the dialog and reports its own callback. Each dismissal also reports onDialogDismissed
 * while a listener is attached.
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

public class ThreeButtonDialog extends BaseDialog implements View.OnClickListener {

	public static ThreeButtonDialog newInstance(String title, String message, 
			String button1Text, String button2Text, String button3Text, 
			FragmentTransaction manager, int dialogId) {
	    ThreeButtonDialog frag = new ThreeButtonDialog();
	    Bundle args = new Bundle();
	    
	    args.putInt("DIALOG_ID", dialogId); 
	    args.putString("EXTRA_TITLE", title);
	    args.putString("EXTRA_MESSAGE", message);
	    // Caption order follows the buttons: 1 is btnPositive, 2 btnNegative, 3 btnNeutral;
	    // AlertBuilder type 2 fills them with Yes, No and Cancel.
	    args.putString("EXTRA_BUTTON1_TEXT", button1Text);
	    args.putString("EXTRA_BUTTON2_TEXT", button2Text);
	    args.putString("EXTRA_BUTTON3_TEXT", button3Text);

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
		// btnNeutral reports onDialogPositive, the same as a cancel; btnPositive reports
		// onDialogNeutral; btnNegative reports onDialogNegative. With type 2 captions, Yes gives
		// neutral, No gives negative and Cancel gives positive.
		switch (v.getId()) {		
		case R.id.btnNeutral:
			this.dismiss();
			getListener().onDialogPositive(getDialogId(), getParams());
			break;
		
		case R.id.btnPositive:
			this.dismiss();
			getListener().onDialogNeutral(getDialogId(), getParams()); 
			break;
			
		case R.id.btnNegative:
			this.dismiss();
			getListener().onDialogNegative(getDialogId(), getParams());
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
    	// Called so BaseDialog checks for params; newInstance stores no EXTRA_PARAMS, so getParams
    	// stays null for this class.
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
	    		.setView(R.layout.fragment_dlg_3buttons);
	    
	    AlertDialog dlg = builder.create();

	    dlg.setOnShowListener(
	    		new DialogInterface.OnShowListener() {
	                @Override
	                public void onShow(DialogInterface dialog) {
	                	// Buttons are looked up once the dialog is shown, when the layout passed
	                	// to setView is in place; a missing button id is skipped without error.
	                	AppCompatDialog shownDialog = (AlertDialog)dialog;
	                	if (shownDialog != null) {
	                		Button btn = shownDialog.findViewById(R.id.btnPositive);
	                		if (btn != null) {
	                			btn.setOnClickListener(ThreeButtonDialog.this);
	                			btn.setText(getArguments().getString("EXTRA_BUTTON1_TEXT"));
	                		}

	                		btn = shownDialog.findViewById(R.id.btnNegative);
	                		if (btn != null) {
	                			btn.setOnClickListener(ThreeButtonDialog.this);
	                			btn.setText(getArguments().getString("EXTRA_BUTTON2_TEXT"));
	                		}
	                		
	                		btn = shownDialog.findViewById(R.id.btnNeutral);
	                		if (btn != null) {
	                			btn.setOnClickListener(ThreeButtonDialog.this);
	                			btn.setText(getArguments().getString("EXTRA_BUTTON3_TEXT"));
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
