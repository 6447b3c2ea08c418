package cc.mibevan.lizmarket.ui.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.DatePicker;

/**
 * 年月选择对话框<br/>
 * A DatePickerDialog in spinner form with the day column hidden, so only year and month are
 * picked. The listener still gets a day; callers ignore it.
 */
public class LMDatePickerDialog extends DatePickerDialog {

    /**
     * @param themeResId 0 picks the light Holo theme, whose date picker shows spinners
     */
    public LMDatePickerDialog(@NonNull Context context, int themeResId, OnDateSetListener listener,
                              int year, int monthOfYear, int dayOfMonth) {
        super(context, themeResId == 0 ? AlertDialog.THEME_HOLO_LIGHT : themeResId, listener,
                year, monthOfYear, dayOfMonth);
        DatePicker datePicker = getDatePicker();
        datePicker.setCalendarViewShown(false);
        datePicker.setSpinnersShown(true);
        hideDaySpinner(datePicker);
    }

    /**
     * The spinner layout of the platform names its day column "day". If it is not found (another
     * picker mode), every column stays visible.
     */
    private void hideDaySpinner(DatePicker datePicker) {
        int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
        if (dayId == 0) {
            return;
        }
        View daySpinner = datePicker.findViewById(dayId);
        if (daySpinner != null) {
            daySpinner.setVisibility(View.GONE);
        }
    }
}
