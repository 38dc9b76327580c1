/*
 * Represents a chart drawn as a shape on a sheet. It pairs a data model (`RangeData` when
 * `data.getType()` is 0, otherwise pivot data in `ChartImpl`) with a `LabelContext` that draws the
 * chart and a `ChartFacade` built on first use. Series and formula calls go through
 * `getRangeDataChecked`, so on pivot data they throw `SeriesData` instead of running. Fonts,
 * formats, palette, undo and drawing-group lookups are passed on to the owning book through
 * `m_sheet.m_book`. The inner `API` class wraps the public operations in the shape lock, and child
 * shapes are tracked by id in `m_shapes`.
 */
package R;

import app.chart.label.ChartContext;
import app.chart.label.ChartFacade;
import app.chart.label.DataSource;
import app.chart.label.LabelContext;
import app.chart.label.ModelSource;

import text.collation.CollationException;
import text.collation.CollationSpec;
import text.collation.FormatSettings;
import text.collation.Entity;
import text.collation.Registrant;
import text.collation.ObjectList;
import text.collation.ValueFormat;

import app.graphics.BoundsTarget;
import app.graphics.CellFont;
import app.graphics.ColorPalette;
import app.graphics.DrawContext;

import app.props.DocumentContext;
import app.props.MsoColors;
import app.props.ClientAnchor;
import app.props.GroupShape;
import app.props.ObjectStore;
import app.props.PlotGroup;
import app.props.ShapeBase;

import app.Resources;
import app.graphics.ChartFont;

import ui.SheetHost;

import com.mirafen.CellException;

import java.io.StringWriter;

public class ChartObject extends DrawingContext implements ModelSource
{
	/**
	 * Wrapper returned by `createApi`. Each method that reads or changes chart data takes
	 * `getLock` first and releases it in a finally block, so the lock is freed even when the outer
	 * method throws.
	 */
	public class API extends ShapeBase.API
	{
		public API()
		{

		}

		/**
		 * Returns the enclosing chart; `fromFcChart` and `copy` use this to get from the wrapper
		 * back to the implementation.
		 */
		public ChartObject getFcChartImpl()
		{
			return ChartObject.this;
		}

