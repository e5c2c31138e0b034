/*
 * Contract for showing a progress dialog with a message and dismissing it.
 */
package com.mitera.waterdrop.interfaces;

public interface UIInterface {

	public void showProgressDialog(String msg);

	public void dismissProgressDialog();

}
