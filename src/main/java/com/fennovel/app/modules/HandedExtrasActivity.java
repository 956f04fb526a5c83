/*
 * Base for screens that show only a title and their intent's extras as text. The subclass passes a
 * text-table key to the constructor, and initNavigationBar uses it as the bar's title. onCreate
 * fills the one text view with describe's output.
 */
package com.fennovel.app.modules;

import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.MapAppBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/** A screen in its plainest form: its title and, line by line, the extras it was handed. */
public abstract class HandedExtrasActivity extends BaseActivity {
    private final String titleKey;

    protected HandedExtrasActivity(String titleKey) {
        this.titleKey = titleKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because BaseActivity.onCreate sets the back listener on
        // mNavigation, and only setContentView finds that bar.
        setContentView(R.layout.activity_handed_extras);
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.extras_text)).setText(describe(getIntent().getExtras()));
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString(titleKey));
    }

    /** One line per extra, by key: "key: value"; devices by name, positions as "lat, lng". */
    static String describe(Bundle extras) {
        if (extras == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        // Keys are sorted, so the lines keep a fixed order; for example, "type" and "device" give
        // the "device" line first.
        for (String key : new TreeSet<>(extras.keySet())) {
            text.append(key).append(": ").append(describe(extras.get(key))).append('\n');
        }
        // trim drops the last newline; a bundle with no keys gives "".
        return text.toString().trim();
    }

    private static String describe(Object value) {
        if (value instanceof LatLng) {
            LatLng latLng = (LatLng) value;
            return String.format(Locale.US, "%.6f, %.6f", latLng.latitude, latLng.longitude);
        }
        if (value instanceof MapAppBean) {
            return ((MapAppBean) value).name;
        }
        if (value instanceof Device) {
            Device device = (Device) value;
            return device.deviceName == null ? device.imei : device.deviceName;
        }
        // Lists are described item by item, so two devices show as "[Car A, Car B]".
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(describe(item));
            }
            return items.toString();
        }
        // Any other Parcelable shows only its class's simple name; any remaining value goes
        // through String.valueOf, so null shows as "null".
        return value instanceof Parcelable ? value.getClass().getSimpleName() : String.valueOf(value);
    }
}
