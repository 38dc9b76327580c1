/*
 * Keeps a chart's own text and data in memory: a title, X and Z axis titles, a growable list of
 * value-axis titles, and arrays of arrays for category labels, series names and data points. Title
 * getters and setters run inside a beginAccess/endAccess bracket and reach axis titles through
 * getAxisObject; setters then call markModified. The DataSource methods turn the stored arrays
 * into strings and doubles, joining multi-part labels with spaces. Copying pairs a copy
 * constructor that only calls super with copyFrom, which clones each field through CopyUtil using
 * one shared CopyContext.
 */
package R;

import app.chart.label.Axis;
import app.chart.label.ModelSource;
import app.graphics.TextStyle;

import text.collation.ChartText;
import text.collation.CopyContext;
import text.collation.CopyUtil;
import text.collation.Copyable;
import text.collation.ObjectArray;
import text.collation.Registrant;
import text.collation.TextBuffer;
import text.collation.ValueFormat;

import com.mirafen.CellException;

public class ChartImpl extends ChartData {
	String name;
	/**
	 * One ChartText per value axis, indexed by axis number; getValueAxisTitle fills it on demand.
	 */
	private ObjectArray valueAxisTitles;
	private ChartText title;
	private ChartText xAxisTitle;
	private ChartText zAxisTitle;
	/**
	 * Each entry is itself an ObjectArray, so one category, series name or series of points can
	 * hold several parts.
	 */
	private ObjectArray categoryValues;
	private ObjectArray seriesNames;
	private ObjectArray dataPoints;
	public boolean m_bHideFieldButtons;

	ChartImpl(ModelSource owner) {
		super(owner);
		this.valueAxisTitles = new ObjectArray(ChartText.class);
		this.categoryValues = new ObjectArray(ObjectArray.class);
		this.seriesNames = new ObjectArray(ObjectArray.class);
		this.dataPoints = new ObjectArray(ObjectArray.class);
		this.title = new ChartText();
		this.xAxisTitle = new ChartText();
		this.zAxisTitle = new ChartText();
		this.name = null;
	}

	/**
	 * Sets none of this class's fields, so they stay null until copyFrom fills them.
	 */
	protected ChartImpl(ChartImpl other, CopyContext context) {
		super(other, context);
	}

	@Override
	public Copyable duplicate(CopyContext context) {
		return new ChartImpl(this, context);
	}

	@Override
	public void copyFrom(Registrant other, CopyContext context) {
		// A source that is not a ChartImpl fails this cast with ClassCastException before any
		// state is copied.
		ChartImpl source = (ChartImpl) other;
		super.copyFrom(other, context);
		this.name = source.name;
		this.m_bHideFieldButtons = source.m_bHideFieldButtons;
		// Every array and title is cloned with the same context, so the copy shares no mutable
		// text with the source.
		this.valueAxisTitles = (ObjectArray) CopyUtil.clone(source.valueAxisTitles, context);
		this.categoryValues = (ObjectArray) CopyUtil.clone(source.categoryValues, context);
		this.seriesNames = (ObjectArray) CopyUtil.clone(source.seriesNames, context);
		this.dataPoints = (ObjectArray) CopyUtil.clone(source.dataPoints, context);
		this.title = (ChartText) CopyUtil.clone(source.title, context);
		this.xAxisTitle = (ChartText) CopyUtil.clone(source.xAxisTitle, context);
		this.zAxisTitle = (ChartText) CopyUtil.clone(source.zAxisTitle, context);
	}

	@Override
	public String getAxisTitle(short eAxisType, int axisIndex) throws ChartException {
		beginAccess();
		try {
			TextBuffer buffer = new TextBuffer();
			ChartText chartLabel = getAxisObject(eAxisType, axisIndex);
			chartLabel.getText(buffer, getTextContext());
			String text = buffer.toString();
			return text;
		} finally {
			endAccess();
		}
	}

