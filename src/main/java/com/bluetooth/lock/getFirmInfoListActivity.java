/*
 * Lists Bluetooth readers while the BLE service scans, and opens a settings screen for the reader
 * the user taps. initView turns auto-connect off, installs a scan callback and turns scanning on.
 * onDestroy turns these back, detaches the callback and resets the command step. The callback
 * filters devices by name and, for newer readers, by the current token's limit and level. It then
 * adds or updates entries in readerList through posts to the list view. AppSettings'
 * in-reader-setting flag is set on entry and cleared when the screen is left with back or a non-OK
 * settings result.
 */
package com.bluetooth.lock;

import app.local.TokenUtils;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import adapter.ReaderListAdapter;

import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import java.util.ArrayList;
import java.util.List;

import config.AppSettings;
import config.Constants;
import model.ReaderInfo;
import listener.ConnectionListener;
import listener.ReaderScanCallback;
import report.EventReporter;

public class getFirmInfoListActivity extends ScreenLockBackActivity implements View.OnClickListener, ConnectionListener {
	private ListView listView;
	private List<ReaderInfo> readerList;
	private ReaderListAdapter readerAdapter;
	private LoadingDialog loadingDialog;
	/**
	 * Read once in initView and used by the scan filter, so a token changed later is not seen
	 * here.
	 */
	AuthTokenInfo authToken = null;

	@Override
	public int getLayoutId() {
		return R.layout.activity_getfirmwareinfo_list;
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		AppSettings.setInReaderSetting(true);

		loadingDialog = LoadingDialog.create();
		loadingDialog.show(this, getString(R.string.title_reader_list));
		loadingDialog.leftView.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.lv_reader);
		authToken = TokenUtils.getCurrentToken();
		readerList = new ArrayList<ReaderInfo>();
		readerAdapter = new ReaderListAdapter(this, this, readerList);
		listView.setAdapter(readerAdapter);

        listView.setOnItemClickListener((parent, view, position, id) -> onReaderItemClick(parent, view, position, id));

