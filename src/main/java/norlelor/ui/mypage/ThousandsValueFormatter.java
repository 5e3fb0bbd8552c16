/*
 * Formats axis values as whole numbers with digit grouping, e.g. 1234.6 becomes "1,235", using the
 * default locale's separators.
 */
package norlelor.ui.mypage;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class ThousandsValueFormatter implements IAxisValueFormatter {
	
	private DecimalFormat format;
	
	public ThousandsValueFormatter() {
		format = new DecimalFormat("###,###,###,##0");
	}
	
	@Override
	public String getFormattedValue(float value, AxisBase axis) {
		return format.format(value);
	}
	
}
