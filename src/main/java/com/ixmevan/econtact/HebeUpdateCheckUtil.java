/*
 * Shows a confirm dialog that offers the voice search plug-in. Confirming opens
 * Constant.GOOGLE_VOICE_SEARCH_APK with an ACTION_VIEW intent, and cancelling only closes the
 * dialog.
 */
package com.ixmevan.econtact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Offers the voice search plug-in when the phone has no speech recogniser.
 */
public class HebeUpdateCheckUtil {

	private final Context context;

	public HebeUpdateCheckUtil(Context context) {
		this.context = context;
	}

	public void installVoiceSearchPlugIn() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("语音搜索");
		builder.setMessage("语音搜索需要安装语音识别插件,现在下载安装吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The stored context starts the view, so the download opens from the screen that
				// showed the dialog.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.GOOGLE_VOICE_SEARCH_APK)));
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
}
