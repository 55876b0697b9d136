/*
 * Reads device figures from system services and /proc/stat and writes them into one layout.
 * onCreateView computes storage once and binds every view field. It also fills connectivity once
 * and builds the battery receiver and the RAM/CPU runnable without starting them. onResume
 * registers both receivers, enables the ConnectivityInfoReceiver component and runs the runnable,
 * which then reposts itself every 2000 ms; onPause undoes each step. updateConnectivityStatus is
 * shared by onCreateView and the update broadcast, and needs the view fields bound first.
 */
package com.ixsanex.foldercleaner.fragments;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.receivers.ConnectivityInfoReceiver;
import com.ixsanex.foldercleaner.utilities.LogManager;
import com.ixsanex.foldercleaner.utilities.SizeFormatter;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Shows storage, RAM, CPU, battery and connectivity figures; the RAM/CPU refresh and the receivers
 * run only between onResume() and onPause().
 */
public class StatusInfoFragment extends Fragment {
	/**
	 * updateReceiver exists from construction, but batteryReceiver stays null until onCreateView() runs, so
	 * onResume() relies on onCreateView() having run first.
	 */
	BroadcastReceiver batteryReceiver,updateReceiver=new BroadcastReceiver() {
		// Any broadcast matching the filter set in onResume re-reads every connectivity row; the
		// intent's contents are not used.
		@Override
		public void onReceive(Context context, Intent intent) {
			updateConnectivityStatus();
		}
	};
	/**
	 * Created in onCreateView; onPause uses it to remove pending runs of updateRunnable.
	 */
	Handler handler;
	Runnable updateRunnable;
	ProgressBar ramProgress, cpuProgress;
	TextView ramUsed, ramFree, cpuUser, cpuSystem, cpuIdle;
	TextView wifiStatus, wifiIpAddress, wifiMacAddress, wifiNetworkName;
	ImageView wifiImage, mobileDataImage, bluetoothImage;
	TextView mobileDataStatus, dataNetworkType;
	TextView bluetoothStatus, bluetoothAddress;

	/**
	 * Returns "-" when the BLUETOOTH permission is not granted. Below M it returns the adapter's
	 * address, or "" when there is no adapter; from M on it reads the bluetooth_address secure
	 * setting.
	 */
	private String getBluetoothAddress(Context context) {
		String bluetoothMacAddress = "-";
		if (context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				bluetoothMacAddress = bluetoothAdapter != null ? bluetoothAdapter.getAddress() : "";
			} else bluetoothMacAddress = android.provider.Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
		}
		return bluetoothMacAddress;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		LogManager.getInstance(getActivity()).writeLog("Device Info Status information started");
		View view = inflater.inflate(R.layout.fragment_status_info, container, false);

		TextView internalUsed = (TextView) view.findViewById(R.id.internalused);
		TextView internalFree = (TextView) view.findViewById(R.id.internalfree);
		ProgressBar progressInternal = (ProgressBar) view.findViewById(R.id.progressinternal);
		// Storage is measured once per view creation, on the file system holding the external
		// storage directory.
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Casting the count to long makes the product long: 4096-byte blocks times 15,000,000
		// blocks gives 61,440,000,000, far beyond int range.
		long totalSize = (statFs.getBlockSize() * (long) statFs.getBlockCount());
		long availableSize = (statFs.getBlockSize() * (long) statFs.getAvailableBlocks());
		internalUsed.setText(SizeFormatter.formatSize(totalSize - availableSize, 0));
		internalFree.setText(SizeFormatter.formatSize(availableSize, 0));
		// scaled down so the values fit into the progress bar's int range
		totalSize = totalSize / 10000L;
		availableSize = availableSize / 10000L;
		// With 61,440,000,000 total and 20,480,000,000 available bytes, the bar gets max 6,144,000
		// and progress 4,096,000, so it is two thirds full.
		progressInternal.setMax((int) totalSize);
		progressInternal.setProgress((int) (totalSize - availableSize));

		wifiStatus = (TextView) view.findViewById(R.id.wifi);
		wifiIpAddress = (TextView) view.findViewById(R.id.wifi_ipaddress);
		wifiMacAddress = (TextView) view.findViewById(R.id.wifi_macadress);
		wifiNetworkName = (TextView) view.findViewById(R.id.wifi_network);
		wifiImage = (ImageView) view.findViewById(R.id.wifi_image);
		bluetoothStatus = (TextView) view.findViewById(R.id.bluetooth);
		bluetoothAddress = (TextView) view.findViewById(R.id.bluetooth_address);
		bluetoothImage = (ImageView) view.findViewById(R.id.bluetooth_image);
		mobileDataStatus = (TextView) view.findViewById(R.id.mobiledata);
		dataNetworkType = (TextView) view.findViewById(R.id.data_networktype);
		mobileDataImage = (ImageView) view.findViewById(R.id.mobiledata_image);

