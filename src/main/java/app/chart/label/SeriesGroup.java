/*
 * Abstract plot-area node that keeps one SeriesInfo per plottable series of its plot and drives
 * their layout, painting and selection. checkInit builds or refreshes that list on first use or
 * after markInitNeeded. prepareLayout runs the subclass layout once each time the painter's
 * layout-needed flag is set. Each draw step paints when given a draw context; with a null context
 * it handles a selection request, by API matching or by hit-testing each paintable series.
 * Subclasses supply the type check, the series-info factory, and how elements are laid out and
 * drawn.
 */
package app.chart.label;

import app.graphics.BoundsTarget;
import app.graphics.DrawContext;
import app.graphics.ImageMap;
import com.mirafen.CellException;
import text.collation.ObjectList;
import text.collation.SeriesList;

public abstract class SeriesGroup extends LabelNode {
    public SeriesGroup(ChartContext context) {
        super(context);
        this.selectionTemp = new SeriesSelection();
        this.plotPaintRect = new BoundsTarget();
        this.m_seriesInfos = new ObjectList(SeriesInfo.class);
        // The data-label-lines helper shares this node's painter and gets its source later, in
        // init and checkInit.
        this.m_dataLabelLinesInfo = new DataLabelLinesInfo(this.m_painter, 1073741844, (short) 13, true, false);
        // The series list starts empty; the first checkInit fills it from the plot.
        markInitNeeded();
    }

    private BoundsTarget computeTargetRect(DrawContext dc) {
        // Starts from the base paint rectangle, then widens it by the area each series needs.
        super.computePaintRect(this.plotPaintRect);
        add2PlotPaintRect(this.plotPaintRect);
        // With a draw context and validateData returning 1, the layout is run and the series areas
        // added again, because layout can change them.
        if (dc != null && getChart().validateData() == 1) {
            prepareLayout(dc);
            add2PlotPaintRect(this.plotPaintRect);
        }
        // Returns the reused field, so callers that keep the result must copy it, as
        // computePaintRect does.
        return this.plotPaintRect;
    }

    private PointInfo getSelectedPointInfo(SelectionRequest request) {
        SeriesInfo info = findSeriesInfo(request);
        int i = request.getPointIndex();
        DataPoint dataPoint = info.m_series.getDataPoint(i);
        // Plottable points use the cached PointInfo of their series; others get a new PointInfo
        // set up from the series and point.
        if (dataPoint.isPlottable()) {
            return info.getPointInfo(i);
        }
        PointInfo pointInfo = new PointInfo();
        pointInfo.setup(info, dataPoint);
        return pointInfo;
    }

    void drawAllSeries(DrawContext dc, SelectionRequest request) {
        int size = getSize();
        for (int i = 0; i < size; i++) {
            getSeriesAt(i).paint(dc, request);
        }
    }

    private SeriesInfo findSeriesInfo(SelectionRequest request) {
        int size = getSize();
        int index = request.getSeriesIndex();
        for (int i = 0; i < size; i++) {
            SeriesInfo info = getSeriesAt(i);
            // Series are matched by their index in the request, not by position in the list.
            if (info.m_series.getIndex() == index) {
                return info;
            }
        }
        // When no listed series matches, a temporary SeriesInfo is built for the plot's series
        // with that ID; it is not added to the list.
        SeriesInfo info2 = new SeriesInfo();
        info2.setSeries(getPlot().getSeriesFromID(index));
        return info2;
    }

    private void refreshDataLabelLinesSource() {
        if (getPlot().doDataLabelLines()) {
            // When data label lines are enabled, this group becomes their source; otherwise the
            // lines are cleared.
            this.m_dataLabelLinesInfo.setSource(this);
        } else {
            this.m_dataLabelLinesInfo.clear();
        }
    }

    @Override
    public void add2PlotPaintRect(BoundsTarget rect) {
        int size = getSize();
        while (true) {
            // Walks from the last series to the first; with no series it returns at once.
            int i = size;
            size = i - 1;
            if (i > 0) {
                getSeriesAt(size).add2PlotPaintRect(rect);
            } else {
                return;
            }
        }
    }

    public abstract boolean checkType(short s);

    public void checkDataPointLabelsSelectionAPI(SelectionRequest request) {
        switch (request.getKind()) {
            case 10:
                SeriesInfo info = findSeriesInfo(request);
                // The scratch selection is extended with the series and applied to it only when
                // the request accepts it.
                this.selectionTemp.add(info);
                if (request.checkAPISelection(this.selectionTemp)) {
                    info.applySelection(this.selectionTemp);
                    return;
                }
                return;
            case 12:
                // Passes the series info of the selected point, not the point itself.
                request.checkAPISelection(getSelectedPointInfo(request).seriesInfo);
                return;
            default:
                return;
        }
    }

