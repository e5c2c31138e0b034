/*
 * Shows toasts through the application context held by App. All four methods share one static
 * Toast: each cancels the one still showing before it makes and shows a new one, so a new tip
 * replaces the old one instead of waiting behind it.
 */
package com.mitera.waterdrop.lib.utils;

import android.widget.Toast;

import com.mitera.waterdrop.App;

/**
 *吐丝工具
 */
public class Tips {
	public static Toast toast;

	public static void tipLong(String tipStr) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(App.getContext(), tipStr, Toast.LENGTH_LONG);
		toast.show();
	}

	public static void tipLong(int tipStrId) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(App.getContext(), tipStrId, Toast.LENGTH_LONG);
		toast.show();
	}

	public static void tipShort(String tipStr) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(App.getContext(), tipStr, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void tipShort(int tipStrId) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(App.getContext(), tipStrId, Toast.LENGTH_SHORT);
		toast.show();
	}
}
