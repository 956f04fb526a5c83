/*
 * Lets the user set a start time and an end time of day with two cyclic wheels, hours 0–23 and
 * minutes 0–59, and returns both as "HH:mm" strings. A radio group picks which of the two times
 * the wheels edit: switching it reloads the wheels from the stored string, and each finished
 * scroll writes the wheels' values back into that string and its label. The values passed to init
 * are stored only when initView builds the view, so start_time, end_time and the listener stay
 * unset until then. Confirming passes both strings to the listener and dismisses; cancelling only
 * dismisses.
 */
package com.fennovel.app.modules.rai;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.dialog.BaseDialogFragment;
import com.fennovel.app.utils.dialog.DialogLayoutCallback;
import com.fennovel.app.views.wheelview.adapters.AbstractWheelTextAdapter;
import com.fennovel.app.views.wheelview.views.OnWheelScrollListener;
import com.fennovel.app.views.wheelview.views.WheelView;

import java.util.ArrayList;
import java.util.List;

public class CustomizeTimeDialog extends BaseDialogFragment implements OnWheelScrollListener, View.OnClickListener {
    private WheelView mWheelHour, mWheelMin;
    private SwitchLocationAdapter hourAdapter, minAdapter;
    private TextView mTvStartTime, mTvEndTime;
    private RadioGroup rg;
    /**
     * Current "HH:mm" values; the text before and after the first colon must parse with
     * Integer.parseInt, or initView and updateWheelView fail.
     */
    private String start_time, end_time;
    private OnCustomizeTimeListener onCustomizeTimeListener;

    public CustomizeTimeDialog init(BaseActivity activity, String start_time, String end_time, OnCustomizeTimeListener onCustomizeTimeListener) {
        super.init(activity, new DialogLayoutCallback() {
            @Override
            public int bindTheme() {
                return R.style.SwitchLocationDialogStyle;
            }

            @Override
            public int bindLayout() {
                return R.layout.dialog_customize_time;
            }

            @Override
            public void initView(final BaseDialogFragment dialogFragment, View view) {
                mWheelHour = (WheelView) view.findViewById(R.id.wheel_start);
                mWheelMin = (WheelView) view.findViewById(R.id.wheel_end);
                mTvStartTime = (TextView) view.findViewById(R.id.start_time_tv);
                mTvEndTime = (TextView) view.findViewById(R.id.end_time_tv);
                view.findViewById(R.id.views_left_cancel_text).setOnClickListener(CustomizeTimeDialog.this);
                view.findViewById(R.id.id_right_ok_text).setOnClickListener(CustomizeTimeDialog.this);

                CustomizeTimeDialog.this.start_time = start_time;
                CustomizeTimeDialog.this.end_time = end_time;
                CustomizeTimeDialog.this.onCustomizeTimeListener = onCustomizeTimeListener;

                // The wheels open on start_time. For example, "08:05" gives hour 8 and minute 5
                // with highlight names "8" and "5". "00:30" gives hour 0, so the split text "00"
                // becomes the highlight, matching the first item of getBeans.
                String[] start_time_split = start_time.split(":");
                int currentHour = Integer.parseInt(start_time_split[0]);
                int currentMinute = Integer.parseInt(start_time_split[1]);
                mTvStartTime.setText(start_time);
                mTvEndTime.setText(end_time);
                hourAdapter = new SwitchLocationAdapter(activity, getBeans(true), currentHour == 0 ? start_time_split[0] : String.valueOf(currentHour));
                minAdapter = new SwitchLocationAdapter(activity, getBeans(false), currentMinute == 0 ? start_time_split[1] : String.valueOf(currentMinute));

                // One visible item per wheel; cyclic, so scrolling past the last item wraps to the
                // first.
                mWheelHour.setVisibleItems(1);
                mWheelHour.setShadowItems(1f);
                mWheelHour.setCyclic(true);
                mWheelHour.setViewAdapter(hourAdapter);
                // getBeans puts the text for value i at index i, so the parsed hour is used
                // directly as the wheel position.
                mWheelHour.setCurrentItem(currentHour);
                mWheelHour.addScrollingListener(CustomizeTimeDialog.this);
                mWheelMin.setVisibleItems(1);
                mWheelMin.setShadowItems(1f);
                mWheelMin.setCyclic(true);
                mWheelMin.setViewAdapter(minAdapter);
                mWheelMin.setCurrentItem(currentMinute);
                mWheelMin.addScrollingListener(CustomizeTimeDialog.this);

                rg = (RadioGroup) view.findViewById(R.id.radio_group);
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        updateWheelView(checkedId == R.id.start_time_rb);
                    }
                });
            }

            @Override
            public void onDismiss(BaseDialogFragment dialogFragment) {
            }

            @Override
            public void onCancel(BaseDialogFragment dialogFragment) {
            }

