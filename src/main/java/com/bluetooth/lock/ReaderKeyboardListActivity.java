/*
 * Lists Bluetooth readers reported by the BLE service's scan, lets the user tap one to connect,
 * then sends the commands picked in a reader dialog. initView turns auto-connect off, makes
 * scanCallback the service's notify listener and enables scanning. The callback adds or refreshes
 * rows in readerList, the same list the adapter shows. A tap runs connectReader, which opens the
 * device and registers a pin listener; once that reports pinOk and isPin both true, queryReader
 * shows the dialog and handleResult writes its output. onDestroy undoes the scan setup.
 */
package com.bluetooth.lock;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import adapter.ReaderListAdapter;

import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;

import dialog.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import config.Constants;

import model.ReaderInfo;
import model.ReaderState;

import listener.ConnectionListener;
import listener.ReaderScanCallback;
import listener.WriteCallback;

public class ReaderKeyboardListActivity extends ScreenLockBackActivity implements View.OnClickListener, ConnectionListener {
	private ListView listView;
	private ReaderListAdapter adapter;
	/**
	 * One list instance is shared with the adapter and changed in place; each refresh passes it to
	 * setData again before notifying.
	 */
	private List<ReaderInfo> readerList;
	private LoadingDialog loadingDialog;
	private ReaderScanCallback scanCallback;

