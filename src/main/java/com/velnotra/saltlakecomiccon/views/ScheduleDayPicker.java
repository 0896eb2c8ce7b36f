/*
 * Shows a horizontal row of tappable day labels for a schedule and colours the chosen one; each
 * label is a month name followed by an ordinal day. Callers pass the days and the selected index
 * to setScheduleData, which rebuilds the labels. A tap stores the label's index, recolours every
 * label and reports the index to a listener that is held only weakly. The selected index is a
 * position in the day list and is also each label's child position, tag and view id, so these must
 * stay in step.
 */
package com.velnotra.saltlakecomiccon.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.kr4.kr4lib.utils.KR4Utils;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;

import java.lang.ref.WeakReference;
import java.util.List;

public class ScheduleDayPicker extends LinearLayout implements View.OnClickListener {
    /**
     * Receives the zero-based position of the tapped day in the list last given to
     * setScheduleData.
     */
    public interface ScheduleDayPickerListener
    {
        public void daySelected(int selected);
    }

    private List<ScheduleDay> scheduleDays;
    private int selectedDay;
    /**
     * Held weakly, so the picker does not keep the listener alive; once the listener is collected,
     * taps still update the highlight but notify nobody.
     */
    private WeakReference<ScheduleDayPickerListener> dayPickerListener;
    private LinearLayout dayContainer;
    private TextView monthTitle;
    /**
     * Kept because onClick receives no context and has to pass one to highlightSelectedDay.
     */
    private Context savedContext;

    public ScheduleDayPicker(Context context) {
        this(context, null);
        this.savedContext = context;
    }

    /**
     * Inflates the layout and runs setupSchedule at once; with no days set yet, that hides the day
     * row until setScheduleData supplies data.
     */
    public ScheduleDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
        this.savedContext = context;

    }

    private void setupView(final Context context) {
        View root = View.inflate(context, R.layout.view_schedule_day_picker, this);
        dayContainer = (LinearLayout) root.findViewById(R.id.dayContainer);
        monthTitle = (TextView)root.findViewById(R.id.monthTitle);
        setupSchedule(context);
    }

    private void setupSchedule(Context context) {
        // In the layout editor no data exists, so only a placeholder month title is shown.
        if(isInEditMode())
        {
            monthTitle.setText("Month");
        }
        else
        {
            // A null or empty list hides the day row and leaves the month title as it was.
            if(this.scheduleDays == null || this.scheduleDays.size() == 0)
            {
                dayContainer.setVisibility(View.GONE);
            }
            else
            {
                dayContainer.setVisibility(View.VISIBLE);
                // The title is taken from the first day only, even when later days fall in another
                // month.
                monthTitle.setText(getMonthTitle());
                // The container is cleared first, so each call with data shows one full set of
                // days.
                dayContainer.removeAllViews();
                for (int i = 0; i < this.scheduleDays.size(); i++) {
                    String day;
                    day = this.scheduleDays.get(i).getDayAsString();
                    // The day string is parsed as an integer to choose its ordinal suffix, so a
                    // non-numeric day throws NumberFormatException here.
                    day += KR4Utils.getOrdinalSuffix(Integer.parseInt(day));
                    String titleText = getMonthTitleByDay(i) + " " + day;
                    titleText = titleText.toUpperCase();
                    TextView textView = new TextView(context);
                    textView.setText(titleText);
                    // The id and the tag both carry the list index; onClick reads the tag back to
                    // learn which day was tapped.
                    textView.setId(i);
                    // A zero width with weight 1 gives every label an equal share of the row.
                    TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1);
                    textView.setLayoutParams(params);
                    textView.setGravity(Gravity.CENTER);
                    // This white is replaced by highlightSelectedDay once all labels are added.
                    textView.setTextColor(getResources().getColor(R.color.white));
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setTag(i);
                    textView.setTextSize(12);
                    textView.setOnClickListener(this);
                    // Gives 5 dp of vertical and 10 dp of horizontal padding, converted for the
                    // screen density.
                    int padding = paddingInPixels(context, 5);
                    textView.setPadding(padding * 2, padding, padding * 2, padding);
                    dayContainer.addView(textView);
                }

                highlightSelectedDay(context);
            }
        }
    }

    /**
     * Stores the days and the selected index, then rebuilds every label; use this rather than
     * setScheduleDays when the display must change.
     */
    public void setScheduleData(Context context, List<ScheduleDay> scheduleDays, int selectedDay) {
        this.scheduleDays = scheduleDays;
        this.selectedDay = selectedDay;
        setupSchedule(context);
    }

    private void highlightSelectedDay(Context context) {
        for(int i = 0; i < dayContainer.getChildCount(); i++)
        {
            View view = dayContainer.getChildAt(i);
            if(view instanceof TextView)
            {
                // The child position is compared with selectedDay, so an index outside the list
                // leaves every label in the off colour.
                if(i == selectedDay)
                {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.highlight_text_color));
                }
                else
                {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.highlight_off_text_color));
                }
            }
        }
    }

    private int paddingInPixels(Context context, int padding) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds dp to pixels: 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px, and at density 2 gives
        // 10.5, which truncates to 10 px.
        return (int) (padding * scale + 0.5f);
    }

    private String getMonthTitle() {

        String month = scheduleDays.get(0).getMonthAsString(true);
        return month;
    }

    private String getMonthTitleByDay(int day) {

        String month = scheduleDays.get(day).getMonthAsString(true);
        return month;
    }

    public List<ScheduleDay> getScheduleDays() {
        return scheduleDays;
    }

    /**
     * Only stores the list; no labels are rebuilt, so the row keeps showing the earlier days.
     */
    public void setScheduleDays(List<ScheduleDay> scheduleDays) {
        this.scheduleDays = scheduleDays;
    }

    public int getSelectedDay() {
        return selectedDay;
    }

    /**
     * Recolours the existing labels without rebuilding them.
     */
    public void setSelectedDay(Context context, int selectedDay) {
        this.selectedDay = selectedDay;
        highlightSelectedDay(context);
    }

    public void setDayPickerListener(ScheduleDayPickerListener dayPickerListener) {
        this.dayPickerListener = new WeakReference<>(dayPickerListener);
    }

    @Override
    public void onClick(View v) {
        // The tag holds the list index that setupSchedule set.
        selectedDay = (Integer)v.getTag();
        highlightSelectedDay(savedContext);
        if(dayPickerListener != null && dayPickerListener.get() != null)
        {
            dayPickerListener.get().daySelected(selectedDay);
        }
    }
}
