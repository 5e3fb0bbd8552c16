/*
 * Axis formatter that labels chart x positions 1 to 12 with twelve consecutive month numbers,
 * beginning at the month given to the constructor.
 */
package norlelor.ui.mypage;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class MonthLabelFormatter implements IAxisValueFormatter {
	
	protected String[] monthLabels = new String[12];
	
	public MonthLabelFormatter(int startMonth) {
		fillMonths(startMonth);
	}
	
	// twelve consecutive month numbers, wrapping from 12 back to 1
	private void fillMonths(int startMonth) {
		for (int i=0; i<monthLabels.length; i++) {
			if (startMonth == 13) {
				startMonth = 1;
			}
			
			monthLabels[i] = String.valueOf(startMonth);
			startMonth++;
		 }
	}
	
	@Override
	public String getFormattedValue(float value, AxisBase axis) {
		// An x value of 1 reads index 0; e.g. built with 11, the value 3 gives "1".
		return monthLabels[(int) value - 1];
	}
	
}
