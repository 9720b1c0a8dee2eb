/*
 * Yes/no alert fragment built from an AlertBuilder: newInstance copies the builder's id, title,
 * message and any params into the arguments, and showDialog shows the fragment under a DialogYesNo
 * tag. onCreateDialog uses the two-button layout with fixed Yes and No captions. Yes reports
 * onDialogNeutral, and No reports onDialogPositive like a cancel. Each dismissal also reports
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

public class YesNoDialog extends BaseDialog implements View.OnClickListener {

	public static BaseDialog newInstance(AlertBuilder builder, FragmentTransaction manager) {
	    Bundle args = new Bundle();
	    
	    args.putInt("DIALOG_ID", builder.getDialogId()); 
	    args.putString("EXTRA_TITLE", builder.getTitle());
	    args.putString("EXTRA_MESSAGE", builder.getMessage());
	    
	    // Stored only when present; BaseDialog.onCreateDialog reads this key into params, which
	    // every callback here passes on.
	    if (builder.getParams() != null) {
	    	args.putBundle("EXTRA_PARAMS", builder.getParams());	    	
	    }
	    
		return showDialog(args, manager, builder.getDialogId());
		
	}
	
	private static YesNoDialog showDialog(Bundle args, FragmentTransaction manager, int dialogId) {
		
	    YesNoDialog frag = new YesNoDialog();
	    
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
		switch (v.getId()) {
		case R.id.btnNegative:
			this.dismiss();
			getListener().onDialogPositive(getDialogId(), getParams());
			break;
			
		case R.id.btnPositive:
			this.dismiss();
			getListener().onDialogNeutral(getDialogId(), getParams()); 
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
    	// Loads params from EXTRA_PARAMS before any button can be clicked, so the callbacks can
    	// pass them on.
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
	                		Button btn = shownDialog.findViewById(R.id.btnPositive);
	                		if (btn != null) {
	                			btn.setOnClickListener(YesNoDialog.this);
	                			// Captions come from resources, so the builder's caption fields
	                			// are not used here.
	                			btn.setText(R.string.btn_yes);
	                		}

	                		btn = shownDialog.findViewById(R.id.btnNegative);
	                		if (btn != null) {
	                			btn.setOnClickListener(YesNoDialog.this);
	                			btn.setText(R.string.btn_no);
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
				// Skipped when the listener was cleared on detach; listener exceptions are printed
				// and swallowed.
				getListener().onDialogDismissed(getDialogId(), getParams());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}	
}
