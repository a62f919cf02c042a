/*
 * Runs a license check for one application ID against a bound ARM service and reports failures
 * through a dialog on the calling activity. The static runService starts the bind. When the
 * service connects, onServiceConnected calls executeArm once and then unbinds. Only the result 1
 * counts as success. The static ARMerror is shared state: it is written by both entry points and
 * read by the static showDialog, which builds the dialog the activity shows for id 0.
 */
package com.skt.arm.aidl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the ARM service and checks the license of the given AID,
 * showing dialog 0 on the activity when the check fails.
 */
public class ArmServiceConnection implements ServiceConnection {

	private IArmService service;
	private Activity context;
	private String AID = "0";

	/**
	 * A null value means no error. The message is read when showDialog builds the dialog.
	 */
	public static String ARMerror = "ARM AID license ERROR";

	/**
	 * This is set to null right after the bind request, so each static call creates a new
	 * connection.
	 */
	private static ArmServiceConnection armCon = null;

	private ArmServiceConnection(Activity context, String appId) {
		this.context = context;
		AID = appId;
	}

	// Maps a result code returned by the ARM service to a user message
	private static String getErrorMessage(int code) {

		String errMsg;

		switch (code) {
		case -268435439:
			errMsg = "Unknown phone number. Please check if USIM is properly equipped, and if it is locked, unlock USIM.";
			break;
		case -268435447:
			errMsg = "Verification of the purchase history of APP has failed. Please contact customer\u2019s service center.";
			break;
		// These three codes share one message. The default branch covers any code not listed.
		case -268435452:
		case -268435448:
		case -268435442:
			errMsg = "License was not issued due to temporary technical malfunction. Please try again.";
			break;
		case -268435444:
			errMsg = "License was not issued due to temporary technical malfunction. Please try again.";
			break;
		case -268435443:
			errMsg = "The license for this application cannot be verified. Please contact customer\u2019s service center.";
			break;
		case -268435437:
			errMsg = "Data communication (3G, WIFI) is not in service for this cell phone. Please check the setting for data communication on the cell phone and try again.";
			break;
		case -268435438:
			errMsg = "This Application information cannot be found. Please contact customer\u2019s service center.";
			break;
		case -268435446:
			errMsg = "This phone has not been registered at Tstore. Please register and try again.";
			break;
		case -268435436:
			errMsg = "Tstore program is not installed. Please install the Tstore program and try again.";
			break;

		default:
			errMsg = "License was not issued";
			break;
		}

		return errMsg;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder boundService) {
		int res;
		// This is cleared first, so a result of 1 leaves it null and no dialog is shown.
		ARMerror = null;

		try {

			if (service == null)
				service = IArmService.Stub.asInterface(boundService);

			res = service.executeArm(AID);

			switch (res) {
			case 1:
				break;
			default:
				ARMerror = getErrorMessage(res);
				// For example, -268435439 gets " (f0000011)" appended, because toHexString prints
				// the two's-complement bits.
				ARMerror += " (" + (Integer.toHexString(res)) + ")";
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a failed remote call, reports the message mapped to
			// -268435448.
			ARMerror = getErrorMessage(-268435448);
		} finally {
			// The connection unbinds after one check whatever the outcome. The dialog request
			// follows only if an error was set.
			releaseService();

			if (ARMerror != null)
				context.showDialog(0);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}

	private boolean runService() {

		boolean conRes = false;

		try {
			// The intent names the service by the interface's fully qualified class name. A true
			// result means only that binding started, because the check runs later in
			// onServiceConnected.
			conRes = context.bindService(new Intent(IArmService.class.getName()), this, Context.BIND_AUTO_CREATE);

			if (conRes)
				return true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		releaseService();
		return false;
	}

	private void releaseService() {
		context.unbindService(this);
		service = null;
	}

	/**
	 * Execute ARM app system
	 * 
	 * @param activity
	 *            Activity object that made this method call
	 * @param appId
	 *            AID (Application ID)
	 */
	public static void runService(Activity activity, String appId) {
		boolean result = true;

		ARMerror = null;

		if (armCon == null) {

			armCon = new ArmServiceConnection(activity, appId);

			result = armCon.runService();

			armCon = null;
		}

		// The result stays true when armCon was already set, so no error dialog appears in that
		// case.
		if (result == false) {
			ARMerror = "The ARM service is not listed on the phone menu or it can not be found";

			activity.showDialog(0);
		}
	}

	public static Dialog showDialog(Activity activity, final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// The message is whatever ARMerror holds at creation time, and the Close button calls the
		// given listener.
		builder.setTitle("AID license ERROR").setMessage(ARMerror).setPositiveButton("Close",
			listener);

		return builder.create();
	}

}
