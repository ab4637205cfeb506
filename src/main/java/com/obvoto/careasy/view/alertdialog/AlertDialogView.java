/*
 * Dialog with content built in code: an optional centred title and message, an EditText with hint
 * and starting text, and a row with cancel and OK buttons. Each button hands the dialog itself to
 * its listener. The listener reads the entry through getInputText and must dismiss the dialog
 * itself. With no listener, the button just dismisses the dialog.
 */
package com.obvoto.careasy.view.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带输入框的提示框：标题、说明、输入框（提示文字与初始内容）、确定和取消
 */
public class AlertDialogView extends Dialog {

	public interface AlertDialogListener {
		void onClick(AlertDialogView alertDialog);
	}

	private EditText inputView;

	public AlertDialogView(Context context, String title, String message, String hint, String text,
			String okText, final AlertDialogListener okListener, String cancelText, final AlertDialogListener cancelListener) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(32, 32, 32, 32);
		// Title and message views are skipped when null or empty, so the input box can be the
		// first child.
		if (!TextUtils.isEmpty(title)) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(18);
			titleView.setGravity(Gravity.CENTER);
			root.addView(titleView);
		}
		if (!TextUtils.isEmpty(message)) {
			TextView messageView = new TextView(context);
			messageView.setText(message);
			messageView.setGravity(Gravity.CENTER);
			root.addView(messageView);
		}
		inputView = new EditText(context);
		inputView.setHint(hint);
		inputView.setText(text);
		root.addView(inputView);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		Button cancelButton = new Button(context);
		cancelButton.setText(cancelText);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A listener replaces the default close, so the dialog stays open unless the
				// listener calls dismiss().
				if (cancelListener != null) {
					cancelListener.onClick(AlertDialogView.this);
				} else {
					dismiss();
				}
			}
		});
		Button okButton = new Button(context);
		okButton.setText(okText);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okListener != null) {
					okListener.onClick(AlertDialogView.this);
				} else {
					dismiss();
				}
			}
		});
		// Cancel is added before OK, which places it on the left of the centred row.
		row.addView(cancelButton);
		row.addView(okButton);
		root.addView(row);
		setContentView(root);
	}

	/** 输入框中的内容（去掉首尾空格） */
	public String getInputText() {
		// A box holding only spaces comes back as an empty string.
		return inputView.getText().toString().trim();
	}
}
