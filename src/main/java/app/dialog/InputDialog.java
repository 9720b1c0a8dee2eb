/*
 * Text input dialog fragment: newInstance stores captions, default text, input type, params and
 * the return-hint flag in the arguments and shows the fragment under a DialogInput tag.
 * onCreateDialog builds an AlertDialog from the input layout and, once it is shown, wires the
 * label, field and OK and Cancel buttons. OK reports the entered text, or the hint when allowed,
 * through onDialogNeutral. Cancel reports onDialogPositive with the raw params, and each dismissal
 * also reports onDialogDismissed while a listener is attached.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentTransaction;

import com.bravovex.stopwatch.R;

import stopwatch.util.StopwatchUtils;

public class InputDialog extends BaseDialog implements View.OnClickListener {
	private TextView labelView;
	private EditText inputField;
	
	/**
	 * Switches the field to TYPE_NULL and hides the keyboard for it, then also for the view that
	 * has focus in the activity, using the context supplied by the listener.
	 */
	private void hideKeyboard(EditText editText) {
		if (editText != null) {
			editText.setInputType(InputType.TYPE_NULL);
			StopwatchUtils.setKeyboardVisible(getListener().getContext(), editText, false);
		}
		
		if (getActivity() != null) {
			View view = getActivity().getCurrentFocus();
			StopwatchUtils.setKeyboardVisible(getListener().getContext(), view, false); 			
		}
	}
	
	public static InputDialog newInstance(String title, String message, 
			String defText, boolean returnHint, Bundle params, 
			String textLabel, int dataType,
			FragmentTransaction manager, 
			int dialogId) {
	    InputDialog frag = new InputDialog();
	    Bundle args = new Bundle();
	    
	    args.putInt("DIALOG_ID", dialogId); 
	    // This key makes BaseDialog.onCreateView inflate the input layout as the fragment view.
	    args.putInt("LAYOUT_RES_ID", R.layout.fragment_dlg_input); 
	    args.putString("EXTRA_TITLE", title);
	    args.putString("EXTRA_MESSAGE", message);
	    args.putString("EXTRA_TEXT_LABEL", textLabel);
	    args.putString("EXTRA_DEFAULT_TEXT", defText);
	    args.putInt("EXTRA_EDIT_DATA_TYPE", dataType);
	    // Stored even when null, in which case BaseDialog.onCreateDialog sets params to null.
	    args.putBundle("EXTRA_PARAMS", params);
	    args.putBoolean("EXTRA_RETURN_HINT", returnHint);

	    frag.setArguments(args);
	    
	    try {
	    	// show commits the transaction; if it throws IllegalStateException, as after the
	    	// activity has saved its state, null is returned instead of the fragment.
	    	frag.show(manager, "DialogInput_" +  String.valueOf(dialogId));
	    }
	    catch (IllegalStateException e) {
			e.printStackTrace();
			frag = null;
		}	    
	    
	    return frag;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks for the soft keyboard to be visible as soon as the dialog window appears.
        getDialog().getWindow().setSoftInputMode(
        		WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			this.dismiss();
			hideKeyboard(inputField);			
			// Cancel hands over the params bundle itself, not a result bundle, so the listener
			// gets no EXTRA_RESULT.
			getListener().onDialogPositive(getDialogId(), getParams());
			break;
			
		case R.id.btnOk:
			hideKeyboard(inputField);
			this.dismiss();
			Bundle result = new Bundle();
			
			// Example: with returnHint true, an empty field and the hint Lap 3, EXTRA_RESULT is
			// Lap 3; with returnHint false an empty field gives an empty result.
			if (getArguments().getBoolean("EXTRA_RETURN_HINT", false)
					&& TextUtils.isEmpty(inputField.getText().toString())) {
				if (TextUtils.isEmpty(inputField.getHint().toString())) {			
					result.putString("EXTRA_RESULT", "");
				}
				else {
					result.putString("EXTRA_RESULT", inputField.getHint().toString());
				}
			}
			else {
				result.putString("EXTRA_RESULT", inputField.getText().toString());
			}
			
			if (getParams() != null) {
				// Params are nested under EXTRA_PARAMS because the result bundle is the only
				// bundle the listener receives.
				result.putBundle("EXTRA_PARAMS", getParams());				
			}
									
			getListener().onDialogNeutral(getDialogId(), result); 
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
    	// Called so BaseDialog loads params from the arguments; the dialog it returns is
    	// discarded.
    	super.onCreateDialog(savedInstanceState);
    	
        Bundle args = getArguments();
        if (args == null) {
        	throw new IllegalArgumentException("You must provide dialog title and message arguments!");
        }
        
	    AlertDialog.Builder
	    	builder = new AlertDialog
	    						.Builder(getActivity());
	    
	    builder
	    	.setView(R.layout.fragment_dlg_input)
	    	.setTitle(args.getString("EXTRA_TITLE"));
	    
	    AlertDialog dlg = builder.create();

	    dlg.setOnShowListener(
	    		new DialogInterface.OnShowListener() {
	                @Override
	                public void onShow(DialogInterface dialog) {
	                	// Lookups wait for the show event, when the AlertDialog has installed the
	                	// layout given to setView.
	                	AppCompatDialog shownDialog = (AlertDialog)dialog;
	                	if (shownDialog != null) {
	                		labelView = shownDialog.findViewById(R.id.tvDialogLabel);	                		
	                		inputField = shownDialog.findViewById(R.id.etDialogInput);	
	                		
	                		Bundle args = getArguments();
	                		if (args != null) {
	                			inputField.setHint(args.getString("EXTRA_DEFAULT_TEXT"));
	                			labelView.setText(args.getString("EXTRA_TEXT_LABEL"));		                			
		                		
		                		int dataType = args.getInt("EXTRA_EDIT_DATA_TYPE");
		                		
		                		// TYPE_NULL means no type was requested, so the layout's input
		                		// type stays.
		                		if (dataType != InputType.TYPE_NULL) {
		                			inputField.setInputType(dataType);
		                		}
	                		}
	                		
	                		Button btn = shownDialog.findViewById(R.id.btnOk);
	                		if (btn != null) {
	                			btn.setOnClickListener(InputDialog.this);
	                		}

	                		btn = shownDialog.findViewById(R.id.btnCancel);
	                		if (btn != null) {
	                			btn.setOnClickListener(InputDialog.this);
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
				// Fires after either button and after a cancel, on top of that path's own
				// callback; listener exceptions are printed and dropped.
				getListener().onDialogDismissed(getDialogId(), getParams());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }    
}
