package com.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the splash screen: onCreate sets getLayoutId()'s layout and then runs initPresenter(),
 * initListener() and initData() in that order.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {

    protected Object presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initPresenter();
        initListener();
        initData();
    }

    public abstract int getLayoutId();

    public void initPresenter() {
    }

    public void initListener() {
    }

    public void initData() {
    }

    public void setPresenter(Object presenter) {
        this.presenter = presenter;
    }

    public void startActivityByClass(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
