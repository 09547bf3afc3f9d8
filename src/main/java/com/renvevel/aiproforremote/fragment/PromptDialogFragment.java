package com.renvevel.aiproforremote.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A progress prompt with a title and a message; the message can be changed while it is shown.
 */
public class PromptDialogFragment extends DialogFragment {

	private static final String KEY_TITLE = "title";
	private static final String KEY_MESSAGE = "message";

	public static PromptDialogFragment newInstance(String title, String message) {
		PromptDialogFragment fragment = new PromptDialogFragment();
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		args.putString(KEY_MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(getArguments().getString(KEY_TITLE));
		dialog.setMessage(getArguments().getString(KEY_MESSAGE));
		return dialog;
	}

	/**
	 * The new message is kept in the arguments too, so a dialog created later shows it.
	 */
	public void changeDialogMessage(String message) {
		getArguments().putString(KEY_MESSAGE, message);
		if (getDialog() != null) {
			((ProgressDialog) getDialog()).setMessage(message);
		}
	}
}
