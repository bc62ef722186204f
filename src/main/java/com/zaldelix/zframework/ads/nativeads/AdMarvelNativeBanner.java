package com.zaldelix.zframework.ads.nativeads;

import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import com.zaldelix.zframework.ZPreferences;
import com.zaldelix.zframework.ZView;

/**
 * The "admarvel" service of the engine; it keeps what a native banner is placed with.
 */
public class AdMarvelNativeBanner {
    protected ZView view;
    protected FragmentActivity activity;
    protected RelativeLayout layout;
    protected ZPreferences prefs;

    public AdMarvelNativeBanner(ZView view, FragmentActivity activity, RelativeLayout layout, ZPreferences prefs) {
        this.view = view;
        this.activity = activity;
        this.layout = layout;
        this.prefs = prefs;
    }
}
