/*
 * Checks the study statistics screen opened from the my page tile. The test waits until today's
 * study time is saved in preferences. It then reads every chart bar into a map keyed by x,
 * repeating until this month's bar has a value. It checks twelve monthly bars in hours, the last
 * bar's label as the current month, the month and today totals, and that the my seat button opens
 * MySeatActivity.
 */
package mmm.slpck.dankook.ui.mypage.study;

import android.content.Intent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.TreeMap;

import app.norlelor.pref.AppPrefs;
import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.R;
import norlelor.ui.myseat.MySeatActivity;

import static mmm.slpck.dankook.ui.loan.BookLoanActivityTest.fromHomeTile;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyStudyActivityTest extends AppTestBase {

    @Test
    public void homeTileShowsTheYearOfStudyTodayAndThisMonthAndOpensMySeat() {
        Intent next = fromHomeTile("32150001", R.id.ll_my_page);
        assertEquals(MyStudyActivity.class.getName(), next.getComponent().getClassName());
        // The screen is built only after today's study time is saved in preferences, so that value
        // is already there when the screen starts.
        waitFor(() -> !AppPrefs.getInstance(RuntimeEnvironment.getApplication()).getTodayStudyTime().isEmpty());
        MyStudyActivity a = Robolectric.buildActivity(MyStudyActivity.class, next).setup().get();
        BarChart chart = a.findViewById(R.id.chart);
        TreeMap<Float, Float> bars = new TreeMap<>();
        waitFor(() -> {
            // The map is cleared on each poll so that bars from an earlier, partly filled chart do
            // not remain.
            bars.clear();
            for (IBarDataSet set : chart.getData().getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry e = set.getEntryForIndex(i);
                    bars.put(e.getX(), e.getY());
                }
            }
            return bars.get(12f) > 0;
        });
        // bar 12 is this month (1230 minutes), bar 11 the one before (2400), bar 1 eleven months ago (300)
        assertEquals(12, bars.size());
        // Bar values are hours: 1230 / 60 = 20.5, 2400 / 60 = 40, and 300 / 60 = 5.
        assertEquals(20.5f, bars.get(12f), 0.001f);
        assertEquals(40f, bars.get(11f), 0.001f);
        assertEquals(5f, bars.get(1f), 0.001f);
        // The label of the last bar must be the current month's number, so the axis ends at this
        // month.
        assertEquals(String.valueOf(LocalDate.now().getMonthValue()), chart.getXAxis().getValueFormatter().getFormattedValue(12, null));
        // The same 1230 minutes appear as text: 20 hours and 30 minutes.
        assertEquals("20시간 30분", ((TextView) a.findViewById(R.id.tv_month_time)).getText().toString());
        assertEquals("1시간 35분", ((TextView) a.findViewById(R.id.tv_today_time)).getText().toString());

        a.findViewById(R.id.btn_my_seat).performClick();
        assertEquals(MySeatActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