	@Override
	public String getAxisTitleLocal(short eAxisType, int axisIndex) throws ChartException {
		beginAccess();
		String text = null;
		try {
			text = getAxisTitle(eAxisType, axisIndex);
		} finally {
			endAccess();
		}
		return text;
	}

	@Override
	public String getTitle() {
		beginAccess();
		String text = null;
		try {
			TextBuffer buffer = new TextBuffer();
			this.title.getText(buffer, getTextContext());
			text = buffer.toString();
		} finally {
			endAccess();
		}
		return text;
	}

	@Override
	public String getTitleLocal() {
		beginAccess();
		String text = null;
		try {
			text = getTitle();
		} finally {
			endAccess();
		}
		return text;
	}

	@Override
	public short getType() {
		return (short) 1;
	}

	@Override
	public void setAxisTitle(short eAxisType, int axisIndex, String text) throws ChartException {
		// getAxisObject runs before prepareAxisTitle, so an invalid axis throws before any text
		// style is changed.
		beginAccess();
		try {
			ChartText chartLabel = getAxisObject(eAxisType, axisIndex);
			prepareAxisTitle(eAxisType, axisIndex);
			chartLabel.setText(text);
			markModified();
		} finally {
			endAccess();
		}
	}

	@Override
	public void setAxisTitleLocal(short eAxisType, int axisIndex, String text) throws ChartException {
		beginAccess();
		try {
			setAxisTitle(eAxisType, axisIndex, text);
		} finally {
			endAccess();
		}
	}

	@Override
	public void setDefaults() throws CellException {
		chart().chartWizard(393472);
	}

	@Override
	public void setTitle(String text) {
		beginAccess();
		try {
			this.title.setText(text);
			markModified();
			return;
		} finally {
			endAccess();
		}
	}

	@Override
	public void setTitleLocal(String text) {
		beginAccess();
		try {
			setTitle(text);
		} finally {
			endAccess();
		}
	}

	public void deleteAxisTitle(short axisType, int axisIndex) {
	}

	public void deleteSeries(int i) {
	}

	public void deleteTitle() {
	}

	@Override
	public void getAxisScaleCategoryValues(ObjectArray stArray) {
		// Copies element references, not clones, from each stored category into the caller's
		// array; the cast on stArray requires setArrayOfArrays to leave an ObjectArray at each
		// index.
		int size = this.categoryValues.getSize();
		setArrayOfArrays(stArray, ChartText.class, size);
		for (int index = 0; index < size; index++) {
			ObjectArray dataPoint = (ObjectArray) stArray.getObject(index);
			ObjectArray categories = (ObjectArray) this.categoryValues.getObject(index);
			int count = categories.getSize();
			dataPoint.setSize(count, true);
			for (int item = 0; item < count; item++)
				dataPoint.setObject(item, categories.getObject(item));
		}
	}

	public ChartText getAxisTitleValue(short axisType, int axisIndex) {
		ChartText value = null;
		// Type 0 gives the Z title, type 2 gives null, and any other type gives value-axis title
		// axisIndex, growing the list if needed.
		switch (axisType) {
			default:
				value = getValueAxisTitle(axisIndex);
				break;
			case 2:
				value = null;
				break;
			case 0:
				value = this.zAxisTitle;
		}
		return value;
	}

	public ChartText getDataPointValue(int series, int point, int valueIndex) {
		ObjectArray pointArray = getDataPoints(series);
		ChartText value = (ChartText) pointArray.getObject(point);
		return value;
	}

	public int getDataPointCount(int series) {
		ObjectArray pointArray = getDataPoints(series);
		int size = pointArray.getSize();
		return size;
	}

	public int getSeriesCount() {
		int count = this.dataPoints.getSize();
		return count;
	}

	public ChartText getSeriesNameValue(int series) {
		// Reads row 0 of seriesNames at position series; a null entry is replaced by a new
		// ChartText holding the chart's default name for that series.
		ChartText value = (ChartText) getSeriesNameArray(0).getObject(series);
		if (value == null) {
			value = new ChartText();
			value.setCharBuffer(chart().getDefaultSeriesName(series));
		}
		return value;
	}

