/*
 * The constructor precomputes everything: the shown year and month, the count of leading blanks,
 * the month's length, and a per-day flag of whether the admin has day records, taken from one
 * GradeService query per day. The grid then has firstDay blank cells followed by the days, and
 * getView maps each position back to a day with getDay. Graded days get their own click listener.
 * All other cells are left unclickable, so their taps fall through to the grid.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.GradeStatisticalActivity;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.utils.SharePreUtils;

import java.util.Calendar;

/**
 * One month of the day-grading calendar (7 columns, Sunday first). The month shown is month_c
 * moved by jumpMonth in year_c + jumpYear; CalendarActivity already steps year_c when the
 * offset crosses a year. Days with records (type 1) are marked and open GradeStatisticalActivity
 * for that date; a tap on any other day reaches the grid's item click (a toast of the date).
 */
public class CalendarAdapter extends BaseAdapter {

    private static final int TYPE_DAY = 1;

    private Context context;
    private Resources res;
    private LayoutInflater inflater;
    private int year;
    private int month;
    /**
     * Today's day of month, only when the current month is shown; 0 otherwise.
     */
    private int today;
    /**
     * Empty cells before the 1st.
     */
    private int firstDay;
    private int daysOfMonth;
    private boolean[] graded;

    public CalendarAdapter(Context context, Resources res, int jumpMonth, int jumpYear,
                           int year_c, int month_c, int day_c) {
        this.context = context;
        this.res = res;
        inflater = LayoutInflater.from(context);
        // The month below adds 12 before the last modulo so negative offsets stay in range:
        // month_c 1 with jumpMonth -2 gives ((-2 % 12) + 12) % 12 + 1 = 11, and month_c 11 with
        // jumpMonth 3 gives 2.
        year = year_c + jumpYear;
        // 1..12 also for offsets going back past January.
        month = ((month_c + jumpMonth - 1) % 12 + 12) % 12 + 1;
        // Today is marked only when there is no month offset; 0 matches no day.
        today = jumpMonth == 0 ? day_c : 0;

        Calendar cal = Calendar.getInstance();
        // Clearing drops the current time fields, so only the 1st of the month is set; Calendar
        // months are 0-based, hence month - 1.
        cal.clear();
        cal.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so a month starting on a Wednesday (4)
        // gets 3 blanks.
        firstDay = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // The actual maximum follows leap years, e.g. 29 for February 2016.
        daysOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        GradeService service = new GradeService(context);
        String adminid = SharePreUtils.read(context, "adminid");
        // One extra slot lets the array be indexed by day of month; slot 0 stays unused.
        graded = new boolean[daysOfMonth + 1];
        for (int day = 1; day <= daysOfMonth; day++) {
            graded[day] = service.isGradedRecord(getDate(day), TYPE_DAY, adminid);
        }
    }

    /**
     * g_table date of a day, "yyyy-MM-dd".
     */
    private String getDate(int day) {
        // Year 2017, month 3, day 8 gives "2017-03-08", the form that isGradedRecord and
        // GradeStatisticalActivity receive.
        return String.format("%d-%02d-%02d", year, month, day);
    }

    private int getDay(int position) {
        // With 3 blanks, position 3 is day 1; blank positions give day 0 or less.
        return position - firstDay + 1;
    }

    /**
     * Date text of a tapped day, e.g. "2017年3月8日".
     */
    public String getDateByClickItem(int position) {
        return year + "年" + month + "月" + getDay(position) + "日";
    }

    @Override
    public int getCount() {
        // The grid ends at the last day, with no trailing blanks.
        return firstDay + daysOfMonth;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //月初前的空格不可点击
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position >= firstDay;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.cell_calendar, parent, false);
            holder.day = (TextView) convertView.findViewById(R.id.cell_day_tv);
            holder.state = (TextView) convertView.findViewById(R.id.cell_day_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final int day = getDay(position);
        // Every view state is set on each bind because cells are recycled.
        convertView.setBackgroundResource(0);
        // Cleared on every bind so a recycled cell keeps no listener from a graded day; an
        // unclickable cell passes its tap on to the grid's item click.
        convertView.setOnClickListener(null);
        convertView.setClickable(false);
        if (position < firstDay) {
            holder.day.setText("");
            holder.state.setVisibility(View.GONE);
            return convertView;
        }
        holder.day.setText(String.valueOf(day));
        // graded is indexed by day, which is safe here because blank positions have already
        // returned.
        holder.state.setVisibility(graded[day] ? View.VISIBLE : View.GONE);
        if (day == today) {
            convertView.setBackgroundResource(R.drawable.cell_chosen);
            holder.day.setTextColor(res.getColor(R.color.cell_text_chosen));
            holder.state.setTextColor(res.getColor(R.color.cell_text_chosen));
        } else {
            holder.day.setTextColor(res.getColor(graded[day] ? R.color.cell_graded : R.color.cell_text));
            holder.state.setTextColor(res.getColor(R.color.cell_graded));
        }
        // A cell with its own listener consumes the tap, so for graded days the grid's item click
        // does not fire.
        if (graded[day]) {
            //查看当天各寝室的打分情况
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GradeStatisticalActivity.class);
                    intent.putExtra("date", getDate(day));
                    intent.putExtra("type", TYPE_DAY);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        TextView day;
        TextView state;
    }
}
