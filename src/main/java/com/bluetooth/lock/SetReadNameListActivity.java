package com.bluetooth.lock;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import adapter.ReaderListAdapter;

import com.base.customView.LoadingDialog;

import config.Constants;

import java.util.ArrayList;
import java.util.List;

import model.ReaderInfo;
import listener.ConnectionListener;
import listener.ReaderScanCallback;

/**
 * Scans for readers, shows only the strongest one, and opens SetReaderNameActivity for the one
 * tapped.
 */
public class SetReadNameListActivity extends ScreenLockBackActivity implements View.OnClickListener, ConnectionListener{

	
	private List<ReaderInfo> readerList;
	private List<ReaderInfo> displayList;
	private ReaderListAdapter adapter;
	private LoadingDialog loadingDialog;
	private ListView listView;
	
	private ReaderScanCallback scanCallback;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_set_read_name_list;
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initViews() {
		loadingDialog = LoadingDialog.create();
		loadingDialog.show(this, this.getString(R.string.reader_name_list_title));
		loadingDialog.closeView.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.listview);
		readerList = new ArrayList<>();
		displayList = new ArrayList<>();
		adapter = new ReaderListAdapter(this, this, displayList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long arg3) {
				// pos indexes displayList, which holds at most one entry.
				ReaderInfo info = displayList.get(pos);
				openReaderName(info);
			}
		});

		scanCallback = new ReaderScanCallback() {
			/**
			 * Keeps only the reader with the strongest RSSI in the display list.
			 * @return whether a reader was added to the display list
			 */
			private  boolean updateDisplayList() {
				int count = readerList.size();
				displayList.clear();
				if (count <= 0) return false;
				
				int pos = -1;
				// A reader must be strictly stronger than -90 to qualify. On ties the first one
				// wins. If none qualifies, displayList stays empty.
				int val = -90;
				for (int i = 0; i < count; i++) {
					int rssi = readerList.get(i).rssi;
					if (val < rssi) {
						pos = i;
						val = rssi;
					}
				}
				if (pos < 0) return false;
				ReaderInfo info = readerList.get(pos);
				// The display gets a new ReaderInfo filled by copyFrom, not the scanned object
				// that onDeviceUpdated changes in place.
				ReaderInfo copy = new ReaderInfo();
				copy.copyFrom(info);
				displayList.add(copy);
				return true;
			}

			@Override
			public void onDeviceFound(String name, String address, int rssi, byte firmwareVersion,
					int majorNum, int minorNum) {
				// Unless SHOW_ALL_DEVICES is set, only names starting with "BR#" are kept. name
				// must be non-null.
				if (!Constants.SHOW_ALL_DEVICES && !name.startsWith("BR#")) {
					return;
				}
				ReaderInfo info = new ReaderInfo();
				info.name = name;
				info.address = address;
				info.rssi = rssi;
				if (listView == null) return;
				// The list and adapter changes are posted so they run on the list view's UI thread,
				// and the adapter is told also when no reader is left to show.
				listView.post(new Runnable() {
					@Override
					public void run() {
						// Appends without checking the address. Matching by address is done only in
						// onDeviceUpdated.
						readerList.add(info);
						updateDisplayList();
						adapter.setData(displayList);
						adapter.notifyDataSetChanged();
					}
				});
			}
			
			@Override
			public void onDeviceUpdated(String name, String address, int rssi, byte firmwareVersion,
					int majorNum, int minorNum) {
				if (!Constants.SHOW_ALL_DEVICES && !name.startsWith("BR#")) {
					return;
				}
				int count = readerList.size();
				boolean flag = false;
				for (int i = 0; i < count; i++) {
					ReaderInfo info = readerList.get(i);
					// Entries are matched by address, and the rssi and name are updated in place.
					if (!address.equals(info.address)) continue;
					info.rssi = rssi;
					if (!info.name.equals(name)) {
						info.name = name;
					}
					flag = true;
					break;
				}
				if (!flag) 
				{
					// An address not yet in the list is handled as a new result.
					onDeviceFound(name, address, rssi, firmwareVersion, majorNum, minorNum);
				}
				else 
				{
					if (listView == null) return;
					listView.post(new Runnable() {
						@Override
						public void run() {
							updateDisplayList();
							adapter.setData(displayList);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		};

		//set callback
		BluetoothAplication.getInstance().getBleService().setNotifyListener(scanCallback);
		//start scan
		BluetoothAplication.getInstance().getBleService().setScanEnabled(true);

	}
	
	public void openReaderName(ReaderInfo info) {
		Intent intent = new Intent(this, SetReaderNameActivity.class);

		//pass the reader's name and address to the naming screen
		intent.putExtra("READERNAME", info.name);
		intent.putExtra("READERADDR", info.address);
		// 500 is the request code that onActivityResult checks for.
		startActivityForResult(intent, 500);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 500:
			// RESULT_OK from the naming screen empties both lists and restarts the scan. Any other
			// result closes this screen with RESULT_FIRST_USER.
			if (RESULT_OK == resultCode) {
				readerList.clear();
				displayList.clear();
				adapter.setData(displayList);
				adapter.notifyDataSetChanged();
				
				BluetoothAplication.getInstance().getBleService().setScanEnabled(true);
			}
			else {
				setResult(RESULT_FIRST_USER);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_setreader_back://exit
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {

		// Scanning is stopped and the callback detached before super.onDestroy. The service is
		// released after it.
		BluetoothAplication.getInstance().getBleService().setScanEnabled(false);

		BluetoothAplication.getInstance().getBleService().setNotifyListener(null);
		super.onDestroy();
		
		BluetoothAplication.getInstance().getBleService().resetCmdStep();
		
		//cancel dialog
		loadingDialog.dismiss();
	}
}
