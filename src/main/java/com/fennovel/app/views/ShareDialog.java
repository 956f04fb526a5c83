/*
 * Builds a full-width share dialog at the bottom of the screen. Its grid shows one cell per entry
 * in items, each a map read by SimpleAdapter through the keys ItemImage and ItemText. The
 * constructor adds six entries in a fixed order, so grid positions 0 to 5 mean copy, WeChat,
 * Moments, QQ, QZone and Weibo for an item click listener. Later addItem calls append after them.
 * The cancel button dismisses the dialog unless its listener is replaced.
 */
package com.fennovel.app.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The share sheet: copy the link, or WeChat, Moments, QQ, QZone and Weibo; items are maps with "ItemText". */
public class ShareDialog extends Dialog {
    private final List<HashMap<String, Object>> items = new ArrayList<>();
    private final SimpleAdapter adapter;
    private final GridView grid;

    public ShareDialog(Context context) {
        super(context);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LanguageUtil language = LanguageUtil.getInstance();
        // These calls run while adapter is still null, so addItem skips notifyDataSetChanged; the
        // adapter created below reads the filled list.
        addItem(language.getString("copy"), R.drawable.share_copy);
        addItem(language.getString("wechat"), R.drawable.share_wechat);
        addItem(language.getString("friend"), R.drawable.share_moments);
        addItem("QQ", R.drawable.share_qq);
        addItem(language.getString("qzone"), R.drawable.share_qzone);
        addItem(language.getString("weibo"), R.drawable.share_weibo);
        grid = findViewById(R.id.share_grid);
        adapter = new SimpleAdapter(context, items, R.layout.item_share,
                new String[]{"ItemImage", "ItemText"}, new int[]{R.id.share_item_image, R.id.share_item_text});
        grid.setAdapter(adapter);
        findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Adds an item after the others. */
    public void addItem(String text, int icon) {
        HashMap<String, Object> item = new HashMap<>();
        item.put("ItemImage", icon);
        item.put("ItemText", text);
        items.add(item);
        // Null only during the constructor; after that, each addition refreshes the grid.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setCancelButtonOnClickListener(View.OnClickListener listener) {
        // Replaces the default dismiss listener, so a custom listener must dismiss the dialog
        // itself if it should close.
        findViewById(R.id.share_cancel).setOnClickListener(listener);
    }

    public void setQRcodeGone(boolean gone) {
        findViewById(R.id.share_qrcode).setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        grid.setOnItemClickListener(listener);
    }
}
