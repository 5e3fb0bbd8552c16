/*
 * Fragment form of the study-time screen: today's stored total, this month's total, and a
 * twelve-bar chart of monthly hours split into a last-year set and a this-year set. onCreate
 * registers with the shared LibrarySeatApi and onDestroy unregisters. onCreateView configures the
 * chart with twelve empty bars and fills both time labels. Data is requested each time the
 * fragment becomes visible, and the study response flows through showStudyData into drawChart,
 * which rebuilds the chart from scratch.
 */
package norlelor.ui.mypage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.GroupResponse;
import app.norlelor.network.ResponseParser;
import app.norlelor.pref.AppPrefs;
import norlelor.ui.common.BaseFragment;
import norlelor.ui.myseat.MySeatActivity;
import mmm.slpck.dankook.util.AppUtils;
import mmm.slpck.dankook.util.Logger;

public class MyPageStudyFragment extends BaseFragment implements View.OnClickListener, ApiCallback {

	/**
	 * Takes no arguments, so the fragment carries no bundle state.
	 */
	public static Fragment newInstance() {
		return new MyPageStudyFragment();
	}

	private BarChart barChart;
	private TextView todayTimeView;
	private TextView monthTimeView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_my_study, container, false);

		barChart = (BarChart) mainView.findViewById(R.id.chart);
		// setupChart needs only barChart and ends with the empty placeholder chart, so it can run
		// before the text views are found.
		setupChart();
		todayTimeView = (TextView) mainView.findViewById(R.id.tv_today_time);
		monthTimeView = (TextView) mainView.findViewById(R.id.tv_month_time);

		showTodayTime();
		// Null gives the initial month line until a response for the current month replaces it.
		showMonthTime(null);

		mainView.findViewById(R.id.btn_my_seat).setOnClickListener(this);

		return mainView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener added here is paired with the removeListener call in onDestroy(), because
		// LibrarySeatApi is a shared instance.
		LibrarySeatApi.getInstance().addListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		LibrarySeatApi.getInstance().removeListener(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Callbacks can arrive when getActivity() is null or finishing; nothing is loaded or drawn then.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		Logger.log("setUserVisibleHint() isVisibleToUser : " + isVisibleToUser);

		// Loading is driven by visibility rather than onResume, so the data is fetched again each
		// time the fragment is shown; becoming hidden does nothing.
		if(isVisibleToUser) {
			loadData();
		}
	}

	private void loadData() {
		// Hidden again in onResponse or onError, for the study path only.
		showLoading();

		LibrarySeatApi.getInstance().getMyPageStudy();
	}

	@Override
	public void onError(String path, VolleyError error) {

		// Results that arrive once the fragment has no live activity are dropped, because
		// getContext() and the views would no longer be usable.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		// Only the study endpoint is handled; other paths reported by the shared API are ignored.
		if ("/myPageStudy.php".equals(path)) {
			showMessageRes(R.string.error_connect_network);
			hideLoading();
		}
	}

	@Override
	public void onResponse(String path, String json) {

		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		if ("/myPageStudy.php".equals(path)) {
			GroupResponse response = ResponseParser.parseResponse(path, json, GroupResponse.class);
			// "0" marks success; any other result code, null included, shows the network error and
			// keeps the current chart.
			if ("0".equals(response.getResultCode())) {
				showStudyData(response);
			} else {
				showMessageRes(R.string.error_connect_network);
			}

			// Runs for success and failure alike, so the indicator never stays up after a study
			// response.
			hideLoading();
		}
	}

	// hours and minutes as a decimal number of hours, e.g. 1:30 -> 1.50
	private float parseDuration(String[] array) {
		// Integer division turns minutes into hundredths, e.g. 3 h 20 min gives 20*100/60 = 33 and
		// so 3.33. Locale.US keeps '.' for Float.parseFloat.
		if (array != null && array.length == 3) {
			int hour = AppUtils.parseInt(array[0]);
			int min = AppUtils.parseInt(array[1]);

			return Float.parseFloat(String.format(Locale.US, "%d.%02d", hour, min*100/60));
		}


		// A null array, or one without exactly three parts, becomes a zero bar.
		return 0;
	}

	/**
	 * Each item becomes one bar, in the order received, at x positions counting up from 1.
	 */
	private void showStudyData(GroupResponse response) {
		if (response != null) {
			List<GroupResponse.GroupItem> dataList = response.getItems();

			if (dataList != null && !dataList.isEmpty()) {
				int curYear = Calendar.getInstance().get(Calendar.YEAR);
				int curMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
				int index = 1;
				int startMonth = 0;

				ArrayList<BarEntry> previousYearValues = new ArrayList<BarEntry>();
				ArrayList<BarEntry> currentYearValues = new ArrayList<BarEntry>();

				for (GroupResponse.GroupItem data : dataList) {

					String[] array = AppUtils.splitDuration(data.getNote());

					int year = AppUtils.parseInt(data.getCode());
					// code is the item's year and label its month; the last item's month survives
					// the loop and drives the axis labels.
					startMonth = AppUtils.parseInt(data.getLabel());

					// Earlier years go to the last-year set, the rest to the current set, with one
					// shared index across both.
					if (curYear > year) {
						// last year
						previousYearValues.add(new BarEntry(index, parseDuration(array)));
					} else {
						currentYearValues.add(new BarEntry(index, parseDuration(array)));
					}


					// Only the current year and month replace the month total shown from
					// onCreateView.
					if (curYear == year && curMonth == startMonth) {
						showMonthTime(data.getNote());
					}

					index++;
				}


				// pad with empty bars up to twelve months
				int total = previousYearValues.size() + currentYearValues.size();

				// E.g. 10 items add two zero bars at x 11 and 12 to the current-year set.
				for (int i=0; i<12-total; i++) {
					currentYearValues.add(new BarEntry(index, 0));
					index++;
				}


				drawChart(previousYearValues, currentYearValues, curYear, startMonth);

			} else {
				// No items resets to the placeholder; a null response leaves the chart untouched.
				showEmptyChart();
			}
		}
	}


	/**
	 * Clears and rebuilds the whole chart; previousYearValues may be null or empty, and then that
	 * set and its legend entry are left out.
	 */
	private void drawChart(ArrayList<BarEntry> previousYearValues, ArrayList<BarEntry> currentYearValues, int curYear, int startMonth) {
		barChart.clear();

		Logger.log("yValues1 : "+previousYearValues);
		Logger.log("yValues2 : "+currentYearValues);

		Logger.log("curYear : "+curYear);
		Logger.log("startMonth : "+startMonth);

		// The 0/0 pair comes only from showEmptyChart. Left-axis labels turn transparent, and
		// today's month and year are used for the labels and legend.
		if (curYear == 0 && startMonth == 0) {
			barChart.getAxisLeft().setTextColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
			startMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
			curYear = Calendar.getInstance().get(Calendar.YEAR);
		} else {
			barChart.getAxisLeft().setTextColor(ContextCompat.getColor(getContext(), R.color.color_5b5c60));
		}

		// The first label is the month after startMonth. E.g. a last item of month 12 passes 13,
		// which MonthLabelFormatter wraps to 1, so the labels run 1 to 12.
		MonthLabelFormatter labelFormatter = new MonthLabelFormatter(startMonth + 1);
		barChart.getXAxis().setValueFormatter(labelFormatter);

		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();

		BarDataSet set1;
		if (previousYearValues != null && !previousYearValues.isEmpty()) {
			// The legend shows curYear minus one followed by the localized year suffix.
			set1 = new BarDataSet(previousYearValues, curYear - 1 + getContext().getString(R.string.year));
			set1.setDrawIcons(false);
			set1.setColors(new int[] {
					ColorTemplate.rgb("#b2e8fb")
			});
			dataSets.add(set1);
		}

		set1 = new BarDataSet(currentYearValues, curYear  + getContext().getString(R.string.year));
		set1.setDrawIcons(false);
		set1.setColors(new int[] {
				ColorTemplate.rgb("#00b4f1")
		});
		dataSets.add(set1);

		BarData data = new BarData(dataSets);
		data.setValueTextSize(12f);
		// 0.4 of each one-unit slot is bar; the sets use distinct x positions, so the bars sit
		// side by side rather than grouped.
		data.setBarWidth(0.4f);
		barChart.setData(data);

		for (IDataSet dataSet : barChart.getData().getDataSets()) {
			dataSet.setDrawValues(false);
		}

		barChart.invalidate();
	}

	private void setupChart() {
		barChart.setOnChartValueSelectedListener(null);
		// Consuming every touch blocks dragging, zooming and highlighting.
		barChart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		barChart.setDrawBarShadow(false);
		barChart.setDrawValueAboveBar(true);

		barChart.getDescription().setEnabled(false);

		// scaling can now only be done on x- and y-axis separately
		barChart.setClickable(false);
		barChart.setPinchZoom(false);

		barChart.setDrawGridBackground(false);

		XAxis bottomAxis = barChart.getXAxis();
		bottomAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		bottomAxis.setDrawGridLines(false);
		bottomAxis.setGranularity(1f);
		bottomAxis.setLabelCount(12);
		bottomAxis.setTextSize(12f);
		bottomAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.color_5b5c60));


		ThousandsValueFormatter formatter = new ThousandsValueFormatter();
		YAxis leftAxis = barChart.getAxisLeft();
		// Exactly four evenly spaced labels on each y axis.
		leftAxis.setLabelCount(4, true);
		leftAxis.setValueFormatter(formatter);
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		leftAxis.setSpaceTop(10f);
		// A zero floor keeps bar heights proportional to hours.
		leftAxis.setAxisMinimum(0f);
		leftAxis.setTextSize(12f);
		leftAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.color_5b5c60));



		// Same range settings as the left axis, but with zero-size transparent text, so no labels
		// show.
		YAxis rightAxis = barChart.getAxisRight();
		rightAxis.setLabelCount(4, true);
		rightAxis.setValueFormatter(formatter);
		rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		rightAxis.setSpaceTop(10f);
		rightAxis.setAxisMinimum(0f);
		rightAxis.setTextSize(0f);
		rightAxis.setTextColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

		Legend l = barChart.getLegend();
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
		l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		l.setDrawInside(false);
		l.setForm(Legend.LegendForm.SQUARE);
		l.setFormSize(9f);
		l.setTextSize(12f);
		l.setXEntrySpace(4f);
		l.setTextColor(ContextCompat.getColor(getContext(), R.color.color_5b5c60));


		// Draws the twelve-bar placeholder before any data arrives.
		showEmptyChart();
	}

	private void showTodayTime() {
		// Called from onCreateView, where getActivity() is expected to be non-null; hours and
		// minutes are then read by index.
		String time = AppPrefs.getInstance(getActivity().getApplicationContext()).getTodayStudyTime();
		String[] array = AppUtils.splitTimeText(time);
		todayTimeView.setText(AppUtils.formatDuration(getContext(), array[0], array[1]));
	}

	/**
	 * Twelve zero bars at x 1 to 12, with the 0/0 marker that drawChart treats as empty.
	 */
	private void showEmptyChart() {
		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
		for (int i=0; i<12; i++) {
			yVals.add(new BarEntry(i+1,0));
		}

		drawChart(null, yVals, 0, 0);
	}

	/**
	 * splitDuration must return at least two parts for every input, including the null passed from
	 * onCreateView.
	 */
	private void showMonthTime(String value) {
		String[] array = AppUtils.splitDuration(value);
		monthTimeView.setText(AppUtils.formatDuration(getContext(), array[0], array[1]));
	}

	@Override
	public void onClick(View v) {
		// Only the my-seat button opens another screen.
		switch (v.getId()) {
			case R.id.btn_my_seat:
				startActivity(MySeatActivity.class);
				break;
		}
	}
}
