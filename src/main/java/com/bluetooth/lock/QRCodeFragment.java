/*
 * Shows a QR code derived from the network time, or from a default code, and keeps it current with
 * a one-second RxJava interval that starts in onStart and is disposed in onStop. On each tick,
 * onTimerTick updates the phone-time and network-time labels. It then chooses what to render from
 * three checks: whether refresh is enabled, whether the network is available, and whether a
 * network code exists. It also stores the text to advertise in currentCode. Rendering goes from
 * showQrCode to setQrBitmap on the UI thread, then to createQrBitmap, which reads the host
 * activity's auth token and yields no bitmap for a deactivated or expired token. currentCode is
 * re-advertised over BLE periodically in work mode 2, and tapping the image re-renders and
 * re-advertises it at once.
 */
package com.bluetooth.lock;

import app.local.Base64Codec;
import app.local.DeviceTimeUtil;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import util.ActivityUtil;
import util.QrCodeUtil;
import app.local.TaskExecutor;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import common.NetworkUtil;

import app.bluetooth.advertise.BleManager;
import app.bluetooth.advertise.GattAdvertiseDataUtil;

import config.AppSettings;

@SuppressLint("ValidFragment")
public class QRCodeFragment extends Fragment {

    /**
     * Set together with rootView in onCreateView and released in onDestroyView; unbinding sets the
     * bound view fields to null.
     */
    private Unbinder unbinder;
    /**
     * Cached inflated layout, returned again by onCreateView as long as this instance is alive.
     */
    private View rootView;
    @BindView(R.id.img_show_QRcode)
    ImageView imgShowQrCode;
    /**
     * Cast in onCreate, so a host of any other type throws ClassCastException there. Read for
     * bleService and authTokenInfo.
     */
    private TabFramgmentActivity hostActivity;
    /**
     * Text handed to BleManager.advertiseText: either the Base64 form of the network time or this
     * twelve-zero placeholder. It is rewritten on ticks and taps.
     */
    private String currentCode = "000000000000";
    /**
     * Replaced by a new subscription in each onStart and disposed in onStop.
     */
    Disposable timerDisposable;
    @BindView(R.id.tv_date_network)
    TextView tvDateNetwork;
    @BindView(R.id.tv_date_phone)
    TextView tvDatePhone;

    @BindView(R.id.tv_token_deactivate_prompt)
    TextView tv_token_deactivate_prompt;

    /**
     * Re-read from the host in onResume and on every createQrBitmap call, so it reflects the
     * host's latest token.
     */
    private AuthTokenInfo authInfo;


