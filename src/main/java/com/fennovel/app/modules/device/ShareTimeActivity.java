/*
 * Shows the share_valid_times texts as a list built in code; a tap returns RESULT_OK with the
 * tapped index and closes. The caller gets an index, not the text, so the array's order is part of
 * the answer.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennovel.app.R;

/** The validity of a shared position; answers with its position in share_valid_times as "dialogPosition". */
public class ShareTimeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.share_valid_times)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Leaving with back and no tap gives the default result, RESULT_CANCELED, with no
                // extra.
                setResult(RESULT_OK, new Intent().putExtra("dialogPosition", position));
                finish();
            }
        });
        setContentView(list);
    }
}