    public void checkDataLabelLinesSelectionAPI(SelectionRequest request) {
        this.m_dataLabelLinesInfo.handle(request);
    }

    public void checkInit() {
        // init runs only once per markInitNeeded call, while the label-lines source is refreshed
        // every time; this refresh comes after init and overrides the source init set.
        if (this.initNeeded) {
            init();
            this.initNeeded = false;
        }
        refreshDataLabelLinesSource();
    }

    public void checkSeriesSelectionAPI(SelectionRequest request) {
        switch (request.getKind()) {
            case 9:
                request.checkAPISelection(findSeriesInfo(request));
                return;
            case 11:
                request.checkAPISelection(getSelectedPointInfo(request));
                return;
            default:
                return;
        }
    }

    @Override
    public void delete() {
        // Deleting this node deletes the whole plot it draws.
        getPlot().delete();
    }

    void drawDataLabelLines(DrawContext dc, SelectionRequest request) {
        this.m_dataLabelLinesInfo.draw(dc, request);
    }

    void drawDataPointLabels(DrawContext dc, SelectionRequest request) {
        int size;
        int i;
        if (dc == null) {
            // In API mode only the selection check runs; otherwise each paintable series handles
            // the request itself.
            if (request.isAPIMode()) {
                checkDataPointLabelsSelectionAPI(request);
                return;
            }
            size = getSize();
            for (i = 0; i < size; i++) {
                SeriesInfo info = getSeriesAt(i);
                if (info.isPaintable()) {
                    info.drawSeriesContent(request);
                }
            }
            return;
        }
        size = getSize();
        i = 0;
        while (i < size) {
            SeriesInfo info = getSeriesAt(i);
            if (info.isPaintable()) {
                int size2 = info.getSize();
                for (int i2 = 0; i2 < size2; i2++) {
                    // Draws every point label of each paintable series in list order.
                    info.getPointLabelInfo(i2).draw(dc);
                }
            }
            i++;
        }
    }

    @Override
    void drawImageMap(DrawContext dc) {
        // A child image map for the plot element becomes current while the series add their areas;
        // collapseImageMap then goes back to the parent, so the two calls must stay paired.
        ImageMap imageMap = dc.getImageMap().addChild(ImageMapElement.ePlotElement);
        imageMap.setCoordinates(this);
        dc.setImageMap(imageMap);
        drawSeries(dc);
        dc.collapseImageMap();
    }

    void drawSeries(DrawContext dc) {
        int size = getSize();
        for (int i = 0; i < size; i++) {
            SeriesInfo info = getSeriesAt(i);
            if (info.isPaintable()) {
                info.addImageMapAreas(dc);
            }
        }
    }

    void prepareLayout(DrawContext dc) {
        // init must come first so that layout sees a current series list.
        checkInit();
        if (this.m_painter.layoutNeeded) {
            layout(dc);
            // After layout the bounds are aligned to the plot's first axis location; the flag is
            // cleared only afterwards.
            alignToAxis(getPaintRectFor((Series) null), getPlot().getAxisLocation(0));
            this.m_painter.layoutNeeded = false;
        }
    }

    // A null draw context means a selection pass instead of painting.
    void draw(DrawContext dc, SelectionRequest request) {
        if (dc == null) {
            if (request.isAPIMode()) {
                // The group's own elements are checked only when the request did not match the
                // group itself.
                if (!request.checkAPISelection(this)) {
                    checkInit();
                    drawElements(dc, request);
                }
            } else if (this.m_painter.isVisible(computeTargetRect((DrawContext) null))) {
                checkSelection(request);
                if (isPaintable()) {
                    drawElements(dc, request);
                }
            }
        } else {
            // Painting lays out first, then checks visibility without a context so layout is not
            // run again.
            prepareLayout(dc);
            if (isPaintable() && this.m_painter.isVisible(computeTargetRect((DrawContext) null))) {
                drawElements(dc, request);
            }
        }
    }

    void drawSeriesContent(DrawContext dc, SelectionRequest request) {
        int size;
        int i;
        if (dc == null) {
            // API-mode requests are ignored here; hit-testing asks each paintable series to select
            // its content.
            if (!request.isAPIMode()) {
                size = getSize();
                for (i = 0; i < size; i++) {
                    SeriesInfo info = getSeriesAt(i);
                    if (info.isPaintable()) {
                        info.selectContent(request);
                    }
                }
                return;
            }
            return;
        }
        size = getSize();
        i = 0;
        while (i < size) {
            SeriesInfo info = getSeriesAt(i);
            if (info.isPaintable()) {
                info.drawContent(dc);
            }
            i++;
        }
    }