   /**
    * tick is the tick count from the interval started in onStart. Any exception is caught and
    * printed, so one failing tick leaves the subscription running.
    */
   private void onTimerTick(Long tick) {
        try {
            // The bound views become null after unbind, so each view write on a tick is guarded.
            if (tvDatePhone != null)
            tvDatePhone.setText(String.format(getString(R.string.text_phone_time), DeviceTimeUtil.currentDateTime()));
            // There are three cases: refresh on with network, refresh off, and refresh on without
            // network. Only the first can render a code based on the network time.
            if (AppSettings.isRefreshEnabled() && NetworkUtil.isNetworkAvailable(requireActivity())) {
                // Example: with a sync interval of 10, ticks 0, 10, 20 and so on render, and every
                // multiple of 60 renders too. Tick 0 arrives at 100 ms, so a code is shown almost
                // at once.
                if (tick % 60 == 0 || tick % ActivityUtil.getSyncInterval() == 0) {
                    if (!AppSettings.hasNetworkCode()) {
                        // TaskExecutor supplies the key given to showQrCodeFor and runs it off
                        // this thread. The bitmap still reaches the UI thread through showQrCode.
                        TaskExecutor.getInstance().execute(this::showQrCodeFor);
                    } else {
                        showQrCode(DeviceTimeUtil.formatCode(AppSettings.getNetworkTime()));
                    }
                }
                if (AppSettings.hasNetworkCode()) {
                    // The advertised text is Base64 of the network time, while the QR image uses
                    // formatCode of the same value.
                    currentCode = Base64Codec.encode(AppSettings.getNetworkTime());
                    if (tvDateNetwork != null)
                    tvDateNetwork.setText(getString(R.string.text_network_time) + AppSettings.getNetworkTime());
                } else {
                    currentCode = "000000000000";
                    if (tvDateNetwork != null)
                    tvDateNetwork.setText(getString(R.string.text_network_time) + getString(R.string.busy_network));
                }
            } else if (!AppSettings.isRefreshEnabled()) {
                currentCode = "000000000000";
                if (tvDateNetwork != null)
                tvDateNetwork.setText(getString(R.string.text_network_time) + getString(R.string.please_open_time_sync));
                // With refresh off, the default code is rendered only on multiples of the sync
                // interval, not every 60 ticks.
                if (tick % ActivityUtil.getSyncInterval() == 0) {
                    String code = DeviceTimeUtil.defaultCode();
                    showQrCode(code);
                }
            } else {
                currentCode = "000000000000";
                if (tvDateNetwork != null)
                tvDateNetwork.setText(getString(R.string.text_network_time) + getString(R.string.busy_network));
                if (tick % ActivityUtil.getSyncInterval() == 0) {
                    String code = DeviceTimeUtil.defaultCode();
                    showQrCode(code);
                }
            }

            // Re-advertise the current code every five ticks while the service is in work mode 2
            if (tick % 5 == 1) {


                if (hostActivity!= null && hostActivity.bleService!= null){

                    if (hostActivity.bleService.getWorkMode() == 2){
                        // Advertising is stopped first so the new currentCode replaces the
                        // previous advertisement.
                        BleManager.getInstance().stopAdvertising();
                        BleManager.getInstance().advertiseText(currentCode);
                    }

                }
            }




        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Formats the key with DeviceTimeUtil.formatCode and hands it to showQrCode, so it can be
     * called from any thread.
     */
    private void showQrCodeFor(String key) {
        showQrCode(DeviceTimeUtil.formatCode(key));
    }


    @Override
    public void onStart() {
        super.onStart();
        try {
            // Clears the timer-running flag before the new interval is subscribed.
            AppSettings.setTimerRunning(false);
            // The first tick comes after 100 ms and the rest every 1000 ms. Ticks are observed on
            // the main thread so onTimerTick can set view text directly. A new subscription is made
            // on every start.
            timerDisposable = Observable.interval(100L, 1000L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onTimerTick);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {

            // Ending the subscription stops label updates and BLE re-advertising while the
            // fragment is stopped.
            if (timerDisposable != null && !timerDisposable.isDisposed()) {
                timerDisposable.dispose();
            }
            if (imgShowQrCode != null) {

                // Clearing the image means a stale code is not shown when the fragment becomes
                // visible again.
                imgShowQrCode.setImageBitmap(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = (TabFramgmentActivity) getActivity();
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached. The catch
     * then skips that render.
     */
    public void showQrCode(String randomCode) {
        try {
            requireActivity().runOnUiThread(() -> {
                setQrBitmap(randomCode);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        try {
            // The prompt shows for a deactivated token, or for a token where matches(DeviceLastUpdateTime,
            // allowOfflineDays) holds; otherwise it is hidden. createQrBitmap repeats this same check.
            authInfo = hostActivity.authTokenInfo;
            if (authInfo != null &&  authInfo.getTokenDeactivate()) {
                tv_token_deactivate_prompt.setText(R.string.token_deactivate_prompt);
                tv_token_deactivate_prompt.setVisibility(View.VISIBLE);
            } else if (authInfo != null && DeviceTimeUtil.isExpired(authInfo.getDeviceLastUpdateTime(), authInfo.getAllowOfflineDays())) {
                tv_token_deactivate_prompt.setText(R.string.token_upgrade_prompt);
                tv_token_deactivate_prompt.setVisibility(View.VISIBLE);
            } else {
                tv_token_deactivate_prompt.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null bitmap from createQrBitmap clears the image rather than keeping the previous code.
     */
    private void setQrBitmap(String randomCode) {
        try {
            Bitmap bitmap = createQrBitmap(randomCode);
            imgShowQrCode.setImageBitmap(bitmap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    
    /**
     * Returns null for an empty code, missing auth info, a deactivated token, or when matches(...)
     * holds. A null result clears the image. This method must run on the UI thread because it sets
     * the prompt view. acquiredCode must be text that Base64Codec.decode accepts.
     */
    private Bitmap createQrBitmap(String acquiredCode) {
        try {
            // A null or empty code returns null without touching the prompt.
            if (!TextUtils.isEmpty(acquiredCode)) {
                authInfo = hostActivity.authTokenInfo;
                if (authInfo != null &&  authInfo.getTokenDeactivate()) {
                    tv_token_deactivate_prompt.setText(R.string.token_deactivate_prompt);
                    tv_token_deactivate_prompt.setVisibility(View.VISIBLE);
                } else if (authInfo != null && DeviceTimeUtil.isExpired(authInfo.getDeviceLastUpdateTime(), authInfo.getAllowOfflineDays())) {
                    tv_token_deactivate_prompt.setText(R.string.token_upgrade_prompt);
                    tv_token_deactivate_prompt.setVisibility(View.VISIBLE);
                } else {
                    tv_token_deactivate_prompt.setVisibility(View.INVISIBLE);
                }
                // The prompt is set before this check, so it shows the token state even when no
                // bitmap is produced.
                if (authInfo == null || authInfo.getTokenDeactivate() || DeviceTimeUtil.isExpired(authInfo.getDeviceLastUpdateTime(), authInfo.getAllowOfflineDays())) {
                    return null;
                }


                // The decoded code bytes are wrapped by buildQrCode. ISO-8859-1 then maps each
                // byte 0–255 to exactly one character, so the QR text carries the bytes unchanged.
                byte[] buffer = GattAdvertiseDataUtil.buildQrCode(Base64Codec.decode(acquiredCode));

                String stringQr =   new String(buffer, StandardCharsets.ISO_8859_1);
        
                // The bitmap is 300 × 300 pixels.
                return QrCodeUtil.createBitmap(stringQr, 300, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    @OnClick({R.id.img_show_QRcode})
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.img_show_QRcode) {
            try {
                String code;
                // Chooses between the network-time code and the default code in the same way as a
                // tick, but renders immediately whatever the tick count. Refresh off and no
                // network share the default path.
                if (AppSettings.isRefreshEnabled() && NetworkUtil.isNetworkAvailable(requireActivity())) {
                    if (AppSettings.hasNetworkCode()) {
                        currentCode = Base64Codec.encode(AppSettings.getNetworkTime());
                        code = DeviceTimeUtil.formatCode(AppSettings.getNetworkTime());
                    } else {
                        currentCode = "000000000000";
                        code = DeviceTimeUtil.defaultCode();
                    }
                } else {
                    currentCode = "000000000000";
                    code = DeviceTimeUtil.defaultCode();
                }
                showQrCode(code);
                // Unlike the tick, a tap advertises whatever the service's work mode is.
                BleManager.getInstance().stopAdvertising();
                BleManager.getInstance().advertiseText(currentCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation and binding happen only when this instance has no view yet (also after a
        // restore). Otherwise the rootView already held by this instance is returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_qrcode, container, false);
            unbinder = ButterKnife.bind(this, rootView);
        }
        return rootView;

    }

    @Override
    public void onDestroyView() {
        try {
            if (unbinder != null) {
                // Unbinding sets the view fields to null; the catch absorbs any failure so
                // super.onDestroyView still runs.
                unbinder.unbind();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }
}
