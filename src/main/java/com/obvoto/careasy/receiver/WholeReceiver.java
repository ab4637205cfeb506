/*
 * Starts ShowScreenActivity as a new task when a broadcast arrives while the keyguard restricts
 * input, passing the broadcast's receiceMessage string along; when unlocked it does nothing.
 */
package com.obvoto.careasy.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvoto.careasy.activity.ShowScreenActivity;

public class WholeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		KeyguardManager key = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		// 锁屏状态下
		if (key.inKeyguardRestrictedInputMode()) {
			// 从非Activity的context启动Activity需要添加 FLAG_ACTIVITY_NEW_TASK
			Intent messageIntent = new Intent(context, ShowScreenActivity.class);
			messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Copied under the same key; it is null if the broadcast lacks the extra.
			String message = intent.getStringExtra("receiceMessage");
			Bundle bun = new Bundle();
			bun.putString("receiceMessage", message);
			messageIntent.putExtras(bun);
			context.startActivity(messageIntent);
		}
	}

}