    public abstract void drawElements(DrawContext dc, SelectionRequest request);

    void drawSeriesLayers(DrawContext dc, SelectionRequest request) {
        int size;
        int i;
        if (dc == null) {
            if (request.isAPIMode()) {
                checkSeriesSelectionAPI(request);
                return;
            }
            size = getSize();
            for (i = 0; i < size; i++) {
                SeriesInfo info = getSeriesAt(i);
                if (info.isPaintable()) {
                    info.handleSelection(request);
                }
            }
            return;
        }
        size = getSize();
        i = 0;
        while (i < size) {
            SeriesInfo info = getSeriesAt(i);
            if (info.isPaintable()) {
                // Each paintable series runs preDraw, draw and postDraw in that order, finishing
                // each series before the next starts.
                info.preDraw(dc);
                info.draw(dc);
                info.postDraw(dc);
            }
            i++;
        }
    }

    public boolean do3Dimensional() {
        return getPlot().do3Dimensional();
    }

    @Override
    public boolean doInvalidateAfterOnScreenDrag() {
        return true;
    }

    int getTotalCount() {
        int i = 0;
        int size = getSize();
        while (true) {
            int i2 = size;
            size = i2 - 1;
            // Sums point counts from the last series back; series of 4, 5 and 0 points give 9, and
            // an empty list gives 0.
            if (i2 <= 0) {
                return i;
            }
            i += getSeriesAt(size).getPointCount();
        }
    }

    public LabelContext getChart() {
        return this.m_painter.getChart();
    }

    public short getChartType() {
        return getChart().getChartType();
    }

    public Plot getPlot() {
        return this.m_painter.getPlot();
    }

    public PlotGroup getPrimaryPlotGroup() {
        return getPlot().getPrimaryPlotGroup();
    }

    public LabelFormat getSelectedFormat() {
        return getPlot().getFormat();
    }

    public Object getSelectedItem() {
        return getPlot();
    }

    public String getSelectedTip() {
        // The tip text comes from the painter's resource strings under a fixed ID.
        return this.m_painter.getRscString(1073741834);
    }

    public short getSelectedType() {
        // Selection type code reported for this node.
        return (short) 3;
    }

    public int getSize() {
        return this.m_seriesInfos.getSize();
    }

    public ChartView getView() {
        return this.m_painter.getView();
    }

    public void init() {
        Plot plot = getPlot();
        this.m_bVertical = plot.isVertical();
        this.m_dataLabelLinesInfo.setSource(plot.getDataLabelLines());
        SeriesList plottableSeries = plot.getPlottableSeries(false);
        // A cached object under key 9 means earlier results exist, so replacing a series info must
        // also flag a reset.
        Object cachedObject = this.m_painter.getCachedObject((short) 9);
        int size2 = plottableSeries.getSize();
        // The list is sized to the plottable series count before the slots are filled.
        this.m_seriesInfos.setSize(size2, true);
        for (int i = 0; i < size2; i++) {
            Series series = (Series) plottableSeries.getObject(i);
            SeriesInfo info = getSeriesAt(i);
            // An existing slot is reused only when its info accepts the series type; otherwise a
            // new one comes from the subclass factory.
            if (info == null || !info.checkType(series)) {
                if (cachedObject != null) {
                    this.m_painter.resetRequired = true;
                }
                info = createSeriesInfo(series.getType());
                this.m_seriesInfos.setObject(i, info);
            }
            // Every info, reused or new, is re-initialized with its series.
            info.init(series);
        }
    }

    public abstract boolean isPaintable();

    public abstract void layout(DrawContext dc);

    public boolean isSelectionDraggable() {
        return !this.m_painter.getChart().isPivotGraph();
    }

    void layoutSeries(DrawContext dc) {
        int size = getSize();
        for (int i = 0; i < size; i++) {
            SeriesInfo info = getSeriesAt(i);
            if (info.isPaintable()) {
                info.layout(dc);
            }
        }
    }

    public void preLayoutAutoFirst(DrawContext dc) {
        // Horizontal and vertical margins are each the sum of the painter's two offset values for
        // that axis.
        int i = this.m_painter.m_iX72 + this.m_painter.m_iX144;
        int i2 = this.m_painter.m_iY72 + this.m_painter.m_iY144;
        setBounds(this.m_painter);
        // Negative growth pulls the bounds in by those margins.
        grow(-i, -i2);
        if (this.m_painter.hasLayoutInfo()) {
            LayoutInfo layoutInfo = this.m_painter.getLayoutInfo();
            layoutInfo.initLayout(dc);
            Dimension nb = layoutInfo.getLayoutAt(2);
            Dimension nb2 = layoutInfo.getLayoutAt(0);
            Dimension nb3 = layoutInfo.getLayoutAt(1);
            // When layout info exists, the bounds are shifted by the heights of layout entries 2
            // and 1 and lose the height of entry 0.
            moveY(nb.height);
            moveY(nb3.height);
            this.height -= nb2.height;
        }
    }

