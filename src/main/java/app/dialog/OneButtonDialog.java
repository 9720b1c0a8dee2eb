/*
 * Single-button alert fragment: newInstance stores id, title and message in the arguments and
 * shows the fragment under a DialogAlert tag. onCreateDialog builds an AlertDialog from that text
 * and the one-button layout. The button dismisses the dialog and reports onDialogNeutral, and each
 * dismissal, a cancel included, also reports onDialogDismissed while a listener is attached.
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

public class OneButtonDialog extends BaseDialog implements View.OnClickListener {

	public static OneButtonDialog newInstance(String title, String message, 
			FragmentTransaction manager, int dialogId) {
	    OneButtonDialog frag = new OneButtonDialog();
	    Bundle args = new Bundle();
	    
	    args.putInt("DIALOG_ID", dialogId); 
	    args.putString("EXTRA_TITLE", title);
	    args.putString("EXTRA_MESSAGE", message);

	    frag.setArguments(args);

	    try {
	    	// Returns null instead of the fragment when show throws IllegalStateException, as
	    	// after the activity has saved its state.
	    	frag.show(manager, "DialogAlert_" +  String.valueOf(dialogId));
	    }
	    catch (IllegalStateException e) {
			e.printStackTrace();
			frag = null;
		}	    
	    
	    return frag;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnPositive) {
			this.dismiss();
			// The lone button reports onDialogNeutral, while a back press reports onDialogPositive
			// through BaseDialog.onCancel.
			getListener().onDialogNeutral(getDialogId(), getParams());			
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
	    		.setView(R.layout.fragment_dlg_1button);
	    
	    AlertDialog dlg = builder.create();

	    dlg.setOnShowListener(
	    		new DialogInterface.OnShowListener() {
	                @Override
	                public void onShow(DialogInterface dialog) {
	                	AppCompatDialog shownDialog = (AlertDialog)dialog;
	                	if (shownDialog != null) {
	                		// Looked up once shown, when the layout passed to setView is in place;
	                		// a missing button is skipped.
	                		Button btn = shownDialog.findViewById(R.id.btnPositive);
	                		if (btn != null) {
	                			btn.setOnClickListener(OneButtonDialog.this);
	                			// The caption comes from resources, so no builder text reaches
	                			// this dialog.
	                			btn.setText(R.string.btn_ok);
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
