/*
 * Collects title, label, default text, params, dialog id and the return-hint flag for a text input
 * dialog. build then creates and shows an InputDialog through the activity's support fragment
 * manager. Title and label are string resources, resolved through the activity when set.
 */
package app.dialog;

import android.os.Bundle;
import android.text.InputType;

import com.bravovex.stopwatch.R;
import com.bravovex.stopwatch.activities.ActivityDefault;

public class InputBuilder {
	private ActivityDefault activity;
	private int dialogId;
	
	private Bundle params;
	/**
	 * Shown as the input field's hint, not its text; with returnHint set it becomes the result
	 * when the field is left empty.
	 */
	private String defaultText;
	private String label;
	private String title;
	private String message;

	private int inputType;
	private boolean returnHint;
	private boolean reuseExisting;
	
	public InputBuilder(ActivityDefault act) {
		activity = act;
		title = "";
		message = "";
		defaultText = "";
		label = "";		
		// Passed on as the field's input type; InputDialog skips applying TYPE_NULL and then keeps
		// the layout's own type.
		inputType = InputType.TYPE_CLASS_TEXT;
		dialogId = R.id.dialog_default_input;		
		params = null;
		reuseExisting = false;
		returnHint = false;
	}

	public InputBuilder setDialogId(int id) {
		dialogId = id;
		return this;
	}
	
	public InputBuilder setParams(Bundle params) {
		this.params = params;
		return this;
	}

	public InputBuilder setDefaultText(String defaultText) {
		this.defaultText = defaultText;
		return this;
	}
	
	public InputBuilder setLabel(int resId) {
		label = activity.getString(resId);
		return this;
	}

	public InputBuilder setReturnHint(boolean returnHint) {
		this.returnHint = returnHint;
		return this;
	}
	
	public InputBuilder setTitle(int resId) {
		title = activity.getString(resId);
		return this;
	}
			
	public InputDialog build() {
		return reuseExisting 
				? (InputDialog)
						BaseDialog.findFragment(activity.getSupportFragmentManager(), "DialogInput", dialogId) 
				: InputDialog.newInstance(
						title, message, defaultText, returnHint, params, label, inputType, activity.getSupportFragmentManager().beginTransaction(), dialogId);
	}
}