            @Override
            public void setWindowStyle(Window window) {
                window.setWindowAnimations(R.style.views_date_select_dialog);
                window.setGravity(Gravity.BOTTOM);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }

        });
        return this;
    }

    /**
     * Loads the chosen stored time into both wheels and sets each adapter's highlight with the
     * same zero rule as initView; end_time must be in the same "HH:mm" form, or parsing fails.
     */
    private void updateWheelView(boolean start) {
        String time =start? start_time:end_time;
        String[] time_split = time.split(":");
        int currentHour = Integer.parseInt(time_split[0]);
        int currentMinute = Integer.parseInt(time_split[1]);
        hourAdapter.setSelName(currentHour == 0 ? time_split[0] : String.valueOf(currentHour));
        minAdapter.setSelName(currentMinute == 0 ? time_split[1] : String.valueOf(currentMinute));
        mWheelHour.setCurrentItem(currentHour);
        mWheelMin.setCurrentItem(currentMinute);
    }

    /**
     * Only index 0 is padded. Hours are "00", "1" … "23" and minutes "00", "1" … "59";
     * onScrollingFinished pads single digits when it builds a time.
     */
    private ArrayList<String> getBeans(boolean hour) {
        ArrayList<String> strings = new ArrayList<>();
        int len = hour ? 24 : 60;
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                strings.add("00");
            } else {
                strings.add(String.valueOf(i));
            }

        }
        return strings;
    }

    /**
     * Colors each TextView among the adapter's views dark when its text equals the current item's
     * text, and grey otherwise; views that are not TextViews are skipped.
     */
    private void notifyAdapter(WheelView wheelView, SwitchLocationAdapter switchLocationAdapter) {
        ArrayList<View> testViews = switchLocationAdapter.getTestViews();
        String currentName = switchLocationAdapter.getItemText(wheelView.getCurrentItem()).toString();
        for (int i = 0; i < testViews.size(); i++) {
            View view = testViews.get(i);
            if (view instanceof TextView) {
                TextView itemAddressTv = (TextView) view;
                if (itemAddressTv.getText().toString().equals(currentName)) {
                    itemAddressTv.setTextColor(ContextCompat.getColor(mActivity, R.color.color_3B3A3A));
                } else {
                    itemAddressTv.setTextColor(ContextCompat.getColor(mActivity, R.color.color_929292));
                }
            }
        }
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // An empty selName makes drawTextView return before coloring, so the opening highlight
        // stops applying and notifyAdapter recolors by the current item.
        if (wheel.getViewAdapter() instanceof SwitchLocationAdapter) {
            SwitchLocationAdapter switchLocationAdapter = (SwitchLocationAdapter) wheel.getViewAdapter();
            switchLocationAdapter.setSelName("");
            notifyAdapter(wheel, switchLocationAdapter);
        }
        // Both wheels are read, whichever one scrolled. Single-digit texts get a leading zero:
        // hour index 9 and minute index 0 give "9" and "00", which are stored as "09:00".
        String hour = hourAdapter.getItemText(mWheelHour.getCurrentItem()).toString();
        String min = minAdapter.getItemText(mWheelMin.getCurrentItem()).toString();
        if (hour.length() == 1) {
            hour = "0" + hour;
        }
        if (min.length() == 1) {
            min = "0" + min;
        }
        // Any id other than the start button, including -1 when nothing is checked, updates
        // end_time.
        if (rg.getCheckedRadioButtonId() == R.id.start_time_rb) {
            start_time = hour + ":" + min;
            mTvStartTime.setText(start_time);
        } else {
            end_time = hour + ":" + min;
            mTvEndTime.setText(end_time);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.views_left_cancel_text:
                dismiss();
                break;
            case R.id.id_right_ok_text:
                onCustomizeTimeListener.onCustomizeTime(start_time, end_time);
                dismiss();
                break;
        }
    }

    /**
     * Wheel adapter over a copy of the label list; it colors the item matching selName dark and
     * the others grey.
     */
    private static class SwitchLocationAdapter extends AbstractWheelTextAdapter {
        private ArrayList<String> list;
        private String selName = "";

        protected SwitchLocationAdapter(Context context, List<String> list, String cur) {
            super(context, R.layout.item_switch_location, 16);
            if (list != null) {
                this.list = new ArrayList<>(list);
            }
            selName = cur;
            setItemTextResource(R.id.views_tempValue);
        }

        public void setSelName(String name) {
            this.selName = name;
        }

        public ArrayList<String> getList() {
            return list;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected void drawTextView(TextView temp_value, CharSequence text) {
            // While selName is empty, the item's color is left as it is, so the coloring from
            // notifyAdapter stays.
            if (TextUtils.isEmpty(selName)) {
                return;
            }
            // contentEquals compares characters, so the String selName matches the item text
            // whatever CharSequence type it is.
            if (selName.contentEquals(text)) {
                temp_value.setTextColor(ContextCompat.getColor(context, R.color.color_3B3A3A));
            } else {
                temp_value.setTextColor(ContextCompat.getColor(context, R.color.color_929292));
            }
        }

        @Override
        protected CharSequence getItemText(int index) {
            return list.get(index);
        }
    }

    public interface OnCustomizeTimeListener {
        void onCustomizeTime(String start_time,String end_time);
    }
}
