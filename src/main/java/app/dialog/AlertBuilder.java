/*
 * Collects the title, message, button type, dialog id and optional params for an alert. build then
 * picks one of four dialog fragment classes by button type and has it create and show itself
 * through the activity's support fragment manager. Title and captions are read from string
 * resources through the activity as soon as their setters run.
 */
package app.dialog;

import android.os.Bundle;

import com.bravovex.stopwatch.R;
import com.bravovex.stopwatch.activities.ActivityDefault;

public class AlertBuilder {
	private ActivityDefault activity;
	
	private String title;
	private String message;
	
	private String positiveText;
	private String negativeText;
	private String neutralText;
	
	/**
	 * Chooses the dialog class in build: 0 one button, 1 yes/no, 2 and 4 three buttons, 3 two
	 * buttons.
	 */
	private int buttonType;
	
	/**
	 * Starts as the R.id.dialog_default_alert resource id. It becomes part of the fragment tag and
	 * is handed back with every listener callback, so dialogs shown at the same time need
	 * different ids to be told apart.
	 */
	private int dialogId;
	
	private Bundle params;

	private boolean reuseExisting;
	
	public AlertBuilder(ActivityDefault act) {
		activity = act;
		title = "";
		message = "";
		dialogId = R.id.dialog_default_alert;		
		params = null;
		reuseExisting = false;
		// Runs last because it reads captions through activity, which must already be assigned;
		// type 0 sets only positiveText, so negativeText and neutralText stay null.
		setButtonType(0);
	}

	public int getDialogId() {
		return dialogId;
	}

	public Bundle getParams() {
		return params;
	}

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}

	// Sets the default button captions for the given button type
	public AlertBuilder setButtonType(int t) {
		buttonType = t;
		switch (t) {
		case 0:
			positiveText = activity.getString(R.string.btn_ok);
			break;
			
		case 1:
			positiveText = activity.getString(R.string.btn_yes);
			negativeText = activity.getString(R.string.btn_no);
			break;
			
		case 2:
			positiveText = activity.getString(R.string.btn_yes);
			negativeText = activity.getString(R.string.btn_no);
			neutralText = activity.getString(R.string.btn_cancel);
			break;			

		case 3:
		case 4:
			// Types 3 and 4 pass these empty strings on, so every button of the resulting two- or
			// three-button dialog gets blank text.
			positiveText = "";
			negativeText = "";
			neutralText = "";
			break;			
		}
		
		return this;
	}
	
	public AlertBuilder setDialogId(int id) {
		dialogId = id;
		return this;
	}
	
	public AlertBuilder setParams(Bundle params) {
		this.params = params;
		return this;
	}

	public AlertBuilder setMessage(String message) {
		this.message = message;
		return this;
	}
	
	/**
	 * Takes a resource id rather than text and resolves it at once, unlike setMessage, which
	 * stores the string as given.
	 */
	public AlertBuilder setTitle(int resId) {
		title = activity.getString(resId);
		return this;
	}

	// Shows the dialog class matching the button type, or looks up an already shown one
	public BaseDialog build() {
		
		// Any branch can return null: newInstance does when show fails, and findFragment does when
		// nothing has the tag. A fragment of another class under the tag makes the cast throw
		// ClassCastException. Only types 2, 3 and 4 pass the captions, and only type 1 passes params.
		switch (buttonType) {
		case 0:
			return reuseExisting 
					? (OneButtonDialog)
							BaseDialog.findFragment(activity.getSupportFragmentManager(), "DialogAlert", dialogId) 
					: OneButtonDialog.newInstance(title, message, activity.getSupportFragmentManager().beginTransaction(), dialogId);
			
		case 1:
			return reuseExisting 
					? (YesNoDialog)
							BaseDialog.findFragment(activity.getSupportFragmentManager(), "DialogAlert", dialogId) 
					: YesNoDialog.newInstance(this, activity.getSupportFragmentManager().beginTransaction());
			
		case 2:
			return  reuseExisting 
			? (ThreeButtonDialog)
					BaseDialog.findFragment(activity.getSupportFragmentManager(), "DialogAlert", dialogId) 
			: ThreeButtonDialog.newInstance(title, message, positiveText, negativeText, neutralText, activity.getSupportFragmentManager().beginTransaction(), dialogId);

		case 3:
			return  reuseExisting 
			? (TwoButtonDialog)
					BaseDialog.findFragment(activity.getSupportFragmentManager(), "DialogAlert", dialogId) 
			: TwoButtonDialog
					.newInstance(title, message, positiveText, negativeText, activity.getSupportFragmentManager().beginTransaction(), dialogId);

		case 4:
			return  reuseExisting 
			? (ThreeButtonDialog)
					BaseDialog.findFragment(activity.getSupportFragmentManager(), "DialogAlert", dialogId) 
			: ThreeButtonDialog
					.newInstance(title, message, positiveText, negativeText, neutralText, activity.getSupportFragmentManager().beginTransaction(), dialogId);			
		}
		
		// Reached for button types outside 0 to 4, where no dialog is created.
		return null;
	}
}
