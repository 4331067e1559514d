/*
 * Lets the user rename a Bluetooth reader. initView reads the current name and address from the
 * READERNAME and READERADDR intent extras, strips a leading "BR#" for editing, and attaches a
 * watcher that trims input past 14 UTF-8 bytes. The save button checks the byte length again,
 * hides the keyboard and writes the name through the BLE service's startWriteAuth. Its callback
 * shows a success or failure message, and dismissing that message sets result 1 and finishes.
 * onDestroy clears the service flags and the connect manager's progress listener and dismisses the
 * title dialog, so initView must have run before the screen is destroyed.
 */
package com.bluetooth.lock;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.base.customView.LoadingDialog;

import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;

import dialog.DialogUtil;
import listener.OnDismissListener;

import java.io.UnsupportedEncodingException;

import listener.OperationCallback;

public class SetReaderNameActivity extends ScreenLockBackActivity implements View.OnClickListener{
    /**
     * Address taken from the READERADDR extra; it selects the reader that startWriteAuth writes
     * to.
     */
    String readerAddress;
    EditText nameEdit;
    TextView readerNameView, readerAddressView;
    Button saveButton;
    private LoadingDialog loadingDialog;

    // Keeps the reader name within 14 UTF-8 bytes
    TextWatcher nameWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                int size = s.toString().getBytes("UTF-8").length;
                if(size>14)
                {
                    String ss = nameEdit.getText().toString();
                    nameEdit.setText(ss.subSequence(0,ss.length()-1));
                    // setText does not keep the caret at the end, so it is put back only by the
                    // call whose overflow is under 3 bytes. For six 3-byte characters (18 bytes)
                    // the outer call skips this, and the nested call at 15 bytes sets it.
                    if(size<(14+3))
                    {
                        nameEdit.setSelection(nameEdit.getText().length());
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Posts through saveButton so the tip appears on the UI thread; before initView has set
     * saveButton nothing is shown.
     */
    private void showErrorMessage(final String message){
    	if(saveButton!=null){
	    	saveButton.post(new Runnable() {
				@Override
				public void run() {
                    DialogUtil.showTip(SetReaderNameActivity.this,R.id.reader_name_layout, message);
				}
			});
    	}
    }
    /**
     * Posts the same way as showErrorMessage; whatever flag the dialog reports on dismissal, the
     * screen sets result 1 and closes, so success and failure both end it.
     */
    private void showMessageAndFinish(final String message){
    	if(saveButton!=null){
    		saveButton.post(new Runnable(){
				@Override
				public void run() {
                    DialogUtil.showMessage(SetReaderNameActivity.this, R.id.reader_name_layout, message, new OnDismissListener() {
                        @Override
                        public void onDismissed(int flag) {
							setResult(1);
							SetReaderNameActivity.this.finish();
                        }
                    });
				}
    		});
    	}
    }
	@Override
	public int getLayoutId() {
		return R.layout.activity_set_reader_name;
	}
	@Override
	public void initData() {
		super.initData();
	}
	@Override
	public void initView() {
        // The dialog serves as the title bar; its left button is routed to onClick.
        loadingDialog=LoadingDialog.create();
        loadingDialog.show(this,getString(R.string.set_reader_name));
        loadingDialog.leftButton.setOnClickListener(this);
		
		nameEdit=(EditText) findViewById(R.id.set_reader_name_edit);
		nameEdit.addTextChangedListener(nameWatcher);
		
		readerNameView=(TextView) findViewById(R.id.reader_name_title);
		readerAddressView=(TextView) findViewById(R.id.reader_address);
		
		saveButton=(Button) findViewById(R.id.set_reader_name_btn);
		saveButton.setOnClickListener(this);
		Intent intent=getIntent();
		String nameStr = intent.getStringExtra("READERNAME");
        // The READERNAME extra must be present: copying a null string throws here.
        String myString = new String(nameStr);
		// A name without the "BR#" prefix is not shown, so the edit field and the name title stay
		// empty; a name of exactly "BR#" yields an empty field.
		if(myString.startsWith("BR#"))
        {
            myString = myString.length() > 3 ? myString.substring(3):"";
			nameEdit.setText(myString);
			nameEdit.setSelection(nameEdit.getText().length());
			readerNameView.setText(myString);
		}
		readerAddress=intent.getStringExtra("READERADDR");
		readerAddressView.setText(readerAddress);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			setResult(RESULT_OK);
			finish();
			break;
		// The byte limit is checked again before sending; an over-long name only shows the limit
		// hint and the screen stays open.
		case R.id.set_reader_name_btn:
			String name=nameEdit.getText().toString();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// Any exception in this block, including an unsupported encoding or a failure while
			// starting the write, is printed and ends the screen with the failure message.
			try {
				int nameSize = name.getBytes("UTF-8").length;
				if(nameSize>14)
				{
					showErrorMessage(getResources().getString(R.string.reader_name_max_hint));
				}
				else
				{
					// The name is sent without the "BR#" prefix that was stripped on display, as a
					// 48-byte block (zero-padded), the size startWriteAuth copies.
					BluetoothAplication.getInstance().getBleService().startWriteAuth(readerAddress, java.util.Arrays.copyOf(name.getBytes("UTF-8"), 48), new OperationCallback() {
						// Both callback methods only go through showMessageAndFinish, which posts
						// to the UI thread, so they may be invoked from any thread.
						@Override
						public void onSuccess() {
							showMessageAndFinish(getResources().getString(R.string.set_success));
						
						}
						@Override
						public void onFailure(int err) {
							showMessageAndFinish(getResources().getString(R.string.set_fail));
						}
					});
				}
			} catch(Exception e) {
				e.printStackTrace();
				showMessageAndFinish(getResources().getString(R.string.set_fail));
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service may be absent; clearFlags runs only when it exists.
		if (BluetoothAplication.getInstance().getBleService() != null) {
			BluetoothAplication.getInstance().getBleService().clearFlags();
		}
		// Removes the connect manager's progress listener so it is no longer set once this screen
		// closes.
		BluetoothConnectManager.getInstance().setProgressListener(null);
		loadingDialog.dismiss();
	}
}
