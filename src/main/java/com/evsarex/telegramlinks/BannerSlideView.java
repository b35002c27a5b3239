/*
 * Compound banner view that inflates banner_slide_layout into itself in a horizontal row. It then
 * offers setters for the text, icon, colours, backgrounds, top margins and text sizes. Only the
 * title, description and icon views are cached, and only outside edit mode, so setTitle,
 * setContent and setIcon need a running app. The other setters look up their view by id on every
 * call. onClick finishes the hosting screen, which requires the context to be an Activity.
 */
package com.evsarex.telegramlinks;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BannerSlideView extends LinearLayout implements View.OnClickListener {

    private ImageView icon;
    private TextView txtTitle, txtDescription;
    private Context context;

    public BannerSlideView(Context context) {
        this(context, null);
    }

    public BannerSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The BannerSlideOptions value at index 0 is read and then discarded; recycle is needed to
        // hand the TypedArray back to the system.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.BannerSlideOptions, 0, 0);

        styledAttributes.getString(0);

        styledAttributes.recycle();

        this.setOrientation(HORIZONTAL);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true as attachToRoot makes the inflated layout a child of this view, so
        // findViewById below can find its widgets.
        inflater.inflate(R.layout.banner_slide_layout, this, true);

        // In the layout editor's preview these fields stay null.
        if(!isInEditMode()) {
            txtTitle = (TextView) findViewById(R.id.txtTitle);
            txtDescription = (TextView) findViewById(R.id.txtDescription);
            icon = (ImageView) findViewById(R.id.icon);
        }
    }

    /**
     * When this view is used as a click listener, a click closes the screen; the cast throws
     * ClassCastException if the view was created with a non-Activity context.
     */
    @Override
    public void onClick(View v) {
        ((Activity)context).finish();
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }
    public void setContent(String title, String content) {
        txtTitle.setText(title);
        txtDescription.setText(content);
    }
    public void setIcon(int res) {
        icon.setImageResource(res);
    }
    public void setBgColor(int bgColor) {
        findViewById(R.id.container).setBackgroundColor(bgColor);
    }
    public void setBgResource(int bgResource) {
        findViewById(R.id.container).setBackgroundResource(bgResource);
    }
    public void setTitleColor(int titleColor) {
        ((TextView) findViewById(R.id.txtTitle)).setTextColor(titleColor);
    }
    public void setDescColor(int descColor) {
        ((TextView) findViewById(R.id.txtDescription)).setTextColor(descColor);
    }
    public void setOverlayColor(int overlayColor) {
        findViewById(R.id.overlay).setBackgroundColor(overlayColor);
    }
    /**
     * The argument is passed through dpToPx, so it is treated as dp despite its name. The cast
     * requires the description's parent to be a LinearLayout, and the left, right and bottom
     * margins are reset to 0.
     */
    public void setDescMargin(int topMarginPX) {
        TextView txt = ((TextView) findViewById(R.id.txtDescription));
        LinearLayout.LayoutParams lp = (LayoutParams) txt.getLayoutParams();
        lp.setMargins(0, MyApplication.dpToPx(topMarginPX),0,0);
        txt.setLayoutParams(lp);
    }
    public void setTitleMargin(int topMarginPX) {
        TextView txt = ((TextView) findViewById(R.id.txtTitle));
        LinearLayout.LayoutParams lp = (LayoutParams) txt.getLayoutParams();
        lp.setMargins(0, MyApplication.dpToPx(topMarginPX),0,0);
        txt.setLayoutParams(lp);
    }
    /**
     * Sizes are taken in sp, so they scale with the user's font setting.
     */
    public void setTitleTextSize(int size) {
        ((TextView) findViewById(R.id.txtTitle)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
    public void setDescTextSize(int size) {
        ((TextView) findViewById(R.id.txtDescription)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
