/*
 * Dialog whose content is built on show(); setters only store texts and listeners. build() lays
 * out an optional title and message, a first button, an optional second button and a cancel
 * button, with the type choosing the defaults. Type 5 sits at the bottom of the screen and the
 * other types are centred. A button with no listener dismisses the dialog; a set listener receives
 * the dialog and decides what happens.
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

/**
 * 底部选择/确认对话框：标题、说明，最多两个操作按钮和一个取消按钮。
 * type 5：拍照 / 从相册选择 / 取消；type 1：只有确定；其它类型：确定 / 取消。
 * 没有设置监听的按钮点击后只关闭对话框。
 */
public class ConfirmDialog extends Dialog {

    /** 按钮回调；实现其中一个方法即可（不同页面用了不同的方法名）。 */
    public interface AlertButtonListener {
        /**
         * The default chain onClick to onButtonClick to onAction ends in dismiss(), so a listener
         * that overrides none of them still closes the dialog.
         */
        default void onClick(ConfirmDialog dialog) { onButtonClick(dialog); }
        default void onButtonClick(ConfirmDialog dialog) { onAction(dialog); }
        default void onAction(ConfirmDialog dialog) { dialog.dismiss(); }
    }

    private final int type;
    /**
     * Texts stay null until set, and build() treats null as "use the type's default".
     */
    private String title, message, cancelText, firstText, secondText;
    private AlertButtonListener cancelListener, firstListener, secondListener;

    public ConfirmDialog(Context context, int type) {
        super(context);
        this.type = type;
        // The title feature must be requested before content is set, which here happens only in
        // show().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public ConfirmDialog setTitle(String title) { this.title = title; return this; }
    public ConfirmDialog setTitleText(String title) { return setTitle(title); }
    public ConfirmDialog setMessage(String message) { this.message = message; return this; }
    public ConfirmDialog setContentText(String message) { return setMessage(message); }
    public ConfirmDialog setCancelText(String text) { this.cancelText = text; return this; }
    public ConfirmDialog setConfirmText(String text) { this.firstText = text; return this; }
    public ConfirmDialog setFirstButtonText(String text) { this.firstText = text; return this; }
    public ConfirmDialog setSecondButtonText(String text) { this.secondText = text; return this; }
    public ConfirmDialog setCancelListener(AlertButtonListener l) { this.cancelListener = l; return this; }
    public ConfirmDialog setFirstButtonListener(AlertButtonListener l) { this.firstListener = l; return this; }
    public ConfirmDialog setCameraListener(AlertButtonListener l) { return setFirstButtonListener(l); }
    public ConfirmDialog setTakePhotoClickListener(AlertButtonListener l) { return setFirstButtonListener(l); }
    public ConfirmDialog setConfirmListener(AlertButtonListener l) { return setFirstButtonListener(l); }
    public ConfirmDialog setSecondButtonListener(AlertButtonListener l) { this.secondListener = l; return this; }
    public ConfirmDialog setGalleryListener(AlertButtonListener l) { return setSecondButtonListener(l); }
    public ConfirmDialog setPickPhotoClickListener(AlertButtonListener l) { return setSecondButtonListener(l); }
    /** 与 setCancelListener 相同：取消按钮的回调（调用处传 null 表示只关闭）。 */
    public ConfirmDialog setConfirmClickListener(AlertButtonListener l) { return setCancelListener(l); }

    @Override
    public void show() {
        // Content is rebuilt on each show(), so setters called after an earlier show take effect
        // the next time the dialog opens.
        build();
        super.show();
    }

    private void build() {
        Context c = getContext();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(24, 24, 24, 24);
        if (!TextUtils.isEmpty(title)) addText(root, title, 18);
        if (!TextUtils.isEmpty(message)) addText(root, message, 15);
        boolean photo = type == 5;
        // Type 5 defaults the first label to the take-photo text; other types default to the
        // confirm text.
        String first = firstText != null ? firstText : (photo ? "拍照" : "确定");
        // Only type 5 has a default second label. Other types get one only through
        // setSecondButtonText.
        String second = secondText != null ? secondText : (photo ? "从相册选择" : null);
        addButton(root, first, firstListener);
        // Outside type 5, the second button also needs a listener. For example, type 0 with second
        // text but no listener shows only the first and cancel buttons.
        if (second != null && (photo || secondListener != null)) addButton(root, second, secondListener);
        // Type 1 gets no cancel button; a null or empty cancel text falls back to the default
        // cancel label.
        if (type != 1) addButton(root, TextUtils.isEmpty(cancelText) ? "取消" : cancelText, cancelListener);
        setContentView(root);
        Window w = getWindow();
        if (w != null) {
            // Type 5 is anchored to the bottom and the others are centred. Both are full width and
            // as tall as their content.
            w.setGravity(photo ? Gravity.BOTTOM : Gravity.CENTER);
            w.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    private void addText(LinearLayout root, String text, int sp) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(sp);
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 12, 0, 12);
        root.addView(tv);
    }

    private void addButton(LinearLayout root, String text, final AlertButtonListener l) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A null listener means close only. A set listener takes over closing, and its
                // default methods dismiss.
                if (l != null) l.onClick(ConfirmDialog.this); else dismiss();
            }
        });
        root.addView(b);
    }
}
