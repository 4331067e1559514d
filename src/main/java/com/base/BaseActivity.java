package com.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.local.SharedPrefs;
import config.Constants;

/**
 * Base of the screens: onCreate applies the chosen language, sets getLayoutId()'s layout and then
 * runs initView(), initViews() and initData() in that order, so initData can use what the other
 * two set up.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLanguage();
        setContentView(getLayoutId());
        initView();
        initViews();
        initData();
    }

    public abstract int getLayoutId();

    public void initView() {
    }

    public void initViews() {
    }

    public void initData() {
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * 1 is full brightness; -1 (WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) gives the
     * window back the system brightness.
     */
    public void setScreenBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Applies the language stored under Constants.LANGUAGE_KEY ("zh", "zh_TW", "en") to this
     * screen's and the application's resources; nothing changes while none is stored.
     */
    public void applyLanguage() {
        String language = SharedPrefs.getString(Constants.LANGUAGE_KEY);
        if (language.isEmpty()) {
            return;
        }
        String[] parts = language.split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        for (Resources resources : new Resources[]{getApplicationContext().getResources(), getResources()}) {
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }
}
