/*
 * Shows the time remaining until a target date as days, hours, minutes and seconds in four text
 * views inflated from a layout. Callers pass a date string to setDate, which parses it, splits the
 * difference from the current clock into units, writes them to the views and reports whether the
 * target has already passed.
 */
package com.lorrora.android.quzufang.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.cache.InputValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CountDownView extends LinearLayout {

    private TextView day;

    private TextView hour;

    private TextView minute;

    private TextView second;

    /**
     * setDate only parses input written in this pattern, for example "2020-01-02 08:30:00".
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);

    public CountDownView(Context context) {
        super(context);
        init(context);
    }

    public CountDownView(Context context,AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init (Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children to this view, so findViewById
        // below can locate the four fields.
        inflater.inflate(R.layout.layout_count_down , this);

        day = (TextView)findViewById(R.id.day);
        hour = (TextView)findViewById(R.id.hour);
        minute = (TextView)findViewById(R.id.minute);
        second = (TextView)findViewById(R.id.second);
    }

    /*
       目标时间已过(不在当前时间之后),返回true 否则返回false
     */
    public boolean setDate(String desDate){

        // If parsing fails, this stays 0, so between becomes negative and the method reports the
        // target as passed.
        long beginTime=0;
        int day_num = 0;
        int hour_num = 0;
        int minute_num = 0;
        int second_num = 0;
        boolean isTimeOut = false;


        // For input the validator rejects, every field shows zero and the method returns false.
        if(InputValidator.isValid(desDate)){
            try {
                Date endDate = sdf.parse(desDate);
                if (endDate!=null){
                    beginTime = endDate.getTime();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long between = (beginTime - System.currentTimeMillis());
            if (between > 0) {

                // Worked example: between = 90061000 ms gives 90061 s, so day 1, hour 25 - 24 = 1,
                // minute 1501 - 1440 - 60 = 1, second 90061 % 60 = 1.
                day_num = (int) (between / 1000 / 24 / 60 / 60);
                hour_num = (int) (between / 1000 / 60 / 60 - day_num * 24);
                minute_num = (int) (between / 1000 / 60 - day_num * 24 * 60 - hour_num * 60);
                second_num = (int) (between / 1000 % 60);

            } else {
                isTimeOut = true;
            }
        }

        // Days are shown unpadded with a suffix, while the other three units are zero-padded to
        // two digits.
        day.setText(day_num+"天");
        hour.setText(String.format("%02d",hour_num));
        minute.setText(String.format("%02d",minute_num));
        second.setText(String.format("%02d",second_num));

        return isTimeOut;

    }

}