		// The scan callbacks add to readerList and refresh the adapter in posts to the list view, on
		// the UI thread.
		ReaderScanCallback readerScanCallback = new ReaderScanCallback() {
			private void refreshList() {
				readerAdapter.setData(readerList);
				readerAdapter.notifyDataSetChanged();
			}

			private void refreshListOnUpdate() {
				readerAdapter.setData(readerList);
				readerAdapter.notifyDataSetChanged();
			}

			@Override
			public void onDeviceFound(String name, String macAddr, int rssi, byte wMajorVersion, int wSamCardType,
						  int wMethod) {
				// Unless Constants.SHOW_ALL_DEVICES is set, only names starting with "BR#" are
				// listed. For example "BR#01" passes and "Lock01" is dropped.
				if ((!Constants.SHOW_ALL_DEVICES) && !name.startsWith("BR#")) {
					return;
				}
				ReaderInfo reader = new ReaderInfo();
				reader.name = name;
				reader.address = macAddr;
				reader.rssi = rssi;
				reader.type = wMajorVersion;

				try {
					if (!AppSettings.isTestMode()) {
						// Newer readers are only listed when they match the current token
						if (wMajorVersion >= 0x21) {
							// With no current token, newer readers are not filtered. Test mode
							// skips this check, and versions below 0x21 always pass.
							if (authToken != null) {
								// The SAM card type must equal the token's limit, and the method
								// must be 0 or equal the token's level. Example with limit 3 and
								// level 2: (3, 0) and (3, 2) are listed, while (3, 1) and (4, 2)
								// are dropped.
								if (!(wSamCardType == authToken.getLimit())) {
									return;
								}
								if ((wSamCardType == authToken.getLimit())) {
									if ((wMethod == 0) || (wMethod == authToken.getLevel())) {
									} else {
										return;
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (null != listView) {
					// The duplicate check by MAC address and the add both run in the posted task
					// on the UI thread, together with the refresh. A device reported twice before
					// the post therefore still gets only one entry.
					listView.post(() -> {
						if (!BluetoothConnectManager.getInstance().hasMatchingName(readerList, macAddr)) {
							readerList.add(reader);
						}
						refreshList();
					});
				}
			}

			@Override
			public void onDeviceUpdated(String name, String macAddr, int rssi, byte wMajorVersion, int wSamCardType,
						  int wMethod) {

				if ((!Constants.SHOW_ALL_DEVICES) && !name.startsWith("BR#")) {
					return;
				}

				// Looks up the entry by MAC address and changes it in place. An address not yet
				// listed goes to onDeviceFound, so the token filter applies only to new entries.
				boolean found = false;
				int size = readerList.size();
				for (int i = 0; i < size; i++) {
					ReaderInfo reader = readerList.get(i);
					if (macAddr.equals(reader.address)) {
						reader.rssi = rssi;
						reader.type = wMajorVersion;
						if (!reader.name.equals(name)) {
							reader.name = name;
						}

						if (null != listView) {
							listView.post(() -> refreshListOnUpdate());
						}

						found = true;
						break;
					}
				}

				if (found == false) {
					onDeviceFound(name, macAddr, rssi, wMajorVersion, wSamCardType, wMethod);
				}
			}
		};

		// Auto-connect is turned off before scanning starts, and onDestroy turns it back on.
		BluetoothAplication.getInstance().getBleService().setAutoConnect(false);
		BluetoothAplication.getInstance().getBleService().setNotifyListener(readerScanCallback);
		BluetoothAplication.getInstance().getBleService().setScanEnabled(true);
	}

	private void onReaderItemClick(AdapterView parent, View view, int position, long id) {
		ReaderInfo reader = readerList.get(position);

		if (reader != null) {
			openReaderSettings(reader);
		}
	}

	public void openReaderSettings(ReaderInfo reader) {
		// Readers whose version is 20 or more open GetFirmwareInfoActivity, which also gets the
		// version as AD_VER. Older ones open SetReaderNameActivity. Both use request code 500.
		if (reader.type >= 20) {
			Intent intent = new Intent(this, GetFirmwareInfoActivity.class);
			intent.putExtra("READERNAME", reader.name);
			intent.putExtra("READERADDR", reader.address);
			intent.putExtra("AD_VER", reader.type);
			startActivityForResult(intent, 500);

			EventReporter.report("进入读头设置界面");
		} else {
			Intent intent = new Intent(this, SetReaderNameActivity.class);
			intent.putExtra("READERNAME", reader.name);
			intent.putExtra("READERADDR", reader.address);
			startActivityForResult(intent, 500);
			EventReporter.report("进入读头名称设置界面");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from a settings screen empties the list and restarts scanning so it fills
		// again. Any other result clears the flag and returns 1 to the caller.
		if (500 == requestCode) {
			if (RESULT_OK == resultCode) {
				readerList.clear();
				readerAdapter.setData(readerList);
				readerAdapter.notifyDataSetChanged();
				BluetoothAplication.getInstance().getBleService().setScanEnabled(true);
			} else {
				AppSettings.setInReaderSetting(false);
				setResult(1);
				finish();
			}
		}
	}


	@Override
	public void onClick(View v) {
		// Only the back view of the loading dialog is wired to this listener.
		if (v.getId() == R.id.img_button_add_reader) {
			AppSettings.setInReaderSetting(false);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Restores auto-connect, stops scanning and detaches the callback before super, so no scan
		// result reaches this destroyed screen.
		BluetoothAplication.getInstance().getBleService().setAutoConnect(true);
		BluetoothAplication.getInstance().getBleService().setScanEnabled(false);
		BluetoothAplication.getInstance().getBleService().setNotifyListener(null);
		super.onDestroy();
		BluetoothAplication.getInstance().getBleService().resetCmdStep();

		loadingDialog.dismiss();
	}
}