		ramUsed = (TextView) view.findViewById(R.id.ramused);
		ramFree = (TextView) view.findViewById(R.id.ramfree);
		ramProgress = (ProgressBar) view.findViewById(R.id.progressram);
		cpuIdle = (TextView) view.findViewById(R.id.cpuidle);
		cpuSystem = (TextView) view.findViewById(R.id.cpusystem);
		cpuUser = (TextView) view.findViewById(R.id.cpuuser);
		cpuProgress = (ProgressBar) view.findViewById(R.id.progresscpu);

		final TextView batteryLevel = (TextView) view.findViewById(R.id.batterylevel);
		final TextView batteryTemp = (TextView) view.findViewById(R.id.batterytemp);
		final ProgressBar progressBattery = (ProgressBar) view.findViewById(R.id.progressbattery);
		progressBattery.setMax(100);
		// The first fill happens here, so the rows show values before any update broadcast
		// arrives.
		updateConnectivityStatus();
		// Captures the local battery views. ACTION_BATTERY_CHANGED is sticky, so registering in
		// onResume delivers the current state at once.
		batteryReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				// reported in tenths of a degree
				float batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
				// A temperature extra of 312 becomes 31.2 and shows "31.2 °C"; a missing extra
				// gives "0.0 °C".
				batteryTemp.setText(String.format("%s %sC", String.valueOf(batteryTemperature), Character.toString((char) 0x00B0)));
				// "%%" is a literal percent sign, so a level of 57 shows "57%".
				batteryLevel.setText(String.format("%s%%", String.valueOf(level)));
				progressBattery.setProgress(level);
			}
		};
		// Bound to the thread that runs onCreateView(); the runnable reposts itself here.
		handler = new Handler();
		updateRunnable = new Runnable() {
			public void run() {
				try {
					ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
					// After the fragment is detached, getActivity() returns null and the exception
					// lands in the outer catch below.
					ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
					activityManager.getMemoryInfo(memoryInfo);

					// Doubles keep the ratio from being integer division: a total of 4,000,000,000
					// with 1,000,000,000 available gives 0.75, so the progress is 75.
					double ram_usage = memoryInfo.totalMem - memoryInfo.availMem;
					double ram_total = memoryInfo.totalMem;
					ramUsed.setText(SizeFormatter.formatSize(memoryInfo.totalMem-memoryInfo.availMem,0));
					ramFree.setText(SizeFormatter.formatSize(memoryInfo.availMem,0));
					ramProgress.setMax(100);
					ramProgress.setProgress((int) ((ram_usage / ram_total) * 100));
					// A new process is spawned on every run. The first line reads "cpu  user nice
					// system idle …" and split(" +") treats the run of spaces as one separator, so
					// indices 1 to 4 are user, nice, system and idle.
					Process p = Runtime.getRuntime().exec("cat /proc/stat");
					BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
					double[] toks = new double[6];
					try {
						// first line holds the aggregate cpu times
						String[] firstLine = reader.readLine().split(" +");
						for(int i=1;i<5;i++) {
							// A token that is not all digits leaves its slot at 0.
							if(firstLine[i].trim().matches("[0-9]+"))
								toks[i] = Double.parseDouble(firstLine[i]);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					reader.close();
					p.destroy();
					// User time adds user and nice. These are cumulative counters from this single
					// read, so the percentages describe time since boot.
					double user=toks[1]+toks[2];
					double system=toks[3];
					double total=user+system+toks[4];
					// Example: user plus nice 3000, system 1000 and idle 6000 give a total of
					// 10000, which is 30% user, 10% system and 60% idle. If all tokens stay 0, the
					// divisions give NaN and each int cast shows 0%.
					double userPercentage=(user/total) * 100;
					double systemPercentage=(system/total) * 100;
					cpuProgress.setProgress((int)userPercentage);
					// The secondary progress stacks system time on top of user time in the same
					// bar.
					cpuProgress.setSecondaryProgress((int)(userPercentage+systemPercentage));
					cpuUser.setText(String.format("%s%%", String.valueOf((int)userPercentage)));
					cpuSystem.setText(String.format("%s%%", String.valueOf((int)systemPercentage)));
					cpuIdle.setText(String.format("%s%%", String.valueOf((int)(100-(userPercentage+systemPercentage)))));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reposted even after an exception, so the refresh keeps running until onPause() removes
				// it.
				handler.postDelayed(this, 2000);
			}
		};
		return view;
	}

	/**
	 * Sets the wifi, mobile and bluetooth rows from the current system state. Any exception is
	 * printed and leaves the rows after the failing step unchanged. This includes a call made
	 * before the views are bound or after the fragment is detached.
	 */
	public void updateConnectivityStatus() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
				WifiInfo wifiInfo = wm.getConnectionInfo();
				wifiStatus.setText("ON");
				wifiIpAddress.setText(Formatter.formatIpAddress(wifiInfo.getIpAddress()));
				wifiMacAddress.setText(wifiInfo.getMacAddress());
				wifiNetworkName.setText(wifiInfo.getSSID());
				wifiImage.setImageResource(R.drawable.wifi_on);
			} else {
				wifiStatus.setText("OFF");
				wifiIpAddress.setText("-");
				wifiMacAddress.setText("-");
				wifiNetworkName.setText("-");
				wifiImage.setImageResource(R.drawable.wifi_off);
			}
			// A device without a mobile radio can return null here, so it is checked before
			// isConnected.
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
				mobileDataStatus.setText("ON");
				dataNetworkType.setText(getNetworkGeneration(getActivity()));
				mobileDataImage.setImageResource(R.drawable.data_on);
			} else {
				mobileDataStatus.setText("OFF");
				dataNetworkType.setText("Unknown");
				mobileDataImage.setImageResource(R.drawable.data_off);
			}
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// A null default adapter means the device has no bluetooth; the address and image keep
			// their layout values.
			if (bluetoothAdapter == null) {
				bluetoothStatus.setText("Not Supported");
			} else {
				if (bluetoothAdapter.isEnabled()) {
					bluetoothStatus.setText("ON");
					bluetoothAddress.setText(getBluetoothAddress(getActivity()));
					bluetoothImage.setImageResource(R.drawable.bluetooth_on);
				} else {
					bluetoothStatus.setText("OFF");
					bluetoothAddress.setText("-");
					bluetoothImage.setImageResource(R.drawable.bluetooth_off);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the TelephonyManager network type to a generation label. Any type not listed, including
	 * NETWORK_TYPE_UNKNOWN, returns "2G/3G/4G".
	 */
	public String getNetworkGeneration(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return "2G";
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return "2G";
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return "2G";
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return "2G";
			case TelephonyManager.NETWORK_TYPE_GSM:
				return "2G";
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2G";
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4G/LTE";
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return "3G";
			default:
				return "2G/3G/4G";
		}
	}


	@Override
	public void onResume() {
		// Both registrations are undone in onPause(); the action string must match what senders
		// broadcast.
		getActivity().registerReceiver(updateReceiver, new IntentFilter("StatusInfoFragment.Update"));
		getActivity().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// the connectivity receiver only runs while this screen is shown
		ComponentName receiver = new ComponentName(getActivity(), ConnectivityInfoReceiver.class);
		PackageManager pm = getActivity().getPackageManager();
		// The setting is only changed when it is explicitly disabled, so a component in its
		// default state is left as is; DONT_KILL_APP keeps the app's process running across the
		// change.
		if(pm.getComponentEnabledSetting(receiver)==PackageManager.COMPONENT_ENABLED_STATE_DISABLED){
			getActivity().getPackageManager().setComponentEnabledSetting(receiver,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		}
		// Starts a new self-reposting chain on every call, so each onResume() must be matched by onPause() to
		// avoid parallel chains.
		updateRunnable.run();
		super.onResume();
	}

	@Override
	public void onPause() {
		try{
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. Because all steps share one try, such an exception also skips the steps
			// after it.
			getActivity().unregisterReceiver(batteryReceiver);
			getActivity().unregisterReceiver(updateReceiver);
			ComponentName receiver = new ComponentName(getActivity(), ConnectivityInfoReceiver.class);
			PackageManager pm = getActivity().getPackageManager();
			// Mirrors onResume: only an explicitly enabled component is switched back to disabled.
			if(pm.getComponentEnabledSetting(receiver)==PackageManager.COMPONENT_ENABLED_STATE_ENABLED){
				getActivity().getPackageManager().setComponentEnabledSetting(receiver,
						 PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						 PackageManager.DONT_KILL_APP);
			}
			// Removing the pending post stops the 2-second chain started in onResume.
			handler.removeCallbacks(updateRunnable);
		}catch (Exception e){
			Log.e("ErrorOnUnregister", e.toString());
		}
		super.onPause();
	}
}