	public ChartText getTitleValue() {
		return this.title;
	}

	public void validateData() {
	}

	public boolean isHideFieldButtons() {
		return this.m_bHideFieldButtons;
	}

	@Override
	void recalc() {
	}

	ChartText getAxisObject(short axisType, int axisIndex) throws ChartException {
		// cases fall through on purpose
		switch (axisType) {
			case 0:
				if (axisIndex == 0)
					return this.xAxisTitle;
			case 2:
				if (axisIndex == 0)
					return this.zAxisTitle;
			case 1:
				if (axisIndex >= 0 && axisIndex < plot().getYAxisCount())
					return getValueAxisTitle(axisIndex);
		}
		throw new ChartException(ChartException.eGeneric);
	}

	void prepareAxisTitle(short axisType, int axisIndex) {
		Axis axis = plot().getAxisImpl(axisType, axisIndex);
		// Only a vertical axis whose title is not yet visible is changed: its orientation is fixed
		// to type 2 with auto orientation off. Visible titles keep their current style.
		if (axis.isVertical()) {
			if (!axis.m_title.isVisible()) {
				TextStyle textStyle = axis.m_title.m_textStyle;
				textStyle.setOrientationAuto(false);
				textStyle.setOrientationType(2);
			}
		}
	}

	ObjectArray getDataPoints(int series) {
		ObjectArray pointArray = (ObjectArray) this.dataPoints.getObject(series);
		return pointArray;
	}

	ObjectArray getSeriesNameArray(int index) {
		ObjectArray names = (ObjectArray) this.seriesNames.getObject(index);
		return names;
	}

	ChartText getValueAxisTitle(int index) {
		// Index 3 with only one stored title grows the list to four, filling slots 1 to 3 with
		// empty ChartText objects.
		if (index >= this.valueAxisTitles.getSize())
			ensureValueAxisTitleCount(index + 1);
		return (ChartText) this.valueAxisTitles.getObject(index);
	}

	void ensureValueAxisTitleCount(int size) {
		int oldSize = this.valueAxisTitles.getSize();
		// A smaller size shrinks the list and the fill loop does nothing; a larger one gives each
		// new slot its own ChartText.
		if (oldSize != size) {
			this.valueAxisTitles.setSize(size, true);
			for (int index = oldSize; index < size; index++)
				this.valueAxisTitles.setObject(index, new ChartText());
		}
	}

	// ---- DataSource: the pivot table's series names, category labels and values, as read from it

	@Override
	public String getSeriesLabel(int series) {
		// Indexes seriesNames directly by series and returns null past its end, unlike
		// getSeriesNameValue, which reads row 0.
		return series < seriesNames.getSize() ? joined((ObjectArray) seriesNames.getObject(series)) : null;
	}

	@Override
	public ValueFormat getValueFormat(int series, int part) {
		return null;
	}

	@Override
	public double[] getSeriesValues(int series) {
		ObjectArray points = (ObjectArray) dataPoints.getObject(series);
		// A missing series yields an empty array, and a non-numeric point becomes NaN, so stored
		// points 3 and "x" give 3.0 and NaN.
		double[] v = new double[points == null ? 0 : points.getSize()];
		for (int i = 0; i < v.length; i++) {
			Object o = points.getObject(i);
			v[i] = o instanceof Number ? ((Number) o).doubleValue() : Double.NaN;
		}
		return v;
	}

	@Override
	public String[] getCategoryLabels() {
		String[] s = new String[categoryValues.getSize()];
		for (int i = 0; i < s.length; i++)
			s[i] = joined((ObjectArray) categoryValues.getObject(i));
		return s;
	}

	private static String joined(ObjectArray parts) {
		// A null array gives an empty string, and parts "North" and "East" give "North East". A
		// null part is appended as the text "null".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; parts != null && i < parts.getSize(); i++) {
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(parts.getObject(i));
		}
		return sb.toString();
	}
}