		public void addSeries() throws CollationException
		{
			getLock();
			try
			{
				ChartObject.this.addSeries();
				// `invalidate` is reached only when the outer call returns normally; an exception
				// skips it, but the finally block still releases the lock.
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		public java.lang.String getAxisTitle(short type, int dimension) throws ChartException
		{
			getLock();
			try
			{
				return ChartObject.this.getAxisTitle(type, dimension);
			}
			finally
			{
				releaseLock();
			}
		}

		public java.lang.String getCategoryFormula() throws SeriesData, CollationException
		{
			getLock();
			try
			{
				return ChartObject.this.getCategoryFormula();
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * `getChartModel`, `getChartType`, `isSeriesInRows` and `getSheet` call straight through
		 * without taking the lock.
		 */
		public ChartFacade getChartModel()
		{
			return ChartObject.this.getChartModel();
		}

		public short getChartType()
		{
			return ChartObject.this.getChartType();
		}

		public java.lang.String getLinkRange()
		{
			getLock();
			try
			{
				return ChartObject.this.getLinkRange();
			}
			finally
			{
				releaseLock();
			}
		}

		public java.lang.String getSeriesName(int series) throws SeriesData, ChartException
		{
			getLock();
			try
			{
				return ChartObject.this.getSeriesName(series);
			}
			finally
			{
				releaseLock();
			}
		}

		public java.lang.String getTitle()
		{
			getLock();
			try
			{
				return ChartObject.this.getTitle();
			}
			finally
			{
				releaseLock();
			}
		}

		public java.lang.String getSeriesXValueFormula(int series) throws SeriesData, ChartException, CollationException
		{
			getLock();
			try
			{
				return ChartObject.this.getSeriesXValueFormula(series);
			}
			finally
			{
				releaseLock();
			}
		}

		public java.lang.String getSeriesYValueFormula(int series) throws SeriesData, ChartException
		{
			getLock();
			try
			{
				return ChartObject.this.getSeriesYValueFormula(series);
			}
			finally
			{
				releaseLock();
			}
		}

		public java.lang.String getSeriesSizeValueFormula(int series) throws SeriesData, ChartException, CollationException
		{
			getLock();
			try
			{
				return ChartObject.this.getSeriesSizeValueFormula(series);
			}
			finally
			{
				releaseLock();
			}
		}

		public boolean isSeriesInRows()
		{
			return ChartObject.this.isSeriesInRows();
		}

		public void removeSeries(int series) throws ChartException, CollationException
		{
			getLock();
			try
			{
				ChartObject.this.removeSeries(series);
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		public void setAxisTitle(short type, int dimension, java.lang.String title) throws ChartException, CollationException
		{
			getLock();
			try
			{
				ChartObject.this.setAxisTitle(type, dimension, title);
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		public void setCategoryFormula(java.lang.String formula) throws ChartException, CollationException
		{
			getLock();
			try
			{
				ChartObject.this.setCategoryFormula(formula);
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		public void setChartType(short type) throws CellException
		{
			getLock();
			try
			{
				ChartObject.this.setChartType(type);
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		public void setLinkRange(java.lang.String range, boolean rows) throws SeriesData, ChartException
		{
			getLock();
			try
			{
				ChartObject.this.setLinkRange(range, rows);
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		public void setSeriesName(int series, java.lang.String name) throws SeriesData, ChartException
		{
			getLock();
			try
			{
				ChartObject.this.setSeriesName(series, name);
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		public void setTitle(java.lang.String title) throws ChartException
		{
			getLock();
			try
			{
				ChartObject.this.setTitle(title);
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		public void setSeriesXValueFormula(int series, java.lang.String formula) throws ChartException, CollationException
		{
			getLock();
			try
			{
				ChartObject.this.setSeriesXValueFormula(series, formula);
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		public void setSeriesYValueFormula(int series, java.lang.String formula) throws SeriesData, ChartException
		{
			getLock();
			try
			{
				ChartObject.this.setSeriesYValueFormula(series, formula);
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		public void setSeriesSizeValueFormula(int series, java.lang.String formula) throws ChartException, CollationException
		{
			getLock();
			try
			{
				ChartObject.this.setSeriesSizeValueFormula(series, formula);
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		public Sheet getSheet()
		{
			return ChartObject.this.getSheet();
		}

		/**
		 * Copies the source chart's shape state into this one. A `CopyContext` is built from this
		 * chart's sheet and the source's sheet, and copy info is set up between the two drawing
		 * groups before `copy` runs.
		 */
		public void copy(ChartObject.API source) throws CellException
		{
			Sheet sheet = source.getSheet();
			ShapeBase srcShape = source.getFcChartImpl();
			ChartObject dstShape = this.getFcChartImpl();
			CopyContext ed = new CopyContext(ChartObject.this.m_sheet, sheet);
			app.props.MsoColors.initCopyInfo(ed, srcShape.m_dg, dstShape.m_dg);
			dstShape.copy(srcShape, ed);
		}
	}

     
     /**
      * Can change only on a chart sheet through `setSizeWithWindow`; it starts false.
      */
     boolean sizeWithWindow;
	
	
     /**
      * Starts true; changing it through `setPlotVisibleValuesOnly` resets `data`.
      */
     boolean plotVisibleValuesOnly;
	  /**
	   * Range or pivot data model; `isRangeData` picks between them by `getType() == 0`. It stays
	   * null on a copy-built object until `copyFrom` assigns a clone.
	   */
	  ChartData data;
	
	
	
	  /**
	   * Created on the first `getChartModel` call and reused afterward; `copyFrom` does not copy
	   * it.
	   */
	  ChartFacade chartModel;



	  /**
	   * Label and drawing state, built in every constructor with this object as its owner.
	   */
	  LabelContext chart;
	
	  /**
	   * Highest shape id handed out or seen. Because `initNewShape` pre-increments, the first new
	   * shape gets id 1.
	   */
	  int lastShapeId;
	
	 /**
	  * Shapes indexed by their client-data id; a deleted shape leaves a null slot.
	  */
	 public ObjectList m_shapes;

    /**
     * Each public constructor passes type code 5 up, then builds `chart` before calling `copy()`.
     * That order is needed because `copy()` calls `chart.init`.
     */
    public ChartObject(Sheet sheet, GroupShape stub)
	{
		super(sheet, stub, (short)5);
		
		chart = new LabelContext(this);
		this.lastShapeId = 0;
		m_shapes = new ObjectList(ShapeBase.class);
		
		copy();
	}

    public ChartObject(Sheet sheet, ClientAnchor data)
	{
		super(sheet, data, (short)5);
		
		chart = new LabelContext(this);
		this.lastShapeId = 0;
		m_shapes = new ObjectList(ShapeBase.class);
		
		copy();
	}

    public ChartObject(Sheet sheet, ObjectStore.Stub stub)
	{
		super(sheet, stub, (short)5);
		
		chart = new LabelContext(this);
		this.lastShapeId = 0;
		m_shapes = new ObjectList(ShapeBase.class);
		
		copy();
	}

	/**
	 * Unlike the public constructors, this one does not call `copy()`, so `data` stays null here.
	 */
	protected ChartObject(ChartObject src, text.collation.CopyContext options)
	{
		super(src, options);
		
		chart = new LabelContext(this);
		this.lastShapeId = 0;
		m_shapes = new ObjectList(ShapeBase.class);
		
	}

	@Override
	protected Entity createCopy(text.collation.CopyContext ci)
	{
		return new ChartObject(this, ci);
	}

	@Override
	protected void copyFrom(Registrant src, text.collation.CopyContext co)
	{
		super.copyFrom(src, co);
		ChartObject sro = (ChartObject)src;
		// The copy info is fetched for the source's drawing group, so cell references are cloned
		// relative to the source sheet.
		CopyContext csi = CopyContext.getCopyInfo(co, sro.m_dg);
		
		data = (ChartData)CellRefUtil.clone(sro.data, csi);
		// The clone's owner is reset to this object so that it no longer points back at the source
		// chart.
		data.m_owner = this;
		
		chart.copy(sro.chart, csi);

		this.plotVisibleValuesOnly = sro.plotVisibleValuesOnly;
		this.sizeWithWindow = sro.sizeWithWindow;
		
	}

	/**
	 * On pivot data, `getRangeDataChecked` throws `SeriesData` before any series is added.
	 */
	public void addSeries() throws SeriesData, CollationException
	{
		getRangeDataChecked().addSeries();
	}
	
	/**
	 * Axis titles and the chart title go to `data` directly, so they work for both range and pivot
	 * data.
	 */
	public java.lang.String getAxisTitle(short type, int dimension) throws ChartException
	{
		return data.getAxisTitle(type, dimension);
	}

	public java.lang.String getCategoryFormula() throws SeriesData, CollationException
	{
		return getRangeDataChecked().getCategoryFormula();
	}
	
	/**
	 * The `Local` methods mirror their plain counterparts but call the localized form on
	 * `RangeData`.
	 */
	public java.lang.String getCategoryFormulaLocal() throws SeriesData, CollationException
	{
		return getRangeDataChecked().getCategoryFormulaLocal();
	}

	public LabelContext getChart()
	{
		return chart;
	}

	/**
	 * The facade is built with a null second argument over the shared `LabelContext`, then cached.
	 */
	public ChartFacade getChartModel()
	{
		if (chartModel == null)
		{
			chartModel = new ChartFacade(chart, null);
		}
		return chartModel;
	}

	
	/**
	 * Goes through `getChartModel`, so the first call also creates the facade.
	 */
	public short getChartType()
	{
		return getChartModel().getChartType();
	}

	/**
	 * Returns null instead of throwing on pivot data. `false` asks `RangeData` for the
	 * non-localized form; `getLinkRangeLocal` passes `true`.
	 */
	public java.lang.String getLinkRange()
	{
		RangeData rd = getRangeData();
		return (rd != null) ? rd.getLinkRange(false) : null;
	}
	
	public java.lang.String getLinkRangeLocal()
	{
		RangeData rd = getRangeData();
		return (rd != null) ? rd.getLinkRange(true) : null;
	}

	public java.lang.String getSeriesName(int series) throws SeriesData, ChartException
	{
		return getRangeDataChecked().getSeriesName(series);
	}

	public java.lang.String getSeriesNameLocal(int series) throws SeriesData, ChartException
	{
		return getRangeDataChecked().getSeriesNameLocal(series);
	}

	public java.lang.String getTitle()
	{
		return data.getTitle();
	}

	public java.lang.String getSeriesXValueFormula(int series) throws SeriesData, ChartException, CollationException
	{
		return getRangeDataChecked().getSeriesXValueFormula(series);
	}

	public java.lang.String getSeriesXValueFormulaLocal(int series) throws SeriesData, ChartException, CollationException
	{
		return getRangeDataChecked().getSeriesXValueFormulaLocal(series);
	}

	public java.lang.String getSeriesYValueFormula(int series) throws SeriesData, ChartException
	{
		return getRangeDataChecked().getSeriesYValueFormula(series);
	}
	
	public java.lang.String getSeriesYValueFormulaLocal(int series) throws SeriesData, ChartException
	{
		return getRangeDataChecked().getSeriesYValueFormulaLocal(series);
	}

	public java.lang.String getSeriesSizeValueFormula(int series) throws SeriesData, ChartException, CollationException
	{
		return getRangeDataChecked().getSeriesSizeValueFormula(series);
	}
	
	public java.lang.String getSeriesSizeValueFormulaLocal(int series) throws SeriesData, ChartException, CollationException
	{
		return getRangeDataChecked().getSeriesSizeValueFormulaLocal(series);
	}

	/**
	 * Pivot data reports false rather than throwing.
	 */
	public boolean isSeriesInRows()
	{
		RangeData rd = getRangeData();
		return (rd != null) ? rd.isSeriesInRows() : false;
	}

	public void removeSeries(int series) throws SeriesData, ChartException, CollationException
	{
		getRangeDataChecked().removeSeries(series);
	}

	public void setAxisTitle(short type, int dim, java.lang.String title) throws ChartException, CollationException
	{
		data.setAxisTitle(type, dim, title);
	}

	
	public void setCategoryFormula(java.lang.String formula) throws SeriesData, ChartException, CollationException
	{
		getRangeDataChecked().setCategoryFormula(formula);
	}
	
	public void setCategoryFormulaLocal(java.lang.String formula) throws SeriesData, ChartException, CollationException
	{
		getRangeDataChecked().setCategoryFormulaLocal(formula);
	}

	/**
	 * The type is changed on the facade, which is created here if needed.
	 */
	public void setChartType(short type) throws ChartException, CellException
	{
		getChartModel().setChartType(type);
	}

	
	public void setLinkRange(java.lang.String range, boolean rows) throws SeriesData, ChartException
	{
		getRangeDataChecked().setLinkRange(range, rows);
	}
	
	public void setLinkRangeLocal(java.lang.String range, boolean rows) throws SeriesData, ChartException
	{
		getRangeDataChecked().setLinkRangeLocal(range, rows);
	}

	
	public void setSeriesName(int series, java.lang.String range) throws SeriesData, ChartException
	{
		getRangeDataChecked().setSeriesName(series, range);
	}
	
	public void setSeriesNameLocal(int series, java.lang.String range) throws SeriesData, ChartException
	{
		getRangeDataChecked().setSeriesNameLocal(series, range);
	}

	public void setTitle(java.lang.String title) throws ChartException
	{
		data.setTitle(title);
	}

	public void setSeriesXValueFormula(int series, java.lang.String formula) throws SeriesData, ChartException, CollationException
	{
		getRangeDataChecked().setSeriesXValueFormula(series, formula);
	}
	
	public void setSeriesXValueFormulaLocal(int series, java.lang.String formula) throws SeriesData, ChartException, CollationException
	{
		getRangeDataChecked().setSeriesXValueFormulaLocal(series, formula);
	}

	public void setSeriesYValueFormula(int series,  java.lang.String formula) throws SeriesData, ChartException
	{
		getRangeDataChecked().setSeriesYValueFormula(series, formula);
	}
	
	public void setSeriesYValueFormulaLocal(int series,  java.lang.String formula) throws SeriesData, ChartException
	{
		getRangeDataChecked().setSeriesYValueFormulaLocal(series, formula);
	}

	public void setSeriesSizeValueFormula(int series,  java.lang.String formula) throws SeriesData, ChartException, CollationException
	{
		getRangeDataChecked().setSeriesSizeValueFormula(series, formula);
	}
	
	public void setSeriesSizeValueFormulaLocal(int series,  java.lang.String formula) throws SeriesData, ChartException, CollationException
	{
		getRangeDataChecked().setSeriesSizeValueFormulaLocal(series, formula);
	}

	public void draw(DrawContext dc, int width, int height)
	{
		// transfer information from chart object to chart context
		
		ChartContext cc = new ChartContext(chart);
		// A fresh `ChartContext` is built on each call over the shared `LabelContext`, sized to
		// the width and height given and scaled to match the draw context.
		cc.setSize(width, height);
		cc.setScale(dc.getScale());
		cc.draw(dc);
	}

	/**
	 * Turns a wrapper from `getAPI` back into its chart.
	 */
	public static ChartObject fromFcChart(ChartObject.API fcn)
	{
		return fcn.getFcChartImpl(); 
	}


	@Override
	public Formula getFormula(int index)
	{
		return data.getFormula(index);
	}

	@Override
	public FormulaContainer getFormulaContainer(int index)
	{
		return data.getFormulaContainer(index);
	}

	@Override
	public int getFormulaCount()
	{
		return data.getFormulaCount();
	}

	/**
	 * The `LabelContext` itself is handed out as the model.
	 */
	@Override
	public SheetHost getModel()
	{
		return chart;
	}

	/**
	 * Casts only when the data is not range data; otherwise returns null.
	 */
	public ChartImpl getPivotData()
	{
		return isPivotGraph() ? ((ChartImpl)data) : null;
	}

	public RangeData getRangeData()
	{
		return isRangeData() ? (RangeData)data : null;
	}

	/**
	 * Throws `SeriesData` with `eInvalidObject` when `data.getType()` is non-zero; otherwise it
	 * returns the same cast as `getRangeData`.
	 */
	public RangeData getRangeDataChecked() throws SeriesData
	{
		if (!isRangeData())
			throw new SeriesData(SeriesData.eInvalidObject);
		return getRangeData();
	}

	public BoundsTarget getTwipsCoordinates()
	{
		return chart.getTwipsCoordinates();
	}

	/**
	 * Restores the default twips size and turns size-with-window off, without the checks and
	 * notification done in `setSizeWithWindow`.
	 */
	public void initChartSheet()
	{
		this.getChart().setTwipsDimensionsDefault();
		this.sizeWithWindow = false;
	}

	/**
	 * Type 0 is range data; every other type counts as pivot data in `isPivotGraph`.
	 */
	public boolean isRangeData()
	{
		 return (data.getType() == 0);
	}

	/**
	 * Returns the same field as `isSizeWithWindow`.
	 */
	public boolean isSizeWith()
	{
		return sizeWithWindow;
	}

	public boolean isXValueScale( )
	{
		return chart.isXValueScale( );
	}
	
	public boolean usesSizeValues( )
	{
		return chart.usesSizeValues( );
	}
	
	public void parseSelection(Selection selection)
	{
		data.parseSelection(selection);
	}

	@Override
	public void recalc()
	{
		data.recalc();
	}

	@Override
	void resetData()
	{
		data.reset();
	}


	public void setDefaults()
	{
		try
		{
			data.setDefaults();
		}
		catch (CellException ce)
		{

		}
	}

	/**
	 * Looks up resources for the book's group and formats string 1073741827 with the object number
	 * as its only argument.
	 */
	@Override
	protected java.lang.String describe()
	{
		Resources rs = Resources.getResources(this.getGroup());
		return rs.formatString(1073741827, Integer.toString( getObjectNumber( ) ) );
	}
	
	
	/**
	 * Returns the API wrapper object as the model link.
	 */
	public Object getChartModelLink()
	{
		return this.getAPI();
	}

	public DataSource getDataSource()
	{
		return data.getDataSource();
	}

	/**
	 * This method and the book accessors that follow return the owning book's shared settings
	 * unchanged.
	 */
	public CellFont getDefaultFont()
	{
		return m_sheet.m_book.getDefaultFont();
	}

	public ValueFormat getDefaultValueFormat()
	{
		return m_sheet.m_book.getDefaultValueFormat();
	}

	public DocumentContext getDrawingGroupImpl()
	{
		return m_sheet.m_book.getDrawingGroupImpl();
	}

	@Override
	public CollationSpec getGroup()
	{
		return m_sheet.m_book.getGroup();
	}

	public ColorPalette getPalette()
	{
		return m_sheet.m_book.getPalette();
	}

	public ChartImpl getPivotGraphSource()
	{
		return getPivotData();
	}

	public UndoClient getUndoClient(PlotGroup group)
	{
		return m_sheet.m_book.getUndoClient(group);
	}

	public int getValueFormatCount()
	{
		return m_sheet.m_book.getValueFormatCount();
	}

	public java.lang.String[] getValueFormats(int format, FormatSettings settings)
	{
		return m_sheet.m_book.getValueFormats(format, settings);
	}

	/**
	 * Assigns the next id, for example 4 when `lastShapeId` is 3, and stores it in new client data
	 * on the shape. It does not put the shape into `m_shapes`; `onAddShape` does that.
	 */
	public void initNewShape(ShapeBase shape)
	{
		ShapeClientData scd = new ShapeClientData(shape);
		scd.m_nID = ++this.lastShapeId;
		shape.m_cd = scd;
	}

	public boolean isChartSheet()
	{
		return m_sheet.isChartSheet();
	}

	public boolean isDrawingClient()
	{
		return true;
	}

	public boolean isPlotVisibleValuesOnly()
	{
		return plotVisibleValuesOnly;
	}

	public boolean isPivotGraph()
	{
		return  !this.isRangeData();
	}

	public boolean isResizable()
	{
		return !isChartSheet() || isSizeWithWindow();
	}

	public boolean isSizeWithWindow()
	{
		return sizeWithWindow;
	}

	/** Registers the font's face and size in the book's fonts; the label keeps the chart font (with its basis). */
	public ChartFont makeFont(ChartFont font)
	{
		// The result of `newFont` is dropped and the caller's font is returned. The `CellFont`
		// overload instead returns what the book gives back.
		m_sheet.m_book.newFont(font);
		return font;
	}

	public CellFont makeFont(CellFont font)
	{
		return m_sheet.m_book.newFont(font);
	}

	public ValueFormat makeValueFormat(ValueFormat vf)
	{
		return m_sheet.m_book.newValueFormat(vf);
	}

	/** The chart changed: the book is modified and its views draw the chart again. */
	public void modified()
	{
		m_dg.setModified();
		invalidate();
	}

	/**
	 * Requires `shape.m_cd` to be set already, for example by `initNewShape`.
	 */
	public void onAddShape(ShapeBase shape)
	{

		ShapeClientData scd = shape.m_cd;
		// Grows the list so that the index equals the id; id 4 needs a size of at least 5.
		m_shapes.growSize(scd.m_nID+1);
		m_shapes.setObject(scd.m_nID, shape);
		// Raising `lastShapeId` to ids that arrive from elsewhere keeps `initNewShape` from
		// handing out an id that is already in use.
		if (scd.m_nID > this.lastShapeId)
			this.lastShapeId = scd.m_nID;

	}

	/**
	 * Only clears the slot. `lastShapeId` is not lowered, so a deleted id is not handed out again.
	 */
	public void onDeleteShape(ShapeBase shape)
	{
		ShapeClientData scd = shape.m_cd;
		m_shapes.setObject(scd.m_nID, null);
	}

	/**
	 * These placement and grouping hooks do nothing for charts.
	 */
	public void onGroupShape(ShapeBase shape)
	{

	}

	public void onPlacingShape(ShapeBase shape)
	{

	}

	public void onPlacedShape(ShapeBase shape)
	{

	}

	public void onUngroupShape(ShapeBase shape)
	{

	}


	public void setDataSource(DataSource source)
	{

		// Compares by identity. Passing the current source does nothing; any other source is cast
		// to `ChartData`, and the chart drops its cached data.
		if (data != source)
		{
			this.data = (ChartData)source;
			this.chart.invalidateData( );
		}
	}

	/**
	 * `data` is reset only when the value actually changes.
	 */
	public void setPlotVisibleValuesOnly(boolean set)
	{
		if (plotVisibleValuesOnly != set)
		{
			plotVisibleValuesOnly = set;
			data.reset();
		}
	}

	/**
	 * Does nothing on a sheet that is not a chart sheet, or when the value is unchanged.
	 */
	public void setSizeWithWindow(boolean sizeWith)
	{
		if (isChartSheet() && (sizeWithWindow != sizeWith))
		{
			sizeWithWindow = sizeWith;

			// Turning sizing off restores the default twips size before the sheet is set up again.
			if (!sizeWith)
			{
				chart.setTwipsDimensionsDefault();
			}

			// The sheet re-runs its chart-sheet setup, and the book is then notified of the change
			// with fixed codes and this sheet's number.
			m_sheet.initChartSheet();
			
			m_sheet.m_book.notifyModified(	8, 128,
											m_sheet.getSheetNumber( ),
											1048576, 16384,
											m_sheet.getSheetNumber( ), -2, -2 );
		}
	}

	@Override
	public void setFontsAsUsed()
	{
		chart.setFontsAsUsed();
	}

	
	@Override
	protected ShapeBase.API createApi()
	{
		return new API();
	}

	/**
	 * Type 1 builds pivot data and any other value builds range data; in this class the method is
	 * called only with 0.
	 */
	private ChartData createDataModel(short type)
	{
		// type 1 is pivot data, anything else range data
		switch (type)
		{
		case 1:
			return new ChartImpl(this);
		}
		return new RangeData(this);
	}
	
	/**
	 * Shared setup for the public constructors: installs range data, initializes the label context
	 * with `true`, and sets plot-visible-only on and size-with-window off.
	 */
	private void copy()
	{
		data = createDataModel((short)0);
		chart.init(true);
		this.plotVisibleValuesOnly = true;
		this.sizeWithWindow = false;
	}

	/**
	 * A plain int stored without checks; `copyFrom` does not carry it over.
	 */
	private int style = 0;

	public void setStyle(int style) {
		this.style = style;
	}

	/** The chart part of the chart (DrawingML chart XML), as a .xlsx file holds it. */
	public String toChartXml()
	{
		// The XML is written into an in-memory `StringWriter` and returned as one string.
		StringWriter fs = new StringWriter();
		new ChartXmlWriter().SerializeChart(fs, this);
		return fs.toString();
	}

	public int getStyle() {
		return style;
	}
}
