/*
 * Gives screens access to the parts of a title bar whose child views come from the layout the bar
 * is inflated in. onFinishInflate looks up each part by id once the children exist. All other
 * methods act on those references, so they must not run before inflation finishes, and a part
 * whose id is absent from the layout stays null. Setters change visibility or text, and getters
 * hand the views out for further setup.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;

/** The title bar above each screen: a back button and left bars, a title, and right buttons. */
public class NavigationBar extends RelativeLayout {
    private LinearLayout mLeftBars;
    private ImageView mBackButton;
    private TextView mBackText;
    private TextView mTitle;
    private TextView mBelowTitle;
    private TextView mRightButton;
    private ImageView mRightIv;
    private ImageView mMenuBtn;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lookups happen here, not in the constructor, because the XML children are attached only
        // once inflation finishes.
        mLeftBars = findViewById(R.id.nav_left_bars);
        mBackButton = findViewById(R.id.nav_back);
        mBackText = findViewById(R.id.nav_back_text);
        mTitle = findViewById(R.id.nav_title);
        mBelowTitle = findViewById(R.id.nav_below_title);
        mRightButton = findViewById(R.id.nav_right_button);
        mRightIv = findViewById(R.id.nav_right_iv);
        mMenuBtn = findViewById(R.id.nav_menu);
    }

    public void setNavTitle(String title) {
        mTitle.setText(title);
    }

    public TextView getNavTitleView() {
        return mTitle;
    }

    /** Shows the second line under the title. */
    public void showCenterLayout() {
        mBelowTitle.setVisibility(VISIBLE);
    }

    public void setBelowTitle(String text) {
        mBelowTitle.setText(text);
    }

    /** Shows or hides the word beside the back arrow. */
    public void setShowBackButton(boolean show) {
        // Affects only the word; the arrow keeps its visibility.
        mBackText.setVisibility(show ? VISIBLE : GONE);
    }

    /** Hides the back arrow and its word. */
    public void setHiddenSysLeftButton() {
        mBackButton.setVisibility(GONE);
        mBackText.setVisibility(GONE);
    }

    public void setOnBackClickListener(OnClickListener listener) {
        // The arrow and its word share the listener, so a tap on either one goes back.
        mBackButton.setOnClickListener(listener);
        mBackText.setOnClickListener(listener);
    }

    public LinearLayout getmLeftBars() {
        return mLeftBars;
    }

    /**
     * Views go into the left container after any that are already there.
     */
    public void addLeftBar(View view, LinearLayout.LayoutParams params) {
        mLeftBars.addView(view, params);
    }

    public void setShowRightButton(boolean show) {
        mRightButton.setVisibility(show ? VISIBLE : GONE);
    }

    public TextView getRightButton() {
        return mRightButton;
    }

    public void setShowRightImage(boolean show) {
        mRightIv.setVisibility(show ? VISIBLE : GONE);
    }

    public ImageView getRightIv() {
        return mRightIv;
    }

    public ImageView getMenuBtn() {
        return mMenuBtn;
    }
}
