/*
 * Connects the views of a firmware-settings layout to fields of GetFirmwareInfoActivity and routes
 * their events to three of its handlers: text edits go to onTextChanged, debounced clicks to
 * onClickView and check changes to onCheckedChangedButton. The constructor looks up every view by
 * its numeric id and casts it to the field's type. For each view that gets a listener, it also
 * keeps the raw View in a private field. unbind later uses those fields to detach every listener
 * and clears all activity fields. It may run only once per binding, since the target reference
 * doubles as the bound flag.
 */
package com.bluetooth.lock;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.base.customView.ShSwitchView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GetFirmwareInfoActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind tests and clears it to detect a second call.
     */
    private GetFirmwareInfoActivity target;
    /**
     * Kept together with its watcher so unbind can remove that exact watcher instance from the
     * same view.
     */
    private View viewReaderName;
    private TextWatcher readerNameTextWatcher;
    /**
     * This and the following view fields exist only so unbind can detach the listeners set on
     * them; the activity holds its own typed references.
     */
    private View viewRssiMinus;
    private View viewRssiAdd;
    private View viewCommit;
    private View viewCommitSet;
    private View viewModifyPhoneEuc;
    private View viewModifyReset;
    private View viewShowToGo;
    private View viewShakeToGo;
    private View viewHandFree;
    private View viewMenuButton;
    private View viewDemoToken;
    private View viewOriginalToken;
    private View viewReaderNormal;
    private View viewReaderIn;
    private View viewReaderOut;
    private View viewPinInCard;
    private View viewCardPin;
    private View viewCardOnly;
    private View viewCarPark;
    /**
     * These five views have a click handler but no activity field, so these private references are
     * the only handles unbind has on them.
     */
    private View firstActionView;
    private View secondActionView;
    private View thirdActionView;
    private View fourthActionView;
    private View fifthActionView;

    /**
     * Every lookup is required. ButterKnife's Utils throws IllegalStateException, quoting the
     * description string, if an id is absent from source, and castView throws if the view has the
     * wrong type. The layout must therefore contain every id used here.
     */
    public GetFirmwareInfoActivity_ViewBinding(final GetFirmwareInfoActivity target, View source) {
        this.target = target;
        View view;
        // Looked up as a plain View first because the same object serves both as the activity's
        // EditText field and as the TextView the watcher is attached to.
        view = Utils.findRequiredView(source, 2131296758, "field 'etReaderName' and method 'onTextChanged'");
        target.etReaderName = Utils.castView(view, 2131296758, "field 'etReaderName'", EditText.class);
        this.viewReaderName = view;
        // Only onTextChanged forwards, and it passes just the new text, dropping start, before and
        // count. It also fires when the text is set from code.
        this.readerNameTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onTextChanged(s);
            }
        };
        ((TextView) view).addTextChangedListener(this.readerNameTextWatcher);

        // Views with no handler use findRequiredViewAsType, which looks up and casts in one step.
        // No View field is kept for them, since there is nothing to detach later.
        target.tvCustomCode = Utils.findRequiredViewAsType(source, 2131296762, "field 'tvCustomCode'", TextView.class);
        target.etEndUserCode = Utils.findRequiredViewAsType(source, 2131296770, "field 'etEndUserCode'", EditText.class);
        target.tvRssiLimitValue = Utils.findRequiredViewAsType(source, 2131296791, "field 'tvRssiLimitValue'", TextView.class);
        target.tvQrcodeValidTime = Utils.findRequiredViewAsType(source, 2131297016, "field 'tvQrcodeValidTime'", TextView.class);
        target.mLytReaderTime = Utils.findRequiredViewAsType(source, 2131296631, "field 'mLytReaderTime'", LinearLayout.class);
        target.mLytQrcodeValidTime = Utils.findRequiredViewAsType(source, 2131296664, "field 'mLytQrcodeValidTime'", LinearLayout.class);
        target.mLytDataQRTime = Utils.findRequiredViewAsType(source, 2131296614, "field 'mLytDataQRTime'", LinearLayout.class);
        target.mLinerSurplusTime = Utils.findRequiredViewAsType(source, 2131296638, "field 'mLinerSurplusTime'", LinearLayout.class);
        target.tvSurplusTime = Utils.findRequiredViewAsType(source, 2131296908, "field 'tvSurplusTime'", TextView.class);
        target.tvReaderTime = Utils.findRequiredViewAsType(source, 2131296792, "field 'tvReaderTime'", TextView.class);
        target.tvDateTime = Utils.findRequiredViewAsType(source, 2131296447, "field 'tvDateTime'", TextView.class);
        target.tvFirmVer = Utils.findRequiredViewAsType(source, 2131296772, "field 'tvFirmVer'", TextView.class);
        // Each clickable button follows the same three steps: a typed field on the activity, the
        // raw View kept here, then a debounced click listener.
        view = Utils.findRequiredView(source, 2131296390, "field 'btnRssiMinus' and method 'onClickView'");
        target.btnRssiMinus = Utils.castView(view, 2131296390, "field 'btnRssiMinus'", Button.class);
        this.viewRssiMinus = view;
        // DebouncingOnClickListener drops further clicks, on any view using that class, until the
        // main thread runs the re-enable step it posts after the first one. The clicked view is
        // passed on so onClickView can tell the buttons apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        // Shares onClickView with the other buttons; the handler distinguishes this one only by
        // the view it receives.
        view = Utils.findRequiredView(source, 2131296389, "field 'btnRssiAdd' and method 'onClickView'");
        target.btnRssiAdd = Utils.castView(view, 2131296389, "field 'btnRssiAdd'", Button.class);
        this.viewRssiAdd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        // btnCommit and btnCommitSet both go to onClickView, so which action runs is decided there
        // from the view.
        view = Utils.findRequiredView(source, 2131296376, "field 'btnCommit' and method 'onClickView'");
        target.btnCommit = Utils.castView(view, 2131296376, "field 'btnCommit'", Button.class);
        this.viewCommit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        view = Utils.findRequiredView(source, 2131296377, "field 'btnCommitSet' and method 'onClickView'");
        target.btnCommitSet = Utils.castView(view, 2131296377, "field 'btnCommitSet'", Button.class);
        this.viewCommitSet = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        // Check changes are not debounced. Every change, whether from the user or from setChecked
        // in code with a different value, reaches onCheckedChangedButton with the new state.
        view = Utils.findRequiredView(source, 2131296765, "field 'ckb_modify_phoneeuc' and method 'onCheckedChangedButton'");
        target.ckb_modify_phoneeuc = Utils.castView(view, 2131296765, "field 'ckb_modify_phoneeuc'", CheckBox.class);
        this.viewModifyPhoneEuc = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both true and false are forwarded, so the handler must read isChecked rather
                // than treat each call as a selection.
                target.onCheckedChangedButton(buttonView, isChecked);
            }
        });
        // Same wiring as the box above, into the same handler.
        view = Utils.findRequiredView(source, 2131296766, "field 'ckb_modify_reset' and method 'onCheckedChangedButton'");
        target.ckb_modify_reset = Utils.castView(view, 2131296766, "field 'ckb_modify_reset'", CheckBox.class);
        this.viewModifyReset = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangedButton(buttonView, isChecked);
            }
        });
        // The four reader-mode boxes from here on share one handler; the buttonView argument is
        // what tells them apart.
        view = Utils.findRequiredView(source, 2131296798, "field 'cbReaderMode_showToGo' and method 'onCheckedChangedButton'");
        target.cbReaderMode_showToGo = Utils.castView(view, 2131296798, "field 'cbReaderMode_showToGo'", CheckBox.class);
        this.viewShowToGo = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangedButton(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, 2131296797, "field 'cbReaderMode_shakeToGo' and method 'onCheckedChangedButton'");
        target.cbReaderMode_shakeToGo = Utils.castView(view, 2131296797, "field 'cbReaderMode_shakeToGo'", CheckBox.class);
        this.viewShakeToGo = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangedButton(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, 2131296794, "field 'cbReaderMode_handFree' and method 'onCheckedChangedButton'");
        target.cbReaderMode_handFree = Utils.castView(view, 2131296794, "field 'cbReaderMode_handFree'", CheckBox.class);
        this.viewHandFree = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangedButton(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, 2131296795, "field 'cbReaderMode_menubutton' and method 'onCheckedChangedButton'");
        target.cbReaderMode_menubutton = Utils.castView(view, 2131296795, "field 'cbReaderMode_menubutton'", CheckBox.class);
        this.viewMenuButton = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangedButton(buttonView, isChecked);
            }
        });

        // Container for the two token buttons below; it is bound as a field only, with no
        // listener.
        target.mLlrDemoOriginalToken = Utils.findRequiredViewAsType(source, 2131296615, "field 'mLlrDemoOriginalToken'", LinearLayout.class);
        // Cast to RadioButton, a CompoundButton, so the check-change listener applies. Each radio
        // button below reports its own changes, so the handler gets one call for every button
        // whose state changes.
        view = Utils.findRequiredView(source, 2131296769, "field 'rg_reader_demo_token' and method 'onCheckedChangedButton'");
        target.rg_reader_demo_token = Utils.castView(view, 2131296769, "field 'rg_reader_demo_token'", RadioButton.class);
        this.viewDemoToken = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangedButton(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, 2131296784, "field 'rg_reader_original_token' and method 'onCheckedChangedButton'");
        target.rg_reader_original_token = Utils.castView(view, 2131296784, "field 'rg_reader_original_token'", RadioButton.class);
        this.viewOriginalToken = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangedButton(buttonView, isChecked);
            }
        });
        // The next three buttons feed the same handler as the boxes above.
        view = Utils.findRequiredView(source, 2131296783, "field 'rb_reader_normal' and method 'onCheckedChangedButton'");
        target.rb_reader_normal = Utils.castView(view, 2131296783, "field 'rb_reader_normal'", RadioButton.class);
        this.viewReaderNormal = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangedButton(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, 2131296774, "field 'rb_reader_in' and method 'onCheckedChangedButton'");
        target.rb_reader_in = Utils.castView(view, 2131296774, "field 'rb_reader_in'", RadioButton.class);
        this.viewReaderIn = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangedButton(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, 2131296785, "field 'rb_reader_out' and method 'onCheckedChangedButton'");
        target.rb_reader_out = Utils.castView(view, 2131296785, "field 'rb_reader_out'", RadioButton.class);
        this.viewReaderOut = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangedButton(buttonView, isChecked);
            }
        });
        // Container for the three pin buttons that follow; it is bound as a field only.
        target.liner_pin_type = Utils.findRequiredViewAsType(source, 2131296627, "field 'liner_pin_type'", LinearLayout.class);
        view = Utils.findRequiredView(source, 2131296730, "field 'rb_pinInCard' and method 'onCheckedChangedButton'");
        target.rb_pinInCard = Utils.castView(view, 2131296730, "field 'rb_pinInCard'", RadioButton.class);
        this.viewPinInCard = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangedButton(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, 2131296411, "field 'rb_cardPin' and method 'onCheckedChangedButton'");
        target.rb_cardPin = Utils.castView(view, 2131296411, "field 'rb_cardPin'", RadioButton.class);
        this.viewCardPin = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangedButton(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, 2131296410, "field 'rb_cardOnly' and method 'onCheckedChangedButton'");
        target.rb_cardOnly = Utils.castView(view, 2131296410, "field 'rb_cardOnly'", RadioButton.class);
        this.viewCardOnly = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangedButton(buttonView, isChecked);
            }
        });
        // Status text, bound as a field only, with no listener.
        target.txtInOutStatue = Utils.findRequiredViewAsType(source, 2131296776, "field 'txtInOutStatue'", TextView.class);
        view = Utils.findRequiredView(source, 2131296761, "field 'cbReaderCarPark' and method 'onCheckedChangedButton'");
        target.cbReaderCarPark = Utils.castView(view, 2131296761, "field 'cbReaderCarPark'", CheckBox.class);
        this.viewCarPark = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangedButton(buttonView, isChecked);
            }
        });
        // The two seek bars, the container and the switch get no listeners here, so any change
        // listeners for them have to be set by the activity itself.
        target.sbReaderRssi = Utils.findRequiredViewAsType(source, 2131296824, "field 'sbReaderRssi'", SeekBar.class);
        target.sbQrcodeValidTime = Utils.findRequiredViewAsType(source, 2131296861, "field 'sbQrcodeValidTime'", SeekBar.class);
        target.llyt_qrcodeble_verify = Utils.findRequiredViewAsType(source, 2131296653, "field 'llyt_qrcodeble_verify'", LinearLayout.class);
        // ShSwitchView is cast like any other view, and castView fails if the layout holds a
        // different type at this id.
        target.switch_qrcodeble_verify = Utils.findRequiredViewAsType(source, 2131296916, "field 'switch_qrcodeble_verify'", ShSwitchView.class);
        // The description names only the method, so the activity holds no field for this view and
        // the constructor keeps the sole reference.
        view = Utils.findRequiredView(source, 2131296647, "method 'onClickView'");
        this.firstActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        // Second click-only view, with the same handler and lifetime as the first.
        view = Utils.findRequiredView(source, 2131296384, "method 'onClickView'");
        this.secondActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        // Third click-only view, wired the same way.
        view = Utils.findRequiredView(source, 2131296383, "method 'onClickView'");
        this.thirdActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        view = Utils.findRequiredView(source, 2131296618, "method 'onClickView'");
        this.fourthActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        view = Utils.findRequiredView(source, 2131296619, "method 'onClickView'");
        this.fifthActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
    }

    /**
     * Releases the binding in three stages. It clears target first so any later call throws, then
     * nulls every activity field, then detaches each listener and drops the kept views.
     */
    @Override
    public void unbind() {
        GetFirmwareInfoActivity target = this.target;
        // Null means unbind already ran. The else branch throws rather than silently doing nothing
        // on a second call.
        if (target != null) {
            this.target = null;
            // Every typed field the constructor set is cleared here. The five click-only views
            // have no activity field and are reached only through the private references below.
            target.etReaderName = null;
            target.tvCustomCode = null;
            target.etEndUserCode = null;
            target.tvRssiLimitValue = null;
            target.tvQrcodeValidTime = null;
            target.mLytReaderTime = null;
            target.mLytQrcodeValidTime = null;
            target.mLytDataQRTime = null;
            target.mLinerSurplusTime = null;
            target.tvSurplusTime = null;
            target.tvReaderTime = null;
            target.tvDateTime = null;
            target.tvFirmVer = null;
            target.btnRssiMinus = null;
            target.btnRssiAdd = null;
            target.btnCommit = null;
            target.btnCommitSet = null;
            target.ckb_modify_phoneeuc = null;
            target.ckb_modify_reset = null;
            target.cbReaderMode_showToGo = null;
            target.cbReaderMode_shakeToGo = null;
            target.cbReaderMode_handFree = null;
            target.cbReaderMode_menubutton = null;
            target.mLlrDemoOriginalToken = null;
            target.rg_reader_demo_token = null;
            target.rg_reader_original_token = null;
            target.rb_reader_normal = null;
            target.rb_reader_in = null;
            target.rb_reader_out = null;
            target.liner_pin_type = null;
            target.rb_pinInCard = null;
            target.rb_cardPin = null;
            target.rb_cardOnly = null;
            target.txtInOutStatue = null;
            target.cbReaderCarPark = null;
            target.sbReaderRssi = null;
            target.sbQrcodeValidTime = null;
            target.llyt_qrcodeble_verify = null;
            target.switch_qrcodeble_verify = null;
            ((TextView) this.viewReaderName).removeTextChangedListener(this.readerNameTextWatcher);
            // The removal above used the same watcher instance stored at construction. A new
            // TextWatcher would not match, and the old one would stay attached.
            this.readerNameTextWatcher = null;
            this.viewReaderName = null;
            // Clearing the listener drops the anonymous class, which refers to the target
            // activity, so the view no longer keeps the activity reachable.
            this.viewRssiMinus.setOnClickListener(null);
            this.viewRssiMinus = null;
            this.viewRssiAdd.setOnClickListener(null);
            this.viewRssiAdd = null;
            this.viewCommit.setOnClickListener(null);
            this.viewCommit = null;
            this.viewCommitSet.setOnClickListener(null);
            this.viewCommitSet = null;
            ((CompoundButton) this.viewModifyPhoneEuc).setOnCheckedChangeListener(null);
            // Check-change listeners are detached with setOnCheckedChangeListener(null), through
            // the same CompoundButton cast used when they were set.
            this.viewModifyPhoneEuc = null;
            ((CompoundButton) this.viewModifyReset).setOnCheckedChangeListener(null);
            this.viewModifyReset = null;
            ((CompoundButton) this.viewShowToGo).setOnCheckedChangeListener(null);
            this.viewShowToGo = null;
            ((CompoundButton) this.viewShakeToGo).setOnCheckedChangeListener(null);
            this.viewShakeToGo = null;
            ((CompoundButton) this.viewHandFree).setOnCheckedChangeListener(null);
            this.viewHandFree = null;
            ((CompoundButton) this.viewMenuButton).setOnCheckedChangeListener(null);
            this.viewMenuButton = null;
            ((CompoundButton) this.viewDemoToken).setOnCheckedChangeListener(null);
            this.viewDemoToken = null;
            ((CompoundButton) this.viewOriginalToken).setOnCheckedChangeListener(null);
            this.viewOriginalToken = null;
            ((CompoundButton) this.viewReaderNormal).setOnCheckedChangeListener(null);
            this.viewReaderNormal = null;
            ((CompoundButton) this.viewReaderIn).setOnCheckedChangeListener(null);
            this.viewReaderIn = null;
            ((CompoundButton) this.viewReaderOut).setOnCheckedChangeListener(null);
            this.viewReaderOut = null;
            ((CompoundButton) this.viewPinInCard).setOnCheckedChangeListener(null);
            this.viewPinInCard = null;
            ((CompoundButton) this.viewCardPin).setOnCheckedChangeListener(null);
            this.viewCardPin = null;
            ((CompoundButton) this.viewCardOnly).setOnCheckedChangeListener(null);
            this.viewCardOnly = null;
            ((CompoundButton) this.viewCarPark).setOnCheckedChangeListener(null);
            this.viewCarPark = null;
            // The five click-only views are detached last, in the order they were bound.
            this.firstActionView.setOnClickListener(null);
            this.firstActionView = null;
            this.secondActionView.setOnClickListener(null);
            this.secondActionView = null;
            this.thirdActionView.setOnClickListener(null);
            this.thirdActionView = null;
            this.fourthActionView.setOnClickListener(null);
            this.fourthActionView = null;
            this.fifthActionView.setOnClickListener(null);
            this.fifthActionView = null;
        } else {
            // Thrown on a second unbind, because the first one already set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
    }
}
