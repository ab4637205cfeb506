/*
 * Dialog built in show() from stored texts: a title tinted by type, grey content, and a button row
 * with an optional cancel button placed before confirm. Cancel appears once cancel text or a
 * cancel listener is set, or after showCancelButton(true). A button without a listener just
 * dismisses the dialog; a set listener receives the dialog and must close it.
 */
package com.obvoto.careasy.view.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 提示对话框：标题、内容、确定和（可选的）取消按钮；类型只决定标题颜色。 */
public class SweetAlertDialog extends Dialog {
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int CUSTOM_IMAGE_TYPE = 4;
    public static final int PROGRESS_TYPE = 5;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final int type;
    /**
     * confirmText starts with the default confirm label; the other texts are null until set.
     */
    private String titleText, contentText, confirmText = "确定", cancelText;
    private boolean showCancel;
    private OnSweetClickListener confirmListener, cancelListener;

    public SweetAlertDialog(Context context) { this(context, NORMAL_TYPE); }

    public SweetAlertDialog(Context context, int type) {
        super(context);
        this.type = type;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public int getAlerType() { return type; }
    public SweetAlertDialog setTitleText(String text) { titleText = text; return this; }
    public SweetAlertDialog setContentText(String text) { contentText = text; return this; }
    public SweetAlertDialog setConfirmText(String text) { confirmText = text; return this; }
    /**
     * Null text hides the cancel button again, so call order matters. For example,
     * setCancelClickListener(l) followed by setCancelText(null) leaves no cancel button.
     */
    public SweetAlertDialog setCancelText(String text) { cancelText = text; showCancel = text != null; return this; }
    public SweetAlertDialog showCancelButton(boolean show) { showCancel = show; return this; }
    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener l) { confirmListener = l; return this; }
    /**
     * This setter can only turn the cancel button on; a null listener keeps the current choice.
     */
    public SweetAlertDialog setCancelClickListener(OnSweetClickListener l) { cancelListener = l; showCancel = showCancel || l != null; return this; }

    @Override
    public void show() {
        Context c = getContext();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(32, 32, 32, 32);
        // ERROR, SUCCESS and WARNING get their own title colour; every other type, including
        // CUSTOM_IMAGE_TYPE and PROGRESS_TYPE, gets black.
        int color = type == ERROR_TYPE ? 0xFFF27474 : type == SUCCESS_TYPE ? 0xFF8CD4F5 : type == WARNING_TYPE ? 0xFFF8BB86 : Color.BLACK;
        if (!TextUtils.isEmpty(titleText)) root.addView(text(titleText, 19, color));
        if (!TextUtils.isEmpty(contentText)) root.addView(text(contentText, 15, 0xFF575757));
        LinearLayout row = new LinearLayout(c);
        row.setGravity(Gravity.CENTER);
        // A null or empty cancel text falls back to the default cancel label.
        if (showCancel) row.addView(button(TextUtils.isEmpty(cancelText) ? "取消" : cancelText, cancelListener));
        row.addView(button(confirmText, confirmListener));
        root.addView(row);
        setContentView(root);
        super.show();
    }

    private TextView text(String s, int sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 8, 0, 8);
        return tv;
    }

    private Button button(String s, final OnSweetClickListener l) {
        Button b = new Button(getContext());
        b.setText(s);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (l != null) l.onClick(SweetAlertDialog.this); else dismiss();
            }
        });
        return b;
    }
}
