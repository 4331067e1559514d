/*
 * Lists the stored punch card records in a vertical RecyclerView, loaded once from AuthTokenDb
 * when the screen starts.
 */
package com.bluetooth.lock;

import adapter.PunchRecordAdapter;
import app.local.AuthTokenDb;
import db.PunchCardRecord;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.BaseActivity;
import com.base.customView.LoadingDialog;

import java.util.List;

/**
 * 打卡记录列表
 */
public class PunchCardRecordActivity extends BaseActivity implements View.OnClickListener {
    private LoadingDialog loadingDialog;
    RecyclerView recyclerView;

    private PunchRecordAdapter adapter = null;

    private List<PunchCardRecord> records = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_punch_card_list;
    }

    @Override
    public void initData() {
        // Needs recyclerView from initView, so initView must run before initData. The list is read
        // once and is not refreshed while the screen stays open.
        records = AuthTokenDb.listPunchRecords();
        adapter = new PunchRecordAdapter(records);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initView() {
        loadingDialog = LoadingDialog.create();
        loadingDialog.show(this, getString(R.string.punch_record_list));
        // The close view and the title bar share onClick, which finishes only for a view with id
        // title_view_back.
        loadingDialog.closeView.setOnClickListener(this);

        recyclerView = findViewById(R.id.recycler_view);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_view_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingDialog.dismiss();
    }
}
