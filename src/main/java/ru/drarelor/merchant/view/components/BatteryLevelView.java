/*
 * Shows a battery indicator made of a text line and a coloured bar whose length follows the stored
 * battery level. After inflation the view loads the battery_level layout into itself. Attaching to
 * a window writes the caption into infoText. Each measure pass can add the bar to viewBox, and
 * detaching empties viewBox so the next pass builds the bar again. Every step reads the level from
 * a new Settings object, and a negative level means the level is unknown.
 */
package ru.drarelor.merchant.view.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.Settings;

public class BatteryLevelView extends LinearLayout{

    /**
     * Bar colours keyed by level in steps of ten, from 10 to 100; any other key gets no colour
     * from this map.
     */
    private final static Map<Integer, String> colorsMap = new HashMap<>();

    static {
        colorsMap.put(100, "#009900"); //Зеленый
        colorsMap.put(90, "#00FF33"); //Зеленый
        colorsMap.put(80, "#66FF33"); //Зеленый
        colorsMap.put(70, "#99FF33"); //Зеленый
        colorsMap.put(60, "#CCFF00"); //Зеленый
        colorsMap.put(50, "#FFFF00"); //Желтый
        colorsMap.put(40, "#FFCC00"); //Желтый
        colorsMap.put(30, "#FF9933"); //Оранжевый
        colorsMap.put(20, "#FF6600"); //Красный
        colorsMap.put(10, "#CC3300"); //Красный
    }

    public BatteryLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate(){
        // Inflating through the Activity's inflater means the context must be an Activity, or the
        // cast throws.
        super.onFinishInflate();
        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.battery_level, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fills in the caption text each time the view is attached.
        createComps();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Empties viewBox so the next measure pass draws a fresh bar from the current level
        // instead of keeping the old one.
        removeComps();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Only a pass that finds viewBox empty adds the bar, so repeated layouts keep one bar.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        RelativeLayout layout = ((RelativeLayout)findViewById(R.id.viewBox));
        Settings settings = new Settings(getContext());
        int batteryLevel = settings.getBatteryLevel();
        if(batteryLevel>=0 && layout.getChildCount() == 0) {
            // Width is 90% of viewBox scaled by the level; with a measured width of 200 and level
            // 45, 200*0.9/100*45 gives 81.
            int w = (int)((layout.getMeasuredWidth()*0.9/100.0)*batteryLevel);
            int h = (int)(layout.getMeasuredHeight()*0.9);

            TextView bar = new TextView(getContext());
            bar.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
            bar.setHeight(h);
            bar.setWidth(w);


            GradientDrawable gd = new GradientDrawable();

            // Rounds up to the next multiple of ten to find a colour key: 45 becomes 50, 91
            // becomes 100, and 0 stays 0.
            int roundedLevel = (int)Math.ceil(batteryLevel/10.0) * 10;

            String color = colorsMap.get(roundedLevel);
            Logger.log("bl="+roundedLevel+"; color="+color);
            // A key with no entry, such as 0 or a level above 100, falls back to a white bar.
            if(color!=null) {
                gd.setColor(Color.parseColor(color));
            } else {
                gd.setColor(Color.WHITE);
            }
            try {
                // setBackground only exists from Jelly Bean on, so older systems use the
                // deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    bar.setBackgroundDrawable(gd);
                } else {
                    bar.setBackground(gd);
                }
            } catch (Exception e) {
                Logger.log(e);
            }
            layout.addView(bar);
            // Measured again so that the bar added above gets its size in this pass.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    private void createComps() {
        RelativeLayout layout = ((RelativeLayout)findViewById(R.id.viewBox));
        // If viewBox already holds a bar, the caption is left as it is.
        if (layout.getChildCount() > 0) {
            return;
        }
        Settings settings = new Settings(getContext());
        int batteryLevel = settings.getBatteryLevel();
        Date date = settings.getBatteryLevelUpdateDate();
        String msgInfo = getContext().getString(R.string.battery_level);
        // With level 45 the caption reads the battery_level string plus " (45%)", with a second
        // line for the update time when a date is stored.
        if(batteryLevel>=0) {
            msgInfo += " (" + batteryLevel + "%)";
            if (date != null) {
                msgInfo += "\n" + getContext().getString(R.string.in) + " " + SystemTools.formatTimestamp(date);
            }
        } else {
            // An unknown level replaces the whole caption with the undefined string.
            msgInfo = getContext().getString(R.string.undefined);
        }

        TextView infoText = ((TextView)findViewById(R.id.infoText));
        infoText.setText(msgInfo);
    }

    private void removeComps(){
        RelativeLayout layout = ((RelativeLayout)findViewById(R.id.viewBox));
        layout.removeAllViews();
    }
}
