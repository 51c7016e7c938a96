/*
 * Sets up process-wide state when the application starts: WebView debugging when the "web_debug"
 * preference is on, DeviceUtils initialisation, two AppConfig flags and a theme colour string. It
 * then activates the content manager in every UI mode except television. DeviceUtils.initialize
 * runs before getInstance is first called.
 */
package com.jalrador.ui;

import android.app.UiModeManager;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.webkit.WebView;

import com.jalrador.DLM.AppConfig;
import com.protectsoftware.player.R;

import app.BaseApplication;

import util.DeviceUtils;

public class FPApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("web_debug", false))
            WebView.setWebContentsDebuggingEnabled(true);

        DeviceUtils.initialize();
        AppConfig.instance().setBool("useOpenInExport", true);
        AppConfig.instance().setBool("useAnnotateAction", true);

        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.color.primary_material_dark, typedValue, true);
        // coerceToString gives a hex ARGB string, so dropping a leading "#ff" turns an opaque
        // colour such as "#ff212121" into "#212121", while a translucent colour keeps its alpha
        // digits.
        String color = typedValue.coerceToString().toString().replace("#ff","#");
        AppConfig.instance().set("theme_primary_color", color);

        DeviceUtils deviceUtils = DeviceUtils.getInstance(this);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        if (uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
            deviceUtils.contentManager.activate();
        }
    }
}