    public void preLayoutAutoLast(DrawContext dc) {
    }

    void selectSeries(SelectionRequest request, SeriesInfo info) {
        // Reuses the scratch selection, which also becomes the request's new selectable.
        this.selectionTemp.add(info);
        info.applySelection(this.selectionTemp);
        request.setNewSelectable(this.selectionTemp);
    }

    @Override
    void setAutoPosition(boolean auto) {
        LabelLocation location = getModelLocation();
        // Location and size auto flags always change together here, which is why
        // setAutoPositionAndSize only delegates.
        location.setAutoLocation(auto);
        location.setAutoSize(auto);
    }

    @Override
    void setAutoPositionAndSize(boolean auto) {
        setAutoPosition(auto);
    }

    public void setSelectedFormat(LabelFormat format) throws CellException {
        getPlot().setFormat(format);
    }

    @Override
    public void view2Model() {
        Plot plot = getPlot();
        // Under auto layout the plot growth goes back to 1 in both directions before the view is
        // written to the model.
        if (this.m_painter.m_bAutoLayout) {
            plot.setPlotGrowth(1.0d, 1.0d);
            super.view2Model();
            return;
        }
        LabelLocation location = getModelLocation();
        double d = location.width;
        double d2 = location.height;
        super.view2Model();
        double d3 = location.width;
        double d4 = location.height;
        // Manual resizing scales growth by the size ratio: a width going from 200 to 300 with
        // growth X 1.0 gives 1.5; unchanged sizes leave growth alone.
        if (d != d3 || d2 != d4) {
            plot.setPlotGrowth((d3 / d) * plot.getPlotGrowthX(), (d4 / d2) * plot.getPlotGrowthY());
        }
    }

    @Override
    boolean isPivotOnly() {
        return false;
    }

    public abstract SeriesInfo createSeriesInfo(short s);

    @Override
    BoundsTarget computePaintRect(BoundsTarget rect) {
        boolean pending = true;
        // A pending layout uses the view's draw context only when the view needs a redraw; the
        // view is then reset so the layout is not repeated.
        if (this.m_painter.layoutNeeded) {
            ChartView view = getView();
            if (view.needsRedraw()) {
                // Copies the result so the caller never holds the shared scratch rectangle.
                rect.copy(computeTargetRect(view.drawContext));
                view.reset();
                pending = false;
            }
        }
        if (pending) {
            rect.copy(computeTargetRect((DrawContext) null));
        }
        return rect;
    }

    BoundsTarget getBounds() {
        return this;
    }

    @Override
    protected LabelBase getBackDrop() {
        return getPlot().getBackDrop();
    }

    @Override
    protected ChartTextLabel getLabel() {
        return null;
    }

    @Override
    protected LabelLocation getModelLocation() {
        return getPlot().getLocation();
    }

    BoundsTarget getPaintRectFor(Series series) {
        // Every series shares the group's own bounds; the argument is not used.
        return this;
    }

    SeriesInfo getSeriesAt(int i) {
        return (SeriesInfo) this.m_seriesInfos.getObject(i);
    }

    int indexOfSeries(SeriesInfo info) {
        return this.m_seriesInfos.indexOf(info);
    }

    void markInitNeeded() {
        this.initNeeded = true;
    }

    SeriesInfo findSeriesFor(Series series) {
        int size = getSize();
        while (true) {
            int i = size;
            size = i - 1;
            if (i <= 0) {
                return null;
            }
            SeriesInfo info = getSeriesAt(size);
            // Matches by object identity, searching from the end; returns null when the series has
            // no info.
            if (info.m_series == series) {
                return info;
            }
        }
    }

    public boolean m_bVertical;
    public DataLabelLinesInfo m_dataLabelLinesInfo;
    /**
     * Holds SeriesInfo objects in the order of the plot's plottable series, as set by init.
     */
    public ObjectList m_seriesInfos;
    /**
     * Scratch selection reused by series selection, so its content is only valid until the next
     * such call.
     */
    private SeriesSelection selectionTemp;
    private BoundsTarget plotPaintRect;
    /**
     * Set by the constructor and markInitNeeded, and cleared by checkInit after init runs.
     */
    private boolean initNeeded;
}