	@Override
	public int getLayoutId() {
		return R.layout.activity_bt_keyboard_reader_list;
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initView() {

		loadingDialog = LoadingDialog.create();
		loadingDialog.show(ReaderKeyboardListActivity.this, getString(R.string.paired_reader));

		// Taps on the dialog's close button go to onClick, which finishes only if the view's id is
		// imgbtn_close.
		loadingDialog.closeButton.setOnClickListener(ReaderKeyboardListActivity.this);

		listView = (ListView) findViewById(R.id.listView);
		readerList = new ArrayList<>();
		adapter = new ReaderListAdapter(this, this, readerList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> handleItemClick(parent, view, position, id));

		scanCallback = new ReaderScanCallback() {
			@Override
			public void onDeviceFound(String name, String address, int rssi, byte type, int groupId, int memberId) {
				// With SHOW_ALL_DEVICES off, only names starting with "BR#" are kept.
				// onDeviceUpdated applies the same filter.
				if (!Constants.SHOW_ALL_DEVICES && !name.startsWith("BR#"))
					return;

				ReaderInfo readerInfo = new ReaderInfo();
				readerInfo.name = name;
				readerInfo.address = address;
				readerInfo.rssi = rssi;
				readerInfo.type = type;

				if (listView != null) {
					// The row is added and the adapter refreshed in a post to the list view, so both
					// run on the UI thread, whatever thread the scan callback came from.
					listView.post(new Runnable() {
						@Override
						public void run() {
							// The duplicate check runs inside the posted task, just before the
							// add, so it also sees rows added by earlier posts; nothing is added
							// when hasMatchingName reports a match for this address.
							if (!BluetoothConnectManager.getInstance().hasMatchingName(readerList, address)) {
								readerList.add(readerInfo);
							}
							adapter.setData(readerList);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}

			@Override
			public void onDeviceUpdated(String name, String address, int rssi, byte type, int groupId, int memberId) {
				if (!Constants.SHOW_ALL_DEVICES && !name.startsWith("BR#"))
					return;

				// Rows are matched by address only, so a reader reported again under a new name,
				// say "BR#A" then "BR#B", keeps its row and shows the new name.
				int size = readerList.size();
				boolean find = false;
				for (int i1 = 0; i1 < size; i1++) {
					ReaderInfo readerInfo = readerList.get(i1);
					if (!address.equals(readerInfo.address))
						continue;

					readerInfo.rssi = rssi;
					readerInfo.type = type;
					if (!readerInfo.name.equals(name))
						readerInfo.name = name;
					if (listView != null) {
						listView.post(new Runnable() {
							@Override
							public void run() {
								adapter.setData(readerList);
								adapter.notifyDataSetChanged();
							}
						});
					}

					find = true;
					break;
				}
				// An address with no row yet is handed to onDeviceFound, which re-applies the name
				// filter and the duplicate check.
				if (!find) {
					onDeviceFound(name, address, rssi, type, groupId, memberId);
				}
			}
		};

		// Without the service nothing is scanned and the list stays empty.
		if (BluetoothAplication.getInstance().getBleService() != null) {
			BluetoothAplication.getInstance().getBleService().setAutoConnect(false);
			BluetoothAplication.getInstance().getBleService().setNotifyListener(scanCallback);
			BluetoothAplication.getInstance().getBleService().setScanEnabled(true);
		}
	}

	private void handleItemClick(AdapterView parent, View view, int position, long id) {
		// The position indexes readerList directly because the adapter displays that same list.
		final ReaderInfo readerInfo = readerList.get(position);
		if (readerInfo == null)
			return;

		connectReader(readerInfo);
	}

	public void connectReader(ReaderInfo readerInfo) {
		ReaderState readerDevice = null;
		// With a null or empty address no device is opened, readerDevice stays null and pinMode
		// below is false.
		if (!TextUtils.isEmpty(readerInfo.address)) {
			readerDevice = BluetoothAplication.getInstance().getBleService().findDeviceByAddress(readerInfo.address);
			BluetoothAplication.getInstance().getBleService().openDoorDevice(readerDevice, 1);
		}

		try {
			// Captured at tap time from the reader's last known status. Mode 1 is passed to the
			// dialog as pinMode.
			final boolean pinMode = readerDevice != null && readerDevice.status != null && readerDevice.status.option == 1;
			// The listener is set on the shared manager, replacing any earlier one, and carries
			// the pinMode taken at this tap.
			BluetoothConnectManager.getInstance().setPinListener((pinOk, isPin) -> onReaderReady(pinMode, pinOk, isPin));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void onReaderReady(final boolean pinMode ,Boolean pinOk,Boolean isPin) {
		// Both Boolean values are unboxed here, so neither may be null; if either is false the
		// GATT link is dropped.
		if (pinOk && isPin) {
			if (listView != null) {
				// Posted so the dialog is created on the UI thread.
				listView.post(() -> queryReader(pinMode));
			}
		} else {
			BluetoothAplication.getInstance().getBleService().disconnectGatt();
		}
	}

	private void queryReader(final boolean pinMode) {
		DialogUtil.showReaderDialog(ReaderKeyboardListActivity.this, pinMode, result -> handleResult(result));
	}

	private void handleResult(Object result) {

		// A List result goes out through sendFrames; anything else is cast to byte[] and written
		// as one characteristic, so other types throw ClassCastException.
		if(result instanceof List){
			final List commandList = (List) result;
			BluetoothAplication.getInstance().getBleService().sendFrames(commandList, 0, 10);
		}else{
			Log.e("test class","Byte");
			 byte[] data = (byte[]) result;
			BluetoothConnectManager.getInstance().writeCharacteristic(data, new WriteCallback() {
				@Override
				public void onWrite(BluetoothGattCharacteristic characteristic) {

				}
			});
		}
		// The manager's flags are cleared after either branch, so the next connection starts from
		// false.
		BluetoothConnectManager.getInstance().pinOk = false;
		BluetoothConnectManager.getInstance().isPin = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 500, RESULT_OK clears the list and restarts scanning. Any other code
		// closes this screen with result 1, which ReaderSettingActivity also treats as a signal to
		// close.
		if (500 == requestCode) {
			if (RESULT_OK == resultCode) {
				readerList.clear();
				adapter.setData(readerList);
				adapter.notifyDataSetChanged();
				BluetoothAplication.getInstance().getBleService().setScanEnabled(true);
			} else {
				setResult(1);
				finish();
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.imgbtn_close) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The callback is detached and scanning stopped before release, so scan results no longer
		// reach this finished activity. Without the service, as in initView, there is nothing to undo.
		if (BluetoothAplication.getInstance().getBleService() != null) {
			BluetoothAplication.getInstance().getBleService().setAutoConnect(true);
			BluetoothAplication.getInstance().getBleService().setScanEnabled(false);
			BluetoothAplication.getInstance().getBleService().setNotifyListener(null);
		}
		super.onDestroy();
		if (BluetoothAplication.getInstance().getBleService() != null) {
			// Runs after super.onDestroy, and only when the service still exists.
			BluetoothAplication.getInstance().getBleService().resetCmdStep();
		}
		// The dialog was created in initView, so this assumes initView ran.
		loadingDialog.dismiss();
	}
}
