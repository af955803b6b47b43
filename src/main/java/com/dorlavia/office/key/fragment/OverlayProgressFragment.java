/*
 * Shows an indeterminate, modal progress dialog whose text lives in the fragment arguments. The
 * caller creates it with newInstance, attaches the running task with setAsynTask and may change
 * the text with setMessage. A back-key cancel reaches onCancel, which cancels the task.
 */
package com.dorlavia.office.key.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 进度遮罩: a modal progress dialog over a running task; cancelling it (back key) cancels the task.
 */
public class OverlayProgressFragment extends DialogFragment {

	private static final String MESSAGE = "message";

	private AsyncTask<?, ?, ?> asynTask;

	public static OverlayProgressFragment newInstance(String message) {
		OverlayProgressFragment fragment = new OverlayProgressFragment();
		Bundle args = new Bundle();
		args.putString(MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}

	public void setAsynTask(AsyncTask<?, ?, ?> asynTask) {
		this.asynTask = asynTask;
	}

	/** Shows another message while the dialog is up (e.g. "decrypting" once the check passed). */
	public void setMessage(String message) {
		// Also stored in the arguments, so a dialog rebuilt by onCreateDialog after re-creation
		// shows the latest text; this needs the arguments that newInstance sets.
		getArguments().putString(MESSAGE, message);
		ProgressDialog dialog = (ProgressDialog) getDialog();
		if (dialog != null) {
			dialog.setMessage(message);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		// Touches outside are ignored, so the back key is the only way to cancel.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(getArguments().getString(MESSAGE));
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (asynTask != null) {
			// true interrupts the task's worker thread if it is running.
			asynTask.cancel(true);
		}
	}
}
