/*
 * Popup that picks a date, and a time when the pattern has one, on WheelView wheels and reports it
 * as text. initDate must run before the popup is shown: it builds the SimpleDateFormat that the
 * confirm click later formats with, fills every wheel and hides the hour and minute wheels for
 * date-only patterns. Changes on the year or month wheel rebuild the day wheel through onChanged,
 * so that the day count always matches the month.
 */
package com.valtarix.moa.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valtarix.moa.R;
import com.valtarix.moa.widget.wheelview.OnWheelChangedListener;
import com.valtarix.moa.widget.wheelview.WheelView;
import com.valtarix.moa.widget.wheelview.adapters.NumberWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择弹窗：year, month and day wheels, plus hour and minute wheels when the format has a
 * time. Confirm hands the chosen date, in the given format, to the InputListener.
 */
public class DatePickerPopWindow extends PopupWindow implements OnWheelChangedListener, View.OnClickListener {
    /**
     * The year wheel's index is the year minus START_YEAR. For example, 2024 sits at index 124.
     */
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    public interface InputListener {
        void onResult(String value);
    }

    /** Index of the chosen day, kept by WheelPositionListener. */
    int selectedPosition;

    private final Context context;
    private final InputListener listener;
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private final WheelView hourWheel;
    private final WheelView minuteWheel;
    private SimpleDateFormat dateFormat;

    public DatePickerPopWindow(Context context, InputListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_date_and_time, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        yearWheel = (WheelView) view.findViewById(R.id.year);
        monthWheel = (WheelView) view.findViewById(R.id.month);
        dayWheel = (WheelView) view.findViewById(R.id.day);
        hourWheel = (WheelView) view.findViewById(R.id.hour);
        minuteWheel = (WheelView) view.findViewById(R.id.minute);
        yearWheel.addChangingListener(this);
        monthWheel.addChangingListener(this);
        dayWheel.addChangingListener(new WheelPositionListener(this));
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        view.findViewById(R.id.tv_cancle).setOnClickListener(this);
    }

    /**
     * @param format      the date pattern, "yyyy-MM-dd" when empty
     * @param defaultDate the date first shown, in that pattern; today when empty or unreadable
     */
    public void initDate(String format, String defaultDate) {
        // The default Locale only affects text fields such as month names. Numeric patterns come
        // out the same in any locale.
        dateFormat = new SimpleDateFormat(TextUtils.isEmpty(format) ? "yyyy-MM-dd" : format, Locale.getDefault());
        Calendar date = Calendar.getInstance();
        try {
            if (!TextUtils.isEmpty(defaultDate)) {
                // A text that does not match the pattern makes parse throw, and the catch falls
                // back to the current time.
                date.setTime(dateFormat.parse(defaultDate));
            }
        } catch (Exception e) {
            date = Calendar.getInstance();
        }
        setupWheel(yearWheel, START_YEAR, END_YEAR, "%d", "年", date.get(Calendar.YEAR) - START_YEAR);
        // Calendar months run from 0, so the month value is already the wheel index. March is 2,
        // which the wheel shows as "03".
        setupWheel(monthWheel, 1, 12, "%02d", "月", date.get(Calendar.MONTH));
        // The day is kept as a 0-based index here because updateDays may shorten it for the chosen
        // month.
        selectedPosition = date.get(Calendar.DAY_OF_MONTH) - 1;
        updateDays();
        // Only capital H and small m count. For example, "yyyy-MM-dd HH:mm" shows the time wheels,
        // while "yyyy-MM-dd" hides them, because the capital M means month.
        boolean withTime = dateFormat.toPattern().contains("H") || dateFormat.toPattern().contains("m");
        setupWheel(hourWheel, 0, 23, "%02d", "时", date.get(Calendar.HOUR_OF_DAY));
        setupWheel(minuteWheel, 0, 59, "%02d", "分", date.get(Calendar.MINUTE));
        hourWheel.setVisibility(withTime ? View.VISIBLE : View.GONE);
        minuteWheel.setVisibility(withTime ? View.VISIBLE : View.GONE);
    }

    private void setupWheel(WheelView wheel, int min, int max, String format, String label, int current) {
        NumberWheelAdapter adapter = new NumberWheelAdapter(context, min, max, format);
        adapter.setLabel(label);
        wheel.setViewAdapter(adapter);
        // Every wheel wraps round except the year wheel, which is the only one starting at
        // START_YEAR.
        wheel.setCyclic(min != START_YEAR);
        wheel.setVisibleItems(5);
        wheel.setCurrentItem(current);
    }

    /**
     * The day wheel follows the chosen month's length.
     */
    private void updateDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        // clear() drops the time fields, so getActualMaximum depends only on the year and month
        // chosen.
        month.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The kept day is clamped to the month's length. For example, day index 30 (the 31st) in a
        // 28-day February becomes index 27, the 28th.
        int day = Math.min(selectedPosition, days - 1);
        setupWheel(dayWheel, 1, days, "%02d", "日", day);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // This is registered only on the year and month wheels, whose changes can alter the number
        // of days.
        updateDays();
    }

    @Override
    public void onClick(View v) {
        // Confirm without an earlier initDate reports nothing, and any click dismisses the popup.
        if (v.getId() == R.id.tv_confirm && dateFormat != null) {
            Calendar date = Calendar.getInstance();
            date.clear();
            // The hidden hour and minute wheels still hold the time of the initial date. A
            // date-only pattern leaves them out of the text anyway.
            date.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1,
                    hourWheel.getCurrentItem(), minuteWheel.getCurrentItem());
            listener.onResult(dateFormat.format(date.getTime()));
        }
        dismiss();
    }
}
