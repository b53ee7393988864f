/*
 * Builds Android dialogs that all carry the launcher icon. commonDialog, conectionError and
 * userOrPwdError create an AlertDialog and show it at once, with one OK button whose empty
 * listener leaves the button only to dismiss it. comProDialog and logining return a cancelable
 * spinner ProgressDialog without showing it, so the caller shows and dismisses it.
 * creatNotifyDialog returns an unshown dialog holding the custom_dialog layout.
 */
package apps.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import cn.august.fit.activity.R;

public class DialogUtil {

  public static void commonDialog(Context context, String title, String message) {

	// The context must be able to host a dialog window, normally an Activity, or show fails.
	AlertDialog dialog = new AlertDialog.Builder(context).create();

	dialog.setTitle(title);

	dialog.setMessage(message);

	dialog.setIcon(R.drawable.ic_launcher);

	dialog.setButton(context.getString(android.R.string.ok),
		new DialogInterface.OnClickListener() {

		  @Override
		  public void onClick(DialogInterface dialog,
							  int which) {

		  }
		});
	dialog.show();
  }

  public static ProgressDialog comProDialog(Context context, String title, String message) {

	ProgressDialog progressDialog = new ProgressDialog(context);

	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

	progressDialog.setTitle(title);

	progressDialog.setMessage(message);

	progressDialog.setIcon(R.drawable.ic_launcher);

	// A cancelable dialog lets the back key close the spinner.
	progressDialog.setCancelable(true);

	return progressDialog;
  }


  public static void conectionError(Context context) {

	// The title comes from app_name in the org.litepal R class, and the message is fixed English
	// text rather than a resource.
	String title = context.getString(org.litepal.R.string.app_name);

	String message = "Conection Error";

	AlertDialog dialog = new AlertDialog.Builder(context).create();

	dialog.setTitle(title);

	dialog.setMessage(message);

	dialog.setIcon(R.drawable.ic_launcher);

	dialog.setButton(context.getString(android.R.string.ok),
		new DialogInterface.OnClickListener() {

		  @Override
		  public void onClick(DialogInterface dialog,
							  int which) {

		  }
		});
	dialog.show();
  }

  public static void userOrPwdError(Context context) {

	String title = context.getString(org.litepal.R.string.app_name);

	// Unlike conectionError, the message here comes from a string resource, so it follows the
	// app's translations.
	String message = context.getString(R.string.login_username_wrong);

	AlertDialog dialog = new AlertDialog.Builder(context).create();

	dialog.setTitle(title);

	dialog.setMessage(message);

	dialog.setIcon(R.drawable.ic_launcher);

	dialog.setButton(context.getString(android.R.string.ok),
		new DialogInterface.OnClickListener() {

		  @Override
		  public void onClick(DialogInterface dialog,
							  int which) {

		  }
		});
	dialog.show();
  }


  public static ProgressDialog logining(Context context) {

	String title = context.getString(org.litepal.R.string.app_name);

	String message = context.getString(R.string.login_loading);

	ProgressDialog progressDialog = new ProgressDialog(context);

	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

	progressDialog.setTitle(title);

	progressDialog.setMessage(message);

	progressDialog.setIcon(R.drawable.ic_launcher);

	progressDialog.setCancelable(true);

	return progressDialog;
  }
  /**
   *
   * 创建自定义布局的通知对话框
   *
   * @param context
   * @return
   */
  public static Dialog creatNotifyDialog(Context context) {

	  android.app.AlertDialog dialog;
	  LayoutInflater  inflater = LayoutInflater.from(context);
	  View myView = inflater.inflate(R.layout.custom_dialog, null);
	  dialog = new android.app.AlertDialog.Builder(context).create();
	  // The four zeros remove the spacing around the custom view.
	  dialog.setView(myView, 0, 0, 0, 0);
	  // Touching outside the dialog does not close it, but the back key still can, since
	  // cancelable is left unchanged.
	  dialog.setCanceledOnTouchOutside(false);
	  return dialog;

	}

}
