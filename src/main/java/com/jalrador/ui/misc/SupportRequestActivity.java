/*
 * Runs a support-request screen where the user enters an email (only when no stored credentials
 * exist) and an issue description, ticks consent, and picks the send menu item. After validation,
 * the progress controller shows a dialog, and a task watcher is created or resumed for the
 * support-request task id. A zip report is then built and handed to the content manager. The
 * report holds a device-info text file written by writeSupportInfo, plus a monitor log and a
 * license file when their paths are set. I/O and package-lookup errors mark that task as failed.
 */
package com.jalrador.ui.misc;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.ui.ProgressDialogFragment;
import app.usb.UsbDeviceMonitor;

import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.SupportReportCreator;
import com.protectsoftware.player.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import util.DeviceUtils;

import progress.ProgressController;

public class SupportRequestActivity extends AppCompatActivity
{
	/**
	 * Shown while a request is in progress; null when no dialog is up.
	 */
	public ProgressDialogFragment progressDialog;
	public ProgressController progressListener = new ProgressController(this) {
		@Override
		public void onStateChanged(boolean isComplete) {
			if(isComplete)
			{
				if(progressDialog != null)
				{
					// dismissAllowingStateLoss lets the dialog close even after the activity has
					// saved its state, where a plain dismiss would throw.
					progressDialog.dismissAllowingStateLoss();
					progressDialog = null;
				}
			}
			else
			{
				progressDialog = ProgressDialogFragment.newInstance(
						getString(R.string.support_request_processing));
				progressDialog.show(getSupportFragmentManager(), "sendProgress");
			}
		}
	};
	public AutoCompleteTextView emailInput;
	public TextView issueInput;
	public CheckBox agreeCheckBox;
	
	@SuppressLint("DefaultLocale")
	static public void writeSupportInfo(Context context, SupportReportCreator reportCreator)
			throws PackageManager.NameNotFoundException, IOException
	{
		// create a temp file
		File infoFile = File.createTempFile("FluxInfo", ".txt");		
		BufferedWriter out = new BufferedWriter(new FileWriter(infoFile));
		
		PackageManager pm = context.getPackageManager();
		
		// The first line collects a suffix for each platform variant that applies, all ended by
		// the single CRLF written below.
		out.write("Operating System: Android");
		
		if(UsbDeviceMonitor.isChromeOs())
		{
			out.write(" (ChromeOS)");
		}
		
		UiModeManager umm = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		if(umm.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
		{
			out.write(" TV");
		}
		
		if(pm.hasSystemFeature("amazon.hardware.fire_tv"))
		{
			out.write(" (FireTV)");
		}
		
		out.write("\r\n");
		
		out.write("OS Version: " + Build.VERSION.RELEASE + "\r\n");
		
		PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		// Joins version name and code, so name "2.1" with code 57 gives "2.1.57"; formatting
		// without an explicit locale is why DefaultLocale lint is suppressed above.
		String executableVersion = String.format("%s.%d", pi.versionName, pi.versionCode);
		if((pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		{
			executableVersion += " DEBUG";
		}
		out.write("Executable Version: " + executableVersion + "\r\n");
		
		out.write("Device supports high profile video: " + 
				DeviceUtils.hasFeature(context, 1) + "\r\n");
		out.write("Device supports 4K video: " + 
				DeviceUtils.hasFeature(context, 2) + "\r\n");
		// Streaming capability is judged only by API level: true from Android 7.1 (API 25) up.
		out.write("Device is streaming video capable: " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) + "\r\n");
	
		out.write("Device Model: " + Build.MANUFACTURER + " " + Build.MODEL + "\r\n");
		
		out.write("Storage Path(s):\r\n");
		for(File f : ContextCompat.getExternalFilesDirs(context, null))
		{
			// getExternalFilesDirs can return null entries for storage volumes that are not
			// available, so those are skipped.
			if(f != null)
				out.write(" " + f.toString() + "\r\n");
		}
		
		out.write("Device Language: " + Locale.getDefault().getLanguage() + "\r\n");
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		
		double x = metrics.widthPixels;
		double y = metrics.heightPixels;
		out.write("Display Resolution: " + (int)x + "x" + (int)y + "\r\n");
		
		double dpi = DeviceUtils.getDisplaySize(context);
		// One decimal place in the default locale, so 5.04 becomes "5.0", or "5,0" where a comma
		// is the decimal mark.
		out.write("Display Size: " + String.format("%.1f", dpi) + "\r\n");			
		
		out.write("Network Connection: ");
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connMgr.getActiveNetworkInfo();
		if(network == null)
			out.write("None");
		else
		{
			out.write(network.getTypeName() + " " + network.getSubtypeName());
			if(network.isRoaming())
				out.write(" (Roaming)");
		}
		out.write("\r\n");
		
		// The writer must be closed before the file is added so all buffered text is flushed to
		// disk.
		out.close();
		
		// The temp file is added with the name FluxInfo.txt in place of its random temp name.
		reportCreator.add(infoFile.getAbsolutePath(), "FluxInfo.txt");
		
		// get the monitor log
		String monitorPath = UsbDeviceMonitor.cachePath;
		// The log and license entries are optional and are added only when their paths are set.
		if(monitorPath != null)
		{
			reportCreator.add(monitorPath, "USBProtect.log");
		}
		
		String licensePath = UsbDeviceMonitor.licensePath;
		if(licensePath != null)
		{
			reportCreator.add(licensePath);
		}
	}
	
	/**
	 * Builds a temporary zip report and sends it with the entered text. I/O or package-lookup
	 * errors end the call without sending, and the support request task fails with them.
	 */
	public static void sendSupportRequest(Context context, String email, String text)
	{
		try
		{
			File reportFile = File.createTempFile("SupportReport", ".zip");
			// createTempFile reserves a unique name by creating an empty file; deleting it leaves
			// that unique path with no file behind it when the report creator is given it.
			if(reportFile.exists()) reportFile.delete();
			
			SupportReportCreator reportCreator = SupportReportCreator.createInstance(reportFile.getAbsolutePath());
			writeSupportInfo(context, reportCreator);			
			
			DeviceUtils.getInstance(context).contentManager.sendSupportRequest(
					email, 
					String.format("%s: Contact Support", context.getString(R.string.app_name)), 
					text, 
					reportCreator);
		}
		catch(IOException e)
		{
			// Both failure kinds are handled the same way, marking the support-request task as
			// failed with a message built from the exception, so nothing is sent.
			DeviceUtils.getInstance(context).contentManager.taskFailed(ContentManager.getTASK_SUPPORT_REQUEST(), ContentManager.message(e));
		}
		catch(PackageManager.NameNotFoundException e)
		{
			DeviceUtils.getInstance(context).contentManager.taskFailed(ContentManager.getTASK_SUPPORT_REQUEST(), ContentManager.message(e));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_request);
		setTitle(R.string.contact_support);
	
		emailInput = findViewById(R.id.email);
		issueInput = findViewById(R.id.issueText);
		agreeCheckBox = findViewById(R.id.agreeCheckBox);
		
		// With stored credentials the email field is hidden, and the send check below does not
		// require it.
		if(DeviceUtils.getInstance(this).contentManager.hasUserCredentials())
			emailInput.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.activity_support_request, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Checks run in order: email (only without credentials), issue text, then consent; the
		// first failure shows a message and returns true to consume the click.
		if(item.getItemId() == R.id.MENU_ITEM_SEND)
		{
			if(!DeviceUtils.getInstance(this).contentManager.hasUserCredentials()
				&& emailInput.getText().length() == 0)
			{
				progressListener.showMessage(getString(R.string.support_report_email_required));
				return true;
			}
			
			if(issueInput.getText().length() == 0)
			{
				progressListener.showMessage(progressListener.context.getString(R.string.LabelIssue));
				return true;
			}
			
			if(!agreeCheckBox.isChecked())
			{
				progressListener.showMessage(
					progressListener.context.getString(R.string.you_need_to_allow_collection_of_support_information));
				return true;
			}
			
			// Shows the progress dialog before the send starts, and sets the task id before the
			// watcher is created or resumed.
			progressListener.onStateChanged(false);
			progressListener.taskId = ContentManager.getTASK_SUPPORT_REQUEST();
			// start a watcher for the task, or reuse the existing one
			ProgressController.TaskWatcher watcher = progressListener.watcher;
			if(watcher == null)
			{
				progressListener.watcher = progressListener.new TaskWatcher();
			}
			else
			{
				// An existing watcher is reused by clearing its stopped flag instead of building a
				// new one.
				watcher.stopped = false;
			}

			sendSupportRequest(
					SupportRequestActivity.this, 
					emailInput.getText().toString(),
					issueInput.getText().toString());
		}
		// Items other than send, and send after dispatch, fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}	
}
