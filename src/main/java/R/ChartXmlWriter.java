/*
 * Serializes one chart object into DrawingML chart XML text on a StringWriter. SerializeChart is
 * the public entry point. It stores the workbook, the data source, the chart and its 3D flag in
 * fields that the helper methods read later, then writes the chartSpace root and calls the writers
 * for the chart body, formatting, print settings, user shapes and pivot extension in a fixed
 * order. writeChart then writes the title, the 3D view and walls, the plot area (one element per
 * plot group, then the axes) and the legend. Series writers take formulas and literal values from
 * the data source by series index and component number. Axis ids from axisId tie each chart group
 * to its axes.
 */
package R;

import app.chart.label.AxisGroup;
import app.chart.label.Axis;
import app.chart.label.AxisTitleBase;
import app.chart.label.CategoryAxis;
import app.chart.label.CategoryScale;
import app.chart.label.ChartTextLabel;
import app.chart.label.DataPoint;
import app.chart.label.DataSource;
import app.chart.label.ErrorBars;
import app.chart.label.LabelBase;
import app.chart.label.LabelLocation;
import app.chart.label.LabelModel;
import app.chart.label.Legend;
import app.chart.label.LegendEntry;
import app.chart.label.LineGroup;
import app.chart.label.Marker;
import app.chart.label.PageSetup;
import app.chart.label.Plot;
import app.chart.label.PlotGroup;
import app.chart.label.Scale;
import app.chart.label.Series;
import app.chart.label.ShapeFormat;
import app.chart.label.TimeScale;
import app.chart.label.Trendline;
import app.chart.label.ValueScale;
import app.chart.label.View3D;

import app.graphics.ColorRef;
import app.chart.label.FillFormat;
import app.graphics.RWPen;

import app.props.ShapeProperties;

import text.collation.CollationSpec;
import text.collation.TextBuffer;
import text.collation.StringUtil;
import text.collation.ValueArray;
import text.collation.ValueFormat;
import text.collation.CellValue;

import com.mirafen.CellException;

import java.io.StringWriter;

/**
 * The fields are set at the start of each SerializeChart call and read by the helpers, so an
 * instance writes one chart at a time and no helper works before SerializeChart has run.
 */
public class ChartXmlWriter {

    /**
     * Read by colorHex, which resolves every written color through this chart's palette.
     */
    private ChartObject chart;
    /**
     * The code casts this to ChartDataSource and TitledDataSource in several places, so the source
     * returned by the chart has to implement both.
     */
    private DataSource dataSource;
    /**
     * Handed to each TextBodyWriter that writeRichText creates for rich text and txPr bodies.
     */
    private Workbook workbook;
    /**
     * Read only by writeLabelStyle, which leaves out data label positions when the plot is 3D.
     */
    private boolean is3D;

    /**
     * Indexed by the stored label position minus one, because position 0 means no dLblPos element.
     * For example, position 3 gives index 2, which is "ctr".
     */
    private static String[] dLblPositions = { "outEnd", "inEnd", "ctr", "inBase", "t", "b", "l", "r", "bestFit" };

    /**
     * Prepares the data source and the chart model first, then records the state the helpers need,
     * and writes the root element and its children in the order the chartSpace element expects:
     * style, pivot source, chart, spPr, txPr, printSettings, userShapes, extLst.
     */
    public void SerializeChart(StringWriter fs, ChartObject c) {
        // Gets the workbook through the sheet that hosts the chart's drawing. Rich text writing
        // needs this workbook.
        this.workbook = Sheet.fromDrawingClient(c.m_dg.getClient()).getBook();
        this.dataSource = c.getDataSource();

        ((ChartDataSource) dataSource).prepareForWrite();

        // Both preparation calls run before anything is written, so every getter used later sees
        // the prepared model.
        c.getChart().prepareForFile();

        // Set after the preparation so that colorHex resolves colors against the chart that is
        // being written.
        chart = c;
        // Taken from the chart's plot. writeChart decides whether to write the view and walls from
        // the chart model's own 3D flag instead.
        is3D = chart.getChart().getPlot().do3Dimensional();

        fs.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // Declares the c, a and r prefixes that every later element and attribute uses.
        fs.write("<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">");

        int style = c.getStyle();
        // A style of 0 writes no style element.
        if (style != 0) {
            fs.write("<c:style val=\"" + style + "\" />");
        }

        // Writes pre-built pivot source markup verbatim, before the chart element.
        writePivotSourceText(c, fs);

        writeChart(c, fs);

        // These are the chartSpace-level spPr and txPr, taken from the chart's own label.
        writeLabelFormat(c.getChart().m_label, fs);

        writeTextProperties(c.getChart().m_label, fs);

        writePrintSettings(c.getChart().getPrintInfo(), fs);

        writeUserShapes(c, fs);

        // The pivot extension closes the document's content, right before the root end tag.
        writePivotSource(c, fs);

        fs.write("</c:chartSpace>");
    }

    /**
     * Only the presence of a user-shape relation is checked. The reference it writes always
     * carries the fixed id rId1.
     */
    private void writeUserShapes(ChartObject c, StringWriter fs) {
        if (c.getChart().getUserShapeRel() != null) {
            fs.write("<c:userShapes r:id=\"rId1\"/>");
        }
    }

    /**
     * Writes stored markup as is, without escaping. A null text writes nothing.
     */
    private void writePivotSourceText(ChartObject c, StringWriter fs) {
        String s = c.getChart().getPivotSourceText();
        if (s != null)
            fs.write(s);
    }

    /**
     * When the chart has any pivot source, the extension is written with every drop-zone flag set
     * to 1. Nothing on the pivot source object changes what is written.
     */
    private void writePivotSource(ChartObject c, StringWriter fs) {
        if (c.getChart().getPivotSource() != null) {
            fs.write(
                    "<c:extLst><c:ext uri=\"{781A3756-C4B2-4CAC-9D66-4F8BD8637D16}\" xmlns:c14=\"http://schemas.microsoft.com/office/drawing/2007/8/2/chart\"><c14:pivotOptions><c14:dropZoneFilter val=\"1\" /><c14:dropZoneCategories val=\"1\" /><c14:dropZoneData val=\"1\" /><c14:dropZoneSeries val=\"1\" /><c14:dropZonesVisible val=\"1\" /></c14:pivotOptions></c:ext></c:extLst>");
        }
    }

    /**
     * Stored pivot format markup is copied unescaped into the chart element, right after the title
     * and autoTitleDeleted.
     */
    private void writePivotFormats(ChartObject c, StringWriter fs) {
        String s = c.getChart().getPivotFmtsText();
        if (s != null)
            fs.write(s);
    }

    /**
     * The margins element must come before pageSetup inside printSettings.
     */
    private void writePrintSettings(PageSetup ps, StringWriter fs) {
        fs.write("<c:printSettings>");
        writePageMargins(ps, fs);
        writePageSetup(ps, fs);
        fs.write("</c:printSettings>");
    }

    /**
     * All six margins are written every time, as the default string form of the values the getters
     * return.
     */
    private void writePageMargins(PageSetup ps, StringWriter fs) {
        fs.write("<c:pageMargins ");
        fs.write("b=\"" + ps.getBottomMargin() + "\" ");
        fs.write("l=\"" + ps.getLeftMargin() + "\" ");
        fs.write("r=\"" + ps.getRightMargin() + "\" ");
        fs.write("t=\"" + ps.getTopMargin() + "\" ");
        fs.write("header=\"" + ps.getHeaderMargin() + "\" ");
        fs.write("footer=\"" + ps.getFooterMargin() + "\" ");
        fs.write("/>");
    }

    /**
     * Leaves out most attributes when they hold their default. For example, letter paper writes no
     * paperSize and a start page of 1 writes no firstPageNumber. Orientation is the one attribute
     * written in every case.
     */
    private void writePageSetup(PageSetup ps, StringWriter fs) {
        fs.write("<c:pageSetup ");
        short paperSize = ps.getPaperSize();
        if (paperSize != PageSetup.kPaperLetter) {
            fs.write("paperSize=\"" + paperSize + "\" ");
        }
        int first = ps.getStartPageNumber();
        // Only start pages above 1 are written. A start page of 0 or 1 writes nothing.
        if (first > 1) {
            fs.write("firstPageNumber=\"" + first + "\" ");
        }
        // Portrait and landscape are both written explicitly.
        if (!ps.isLandscape()) {
            fs.write("orientation=\"portrait\" ");
        } else {
            fs.write("orientation=\"landscape\" ");
        }
        if (ps.isNoColor()) {
            fs.write("blackAndWhite=\"1\" ");
        }
        // useFirstPageNumber is set when page numbering is not automatic, which makes readers
        // honour firstPageNumber.
        if (!ps.isAutoPageNumbering()) {
            fs.write("useFirstPageNumber=\"1\" ");
        }
        // Horizontal and vertical resolution are written only when positive. A value of 0 or less
        // leaves the attribute out.
        short hres = ps.m_sRes;
        if (hres > 0) {
            fs.write("horizontalDpi=\"" + hres + "\" ");
        }
        short vres = ps.m_sVRes;
        if (vres > 0) {
            fs.write("verticalDpi=\"" + vres + "\" ");
        }
        // A single copy, or any count of 1 or less, writes no copies attribute.
        int copies = ps.getNumCopies();
        if (copies > 1) {
            fs.write("copies=\"" + copies + "\" ");
        }
        fs.write("/>");
    }

    /**
     * Writes the chart children in this order: title, autoTitleDeleted, pivot formats, view3D with
     * floor and walls, plotArea, legend, plotVisOnly, dispBlanksAs.
     */
    private void writeChart(ChartObject c, StringWriter fs) {
        fs.write("<c:chart>");

        // The data source's title formula goes to writeTitle. A non-empty formula makes the title
        // be written even when the title object is not visible.
        String title = ((TitledDataSource) dataSource).getTitle();
        writeTitle(c.getChart().getTitle(), fs, title);

        // autoTitleDeleted is written whenever the data source title is null or empty, even if a
        // visible title element was written just before it.
        if (StringUtil.isNullOrEmpty(((TitledDataSource) dataSource).getTitle(), false)) {
            fs.write("<c:autoTitleDeleted val=\"1\"/>");
        }

        writePivotFormats(c, fs);
        // Floor and walls are written only for 3D charts. The side wall and the back wall both
        // take their format from the same getWalls object, so they come out identical.
        if (c.getChartModel().do3Dimensional()) {
            writeView3D(c.getChart().getPlot().getThreed(), fs);
            fs.write("<c:floor>");
            writeFormat(c.getChart().getPlot().getFloor(), fs);
            fs.write("</c:floor>");

            fs.write("<c:sideWall>");
            writeFormat(c.getChart().getPlot().getWalls(), fs);
            fs.write("</c:sideWall>");

            fs.write("<c:backWall>");
            writeFormat(c.getChart().getPlot().getWalls(), fs);
            fs.write("</c:backWall>");
        }
        // The plot area must come before the legend, and both must come before plotVisOnly and
        // dispBlanksAs.
        writePlotArea(c.getChart().getPlot(), fs);
        writeLegend(c.getChart().getLegend(), fs);

        // plotVisOnly appears only when visible-values-only is set. When it is off the element is
        // left out.
        if (c.getChartModel().isPlotVisibleValuesOnly()) {
            fs.write("<c:plotVisOnly val=\"1\"/>");
        }
        // The chart model's empty-value type picks the blanks mode through dispBlanksAs.
        fs.write("<c:dispBlanksAs val=\"" + dispBlanksAs(c.getChartModel().getPlotEmptyValuesType()) + "\"/>");

        fs.write("</c:chart>");

    }

    /**
     * Maps 0 to gap, 1 to zero and 2 to span. Any other type returns null.
     */
    private String dispBlanksAs(int type) {
        switch (type) {
        case 0:
            return "gap";
        case 1:
            return "zero";
        case 2:
            return "span";
        default:
            return null;
        }
    }

    /**
     * Returns early only when the formula is null or empty and the title is hidden. For example, a
     * hidden title with formula "Sheet1!$A$1" is still written, and so is a visible title with no
     * formula.
     */
    private void writeTitle(AxisTitleBase title, StringWriter fs, String formula) {
        if (!(formula != null && formula.length() > 0))
            if (!title.isVisible())
                return;

        fs.write("<c:title>");
        // Text comes first, then layout, then spPr, which is the order the title element expects.
        writeTitleText(title, fs, formula);

        writeLayout(title, fs);

        writeLabelFormat(title, fs);

        fs.write("</c:title>");
    }

    /**
     * Writes the layout, one chart-type element per plot group, the axes, and the plot area's own
     * spPr when it is not the default.
     */
    private void writePlotArea(Plot plot, StringWriter fs) {
        fs.write("<c:plotArea>");
        // The plot area's layout is taken from the plot's label.
        writeLayout(plot.m_label, fs);
        // pie, doughnut and bar-of-pie charts are written without axes
        boolean bWriteAxes = true;

        // PLOTGROUP
        for (int k = 0, count = plot.getPlotGroups(false).getSize(); k < count; ++k) {
            // The size is read once before the loop, but the collection is fetched again on each
            // pass to get group k.
            PlotGroup plotGroup = (PlotGroup) plot.getPlotGroups(false).getObject(k);
            // Group type picks the writer. 0 and 4 go to the bar writer (0 as columns), 1 and 11
            // to the line or stock writer, 2 and 3 to area, 6 to pie, 7 to doughnut, 10 to the
            // of-pie writer, 8 to scatter and 9 to bubble. Any other type writes nothing.
            switch (plotGroup.getType()) {
            case 0:
            case 4: {
                writeBarChart(plotGroup, fs, plotGroup.getType() == 0);
                break;
            }
            case 1:
            case 11:
                writeLineChart(plotGroup, fs);
                break;
            case 2:
            case 3: {
                writeAreaChart(plotGroup, fs);
                break;
            }
            case 6:
                // Once any pie, doughnut or of-pie group appears, no axes are written for the
                // whole plot area, even if other groups in it refer to axis ids.
                bWriteAxes = false;
                writePieChart(plotGroup, fs);
                break;
            case 7:
                bWriteAxes = false;
                writeDoughnutChart(plotGroup, fs);
                break;
            case 10:
                bWriteAxes = false;
                writeOfPieChart(plotGroup, fs);
                break;
            case 8:
                writeScatterChart(plotGroup, fs);
                break;
            case 9:
                writeBubbleChart(plotGroup, fs);
                break;
            default:
                break;
            }

        }

        // The first axis group is always written. The second is written only when the plot reports
        // more than one.
        if (bWriteAxes) {
            writeAxes(plot.getAxesImpl(0), fs);
            if (plot.getAxesCount() > 1)
                writeAxes(plot.getAxesImpl(1), fs);
        }
        // The spPr for the plot area's backdrop is left out when it holds the default backdrop
        // format.
        if (!plot.m_label.isDefaultBackDropFormat(true)) {
            writeLabelFormat(plot.m_label, fs);
        }
        fs.write("</c:plotArea>");
    }

    /**
     * Writes a layout element, which is empty when both position and size are automatic. It can
     * clear the label's location afterwards.
     */
    private void writeLayout(ChartTextLabel label, StringWriter fs) {
        fs.write("<c:layout>");

        // The result of checkLocation is kept so the location can be cleared after it has been
        // written. If it were cleared first, the written values would come from the cleared state.
        boolean bResetLoc = label.checkLocation();

        LabelLocation.RWLocation location = label.getLocation().getRWLocation();

        // manualLayout is needed when either the position or the size is not automatic.
        if ((!location.isAutoLocation()) || !location.isAutoSize()) {
            fs.write("<c:manualLayout>");

            // In offset mode only x and y offsets are written, with no modes, layout target or
            // size.
            if (location.usesOffset()) {
                fs.write("<c:x val=\"" + location.getXOffset() + "\"/>");
                fs.write("<c:y val=\"" + location.getYOffset() + "\"/>");
            } else {
                if (location.isInner())
                    fs.write("<c:layoutTarget val=\"inner\"/>");

                if (!location.isAutoLocation() || !location.isAutoSize()) {
                    // Edge mode makes x and y absolute positions rather than offsets from the
                    // default place.
                    fs.write("<c:xMode val=\"edge\"/>");
                    fs.write("<c:yMode val=\"edge\"/>");
                    fs.write("<c:x val=\"" + location.getX() + "\"/>");
                    fs.write("<c:y val=\"" + location.getY() + "\"/>");
                }
                // Width and height are written only when the size is not automatic. A manual
                // position with auto size writes x and y but no w and h.
                if (!location.isAutoSize()) {
                    fs.write("<c:w val=\"" + location.getWidth() + "\"/>");
                    fs.write("<c:h val=\"" + location.getHeight() + "\"/>");
                }

            }

            fs.write("</c:manualLayout>");
        }

        // The location is cleared only when checkLocation returned false. This happens after the
        // element has been written.
        if (!bResetLoc)
            label.clearLocation();

        fs.write("</c:layout>");
    }

    /**
     * Scatter groups always use the lineMarker style, whatever their series settings are.
     */
    private void writeScatterChart(PlotGroup plotGroup, StringWriter fs) {
        fs.write("<c:scatterChart>");

        fs.write("<c:scatterStyle val=\"lineMarker\"/>");
        writeVaryColors(plotGroup, fs);
        writeSeries(plotGroup, fs);

        // Axis ids must follow the series in the chart-type element.
        writeAxIds(plotGroup, fs);
        fs.write("</c:scatterChart>");

    }

    /**
     * The doughnut element has no axis ids. firstSliceAng and holeSize are written every time, in
     * that order after the series.
     */
    private void writeDoughnutChart(PlotGroup plotGroup, StringWriter fs) {
        fs.write("<c:doughnutChart>");
        writeVaryColors(plotGroup, fs);

        writeSeries(plotGroup, fs);

        fs.write("<c:firstSliceAng val=\"" + plotGroup.getStartAngle() + "\"/>");

        fs.write("<c:holeSize val=\"" + plotGroup.getDoughnutPercent() + "\"/>");

        fs.write("</c:doughnutChart>");
    }

    /**
     * Bubble groups write bubbleScale from the group's bubble size and always set showNegBubbles
     * to 1.
     */
    private void writeBubbleChart(PlotGroup plotGroup, StringWriter fs) {
        fs.write("<c:bubbleChart>");
        writeVaryColors(plotGroup, fs);

        writeSeries(plotGroup, fs);

        fs.write("<c:bubbleScale val=\"" + plotGroup.getBubbleSize() + "\"/>");
        fs.write("<c:showNegBubbles val=\"1\"/>");

        writeAxIds(plotGroup, fs);
        fs.write("</c:bubbleChart>");
    }

    /**
     * Writes an of-pie element. The split settings decide which points move to the second plot,
     * and then the second plot's size and the series lines are written.
     */
    private void writeOfPieChart(PlotGroup plotGroup, StringWriter fs) {
        boolean bAutoSplit = plotGroup.isBOPPOPAutoSplit();

        fs.write("<c:ofPieChart>");
        // The second plot is a bar when isBOPPOPTypeBar is true, and otherwise a pie.
        fs.write("<c:ofPieType val=\"" + (plotGroup.isBOPPOPTypeBar() ? "bar" : "pie") + "\"></c:ofPieType>");
        writeVaryColors(plotGroup, fs);
        writeSeries(plotGroup, fs);
        // Gap width comes after the series and before the split settings. The default of 150 is
        // left out.
        writeGapWidth(plotGroup, fs);

        short type = plotGroup.getBOPPOPSplitType();

        // With auto split, splitType is "auto" and no split position or custom list follows.
        // Otherwise the stored split type is written by name.
        fs.write("<c:splitType val=\"" + (bAutoSplit ? "auto" : getSplitTypeName(type)) + "\"></c:splitType>");

        // Split type 0 writes a position, 1 a value, 2 a percent and 3 a custom list. Other types
        // write only splitType.
        if (!bAutoSplit)
            switch (type) {
            case 0:
                fs.write("<c:splitPos val=\"" + plotGroup.getBOPPOPSplitPosition() + "\"></c:splitPos>");
                break;
            case 1:
                fs.write("<c:splitPos val=\"" + plotGroup.getBOPPOPSplitValue() + "\"></c:splitPos>");
                break;
            case 2:
                fs.write("<c:splitPos val=\"" + plotGroup.getBOPPOPSplitPercent() + "\"></c:splitPos>");
                break;

            case 3: {
                // custom split: list the points moved to the second pie
                fs.write("<c:custSplit>");
                // The candidate points are counted from series 0. A point index is listed when
                // isCustomSplit is true for it. For example, if points 3 and 5 are custom, two
                // secondPiePt elements are written with val 3 and 5.
                int count = plotGroup.getSeries(0).getDataPointCount();
                for (int i = 0; i < count; ++i) {
                    if (plotGroup.isCustomSplit(i))
                        fs.write("<c:secondPiePt val=\"" + i + "\"></c:secondPiePt>");
                }

                fs.write("</c:custSplit>");

                break;
            }
            default:
                break;
            }

        // The second plot's size percent is written in every case, even with auto split.
        fs.write("<c:secondPieSize val=\"" + plotGroup.getBOPPOPSizePercent() + "\"></c:secondPieSize>");

        // Series lines are written only when visible, because writeLines checks visibility.
        writeLines("c:serLines", plotGroup.getSeriesLines(), fs);

        fs.write("</c:ofPieChart>");
    }

    /**
     * Maps 0 to pos, 1 to val, 2 to percent and 3 to cust. Other values return null.
     */
    private String getSplitTypeName(int n) {
        switch (n) {
        case 0:
            return "pos";
        case 1:
            return "val";
        case 2:
            return "percent";
        case 3:
            return "cust";
        default:
            return null;

        }
    }

    /**
     * The 3D pie element gets no firstSliceAng. Its series, and the vary-colors flag, are written
     * the same way as for a flat pie.
     */
    private void writePieChart(PlotGroup plotGroup, StringWriter fs) {
        boolean b3d = plotGroup.do3Dimensional();
        fs.write(b3d ? "<c:pie3DChart>" : "<c:pieChart>");
        writeVaryColors(plotGroup, fs);

        writeSeries(plotGroup, fs);

        if (!b3d) {
            fs.write("<c:firstSliceAng val=\"" + plotGroup.getStartAngle() + "\"></c:firstSliceAng>");
        }

        fs.write(b3d ? "</c:pie3DChart>" : "</c:pieChart>");
    }

    /**
     * Writes a line, 3D line or stock element, sharing the series, drop-line, high-low and up/down
     * bar writers.
     */
    private void writeLineChart(PlotGroup plotGroup, StringWriter fs) {

        boolean b3d = plotGroup.do3Dimensional();
        // Type 11 is the stock variant. The 3D flag still decides about gapDepth and the high-low
        // and up/down bar steps.
        boolean bStock = plotGroup.getType() == 11;

        // A stock group (type 11) is written as a stock chart. That takes no grouping, varyColors or
        // marker element, but it keeps drop lines, high-low lines and up/down bars.
        fs.write(bStock ? "<c:stockChart>" : (b3d ? "<c:line3DChart>" : "<c:lineChart>"));

        // Grouping and varyColors are skipped for stock groups because the stock element has no
        // such children.
        if (!bStock)
            writeGrouping(plotGroup, fs);

        if (!bStock)
            writeVaryColors(plotGroup, fs);

        writeSeries(plotGroup, fs);

        // The marker flag is written only for flat, non-stock line charts.
        if (!b3d) {
            if (!bStock)
                fs.write("<c:marker val=\"1\"></c:marker>");
        }
        // Drop lines are attempted for every variant, and writeLines writes them only when
        // visible.
        writeLines("c:dropLines", plotGroup.getStockDropLines(), fs);

        // gapDepth is written only for 3D groups, after the drop lines.
        if (b3d) {
            fs.write("<c:gapDepth val=\"" + plotGroup.getGapDepth() + "\"></c:gapDepth>");
        }

        // High-low lines are written only for flat groups. This uses the same check as b3d.
        if (!plotGroup.do3Dimensional()) {
            writeLines("c:hiLowLines", plotGroup.getStockHighLowLines(), fs);
        }
        // writeUpDownBars also returns early for 3D groups, so this call writes nothing for them.
        writeUpDownBars(plotGroup, fs);

        writeAxIds(plotGroup, fs);

        fs.write(bStock ? "</c:stockChart>" : (b3d ? "</c:line3DChart>" : "</c:lineChart>"));
    }

    /**
     * Area groups write grouping and varyColors, the series, drop lines, gapDepth for 3D, and axis
     * ids.
     */
    private void writeAreaChart(PlotGroup plotGroup, StringWriter fs) {
        boolean b3d = plotGroup.do3Dimensional();

        fs.write(b3d ? "<c:area3DChart>" : "<c:areaChart>");
        writeGrouping(plotGroup, fs);
        writeVaryColors(plotGroup, fs);

        writeSeries(plotGroup, fs);
        writeLines("c:dropLines", plotGroup.getStockDropLines(), fs);

        if (b3d) {
            fs.write("<c:gapDepth val=\"" + plotGroup.getGapDepth() + "\"></c:gapDepth>");
        }

        writeAxIds(plotGroup, fs);

        fs.write(b3d ? "</c:area3DChart>" : "</c:areaChart>");
    }

    /**
     * Writes a bar or 3D bar element. bColumn sets barDir to col, and otherwise to bar.
     */
    private void writeBarChart(PlotGroup plotGroup, StringWriter fs, boolean bColumn) {
        boolean b3d = plotGroup.do3Dimensional();

        fs.write(b3d ? "<c:bar3DChart>" : "<c:barChart>");
        fs.write((bColumn ? "<c:barDir val=\"col\"" : "<c:barDir val=\"bar\"") + " />");

        String group;

        // Stacked takes precedence over clustered, and percent applies only to stacked. For
        // example, a group that is both stacked and clustered writes "stacked".
        if (plotGroup.isStacked()) {
            group = plotGroup.isPercent() ? "percentStacked" : "stacked";
        } else if (plotGroup.isClustered())
            group = "clustered";
        else
            group = "standard";

        fs.write("<c:grouping val=\"" + group + "\" />");

        writeVaryColors(plotGroup, fs);

        writeSeries(plotGroup, fs);

        writeGapWidth(plotGroup, fs);

        if (b3d) {
            fs.write("<c:gapDepth val=\"" + plotGroup.getGapDepth() + "\"></c:gapDepth>");
        }

        // The stored gap ratio is written negated as overlap. For example, a ratio of 20 writes
        // overlap -20 and a ratio of -50 writes 50. A ratio of 0 leaves the element out.
        int overlap = plotGroup.getBarGapRatio();
        if (overlap != 0) {
            fs.write("<c:overlap val=\"" + (-overlap) + "\"></c:overlap>");
        }

        // Series lines for bar groups are written only when visible.
        writeLines("c:serLines", plotGroup.getSeriesLines(), fs);

        writeAxIds(plotGroup, fs);

        if (b3d)
            fs.write("</c:bar3DChart>");
        else
            fs.write("</c:barChart>");
    }

    /**
     * varyColors appears only when set. When the flag is off, no element is written.
     */
    private void writeVaryColors(PlotGroup plotGroup, StringWriter fs) {
        if (plotGroup.isVaryColors()) {
            fs.write("<c:varyColors val=\"1\"></c:varyColors>");
        }
    }

    /**
     * A gap width of 150 is treated as the default and left out. For example, 200 writes gapWidth
     * 200.
     */
    private void writeGapWidth(PlotGroup plotGroup, StringWriter fs) {
        int gap = plotGroup.getGapWidth();
        if (gap != 150) {
            fs.write("<c:gapWidth val=\"" + gap + "\"></c:gapWidth>");
        }
    }

    /**
     * Series are written in the group's own order, from 0 to getSeriesCount minus one.
     */
    private void writeSeries(PlotGroup plotGroup, StringWriter fs) {
        for (int k = 0, count = plotGroup.getSeriesCount(); k < count; ++k) {
            writeSer(plotGroup.getSeries(k), fs);
        }
    }

    /**
     * Writes one ser element: idx, order, tx, spPr, the type-specific children, dPt, dLbls,
     * trendlines, errBars, the category or x values, the values, the bubble sizes, shape and
     * smooth.
     */
    private void writeSer(Series ser, StringWriter fs) {
        short type = ser.getType();

        fs.write("<c:ser>");
        // The series index is used as idx and also as the key for every data source lookup below.
        // order comes from the display order.
        fs.write("<c:idx val=\"" + ser.getIndex() + "\"/>");

        fs.write("<c:order val=\"" + ser.getDisplayOrder() + "\"/>");

        // represents the series reference

        String seriesTitle = ((ChartDataSource) dataSource).getSeriesData(ser.getIndex()).getComponent(0) // seriestitle
                .getFormula(true);
        // Component 0 of the series data is its title formula, and getName gives its literal name.
        String txt = ((ChartDataSource) dataSource).getSeriesData(ser.getIndex()).getName();

        // A tx element is written when either the formula or the name is non-empty. A non-null
        // formula wins and is written as a string reference. Only a null formula falls back to the
        // escaped name as a literal value.
        if (StringUtil.isNotNullOrEmpty(seriesTitle, false) || StringUtil.isNotNullOrEmpty(txt, false)) {
            fs.write("<c:tx>");

            if (seriesTitle == null)
                fs.write("<c:v>" + XmlUtil.encodeXML(txt) + "</c:v>");
            else
                writeStrRef(seriesTitle, fs);
            fs.write("</c:tx>");
        }

        // The series' own fill and line formatting.
        writeFormat(ser.getBackDrop(), fs);

        // Type picks the extra children. Types 1 and 8 get a non-default marker, types 9, 0 and 4
        // get invertIfNegative when set, and types 7 and 6 get a non-default explosion.
        switch (type) {
        case 1:
        case 8: {
            if (!ser.isDefaultMarker()) {
                writeMarker(ser.m_marker, fs, ser.getIndex());
            }
            break;
        }
        case 9:
        case 0:
        case 4: {
            if (ser.isInvertNegative()) {
                fs.write("<c:invertIfNegative val=\"1\"></c:invertIfNegative>");
            }
            break;
        }
        case 7:
        case 6: {
            if (!ser.isDefaultExplosion())
                fs.write("<c:explosion val=\"" + ser.getExplosion() + "\"></c:explosion>");
            break;
        }
        }

        // Data points and data labels must come before trendlines and error bars inside ser.
        writeDataPoints(ser, fs);

        writeDataLabels(ser, fs);

        // trend lines.
        for (int j = 0, count = ser.getTrendLineCount(); j < count; ++j) {
            // Each trendline the series reports is written in index order.
            writeTrendline(ser.getTrendLineImpl(j), fs);
        }

        // Error bars 2 and 3 form the y pair and 0 and 1 the x pair. In each pair the first is
        // treated as plus and the second as minus.
        writeErrBars(ser.getErrorBarsImpl(2), ser.getErrorBarsImpl(3), "y", fs);
        writeErrBars(ser.getErrorBarsImpl(0), ser.getErrorBarsImpl(1), "x", fs);

        // Component 2 holds the category or x values. Scatter (8) and bubble (9) series use xVal,
        // and other series use cat. The value type chooses a string or number reference.
        writeRefElement(ser, (type == 8 || type == 9) ? "c:xVal" : "c:cat",
                2, ((ChartDataSource) dataSource).getValueType(0, 2), fs);

        // Component 1 holds the plotted values, written as yVal for scatter and bubble series and
        // as val otherwise.
        writeRefElement(ser, (type == 8 || type == 9) ? "c:yVal" : "c:val",
                1, ((ChartDataSource) dataSource).getValueType(0, 1), fs);
        // Bubble series also write their sizes from component 3.
        if (type == 9)
            writeRefElement(ser, "c:bubbleSize", 3,
                    ((ChartDataSource) dataSource).getValueType(0, 3), fs);

        boolean bCylinder = ser.isCylinder();
        boolean bPyramid = ser.isPyramid();

        // Cylinder and pyramid together mean a cone. For example, only isPyramid true writes
        // "pyramid", and neither flag writes no shape element.
        if (bCylinder || bPyramid) {
            String shape = bCylinder && bPyramid ? "cone" : (bCylinder ? "cylinder" : "pyramid");
            fs.write("<c:shape val=\"" + shape + "\"></c:shape>");
        }

        // smooth is written only for type 1 series that are smoothed. The value comes from string
        // concatenation of the boolean.
        if (type == 1) {
            boolean bSmooth = ser.isSmoothedLine();
            if (bSmooth)
                fs.write("<c:smooth val=\"" + bSmooth + "\"></c:smooth>");
        }

        fs.write("</c:ser>");
    }

    /**
     * Writes a string reference with an escaped formula and no cache.
     */
    private void writeStrRef(String text, StringWriter fs) {
        fs.write("<c:strRef>");
        fs.write("<c:f>" + XmlUtil.encodeXML(text) + "</c:f>");
        fs.write("</c:strRef>");
    }

    /**
     * Looks up the marker settings for the given series index. An automatic marker writes nothing
     * at all.
     */
    private void writeMarker(Marker marker, StringWriter fs, int seriesIndex) {
        Marker.RWMarkerImpl rwMarker = marker.getRWMarker(seriesIndex);

        if (!rwMarker.isAuto()) {
            fs.write("<c:marker>");
            fs.write("<c:symbol val=\"" + getMarkerSymbol(rwMarker.getStyle()) + "\"/>");
            // The symbol is written in every case. Style 0 maps to "none", so size and formatting
            // are skipped for it.
            if (rwMarker.getStyle() != 0) // if no symbol, nothing more is written
            {
                fs.write("<c:size val=\"" + rwMarker.getSize() + "\"/>");
                if (!rwMarker.isDefaultFormat())
                    writeShapeProps(rwMarker, fs);

            }
            fs.write("</c:marker>");
        }

    }

    /**
     * Maps marker styles to symbol names. Styles 3 and 10 both become triangle, and 7 and 11 both
     * become dash. Unknown styles return null.
     */
    private String getMarkerSymbol(int type) {
        switch (type) {
        case 0:
            return "none";
        case 9:
            return "plus";
        case 4:
            return "x";
        case 5:
            return "star";
        case 1:
            return "square";
        case 8:
            return "circle";
        case 3:
        case 10:
            return "triangle";
        case 7:
        case 11:
            return "dash";
        case 6:
            return "dot";
        case 2:
            return "diamond";
        }
        return null;
    }

    /**
     * Writes a dPt for each point that has a backdrop and also has an explosion, an invert flag, a
     * marker or a non-default fill or line. Points that lack a backdrop are skipped, whatever else
     * they set.
     */
    private void writeDataPoints(Series ser, StringWriter fs) {
        int dataPoints = ser.getDataPointCount();
        for (int i = 0; i < dataPoints; ++i) {
            DataPoint dp = ser.getDataPoint(i);

            if (dp.hasBackDrop()) {
                // The fill and line are wrapped in a ShapeFormat only to test whether they differ
                // from the default.
                ShapeProperties props = new ShapeFormat(null, dp.getBackDropImpl().getFill(), dp.getBackDropImpl()
                        .getLineStyle());

                if (dp.hasExplosion() || dp.hasInvertNegative() || dp.hasMarker() || !props.isDefaultFormat()) {

                    fs.write("<c:dPt>");
                    fs.write("<c:idx val=\"" + i + "\"/>");

                    // At point level, invertIfNegative is written with an explicit 0 or 1, so a
                    // point can turn off a series-level setting.
                    if (dp.hasInvertNegative())
                        fs.write("<c:invertIfNegative val=\"" + (dp.isInvertNegative() ? 1 : 0) + "\"/>");

                    if (dp.hasMarker()) {
                        writeMarker(dp.getMarker(), fs, ser.getIndex());
                    }

                    if (dp.hasExplosion())
                        fs.write("<c:explosion val=\"" + dp.getExplosion() + "\"/>");

                    // fill formatting
                    writeFormat(dp.getBackDropImpl(), fs);

                    // The idx here is the point's position in the series, not the series index.
                    fs.write("</c:dPt>");
                }
            }
        }
    }

    /**
     * Writes dLbls when the series label type is non-zero or any point has its own label or style.
     * Without either, nothing is written.
     */
    private void writeDataLabels(Series aSeries, StringWriter fs) {
        LabelModel dl = aSeries.getDataLabel();
        boolean bWrite = dl.getStyleImpl().m_sType != 0;

        int dataPointCount = aSeries.getDataPointCount();
        if (!bWrite) {
            for (int i = 0; i < dataPointCount; ++i) {
                DataPoint dp = aSeries.getDataPointImpl(i);
                if (dp.m_dataLabel.hasLabel() || dp.m_dataLabel.hasStyle()) {
                    bWrite = true;
                    break;
                }
            }

        }

        if (bWrite) {
            fs.write("<c:dLbls>");

            // Point labels come first. Then either the series-level style is written, or a delete
            // flag when the series label type is 0. For example, a series of type 0 whose point 2
            // has a label writes one dLbl and delete 1.
            for (int i = 0; i < dataPointCount; ++i)
                writeDataLabel(aSeries, i, fs);

            if (dl.getStyleImpl().m_sType != 0) {
                writeLabelStyle(dl, fs);

                // showLeaderLines and the leader line formatting are written only when the leader
                // lines are visible.
                if (dl.getLeaderLines().isVisible()) {
                    fs.write("<c:showLeaderLines val=\"1\"></c:showLeaderLines>");

                    writeLines("c:leaderLines", dl.getLeaderLines(), fs);
                }

            } else
                writeDeleted(fs);

            fs.write("</c:dLbls>");
        }
    }

    /**
     * Writes nothing for invisible lines. The element name is passed in with its prefix, so one
     * method serves every kind of line.
     */
    private void writeLines(String elem, LineGroup lines, StringWriter fs) {
        if (lines.isVisible()) {
            fs.write("<" + elem + ">");
            writeShapeProps(lines.getRWLine(), fs);
            fs.write("</" + elem + ">");
        }
    }

    /**
     * Writes one dLbl for a point that has a label or style. Layout and text are written only when
     * the point has its own label object.
     */
    private void writeDataLabel(Series ser, int at, StringWriter fs) {
        DataPoint dp = ser.getDataPointImpl(at);
        if (dp.m_dataLabel.hasLabel() || dp.m_dataLabel.hasStyle()) {

            fs.write("<c:dLbl>");

            fs.write("<c:idx val=\"" + at + "\"></c:idx>");

            if (dp.m_dataLabel.hasLabel()) {
                writeLayout(dp.m_dataLabel.getLabelImpl(), fs);

                // Custom text is written only when the label's text is not automatic.
                if (!dp.m_dataLabel.getStyleImpl().isAutoText())
                    writeTitleText(dp.m_dataLabel.getLabelImpl(), fs, null);

            }

            writeLabelStyle(dp.m_dataLabel, fs);

            fs.write("</c:dLbl>");
        }
    }

    /**
     * Writes the label children in schema order: numFmt, spPr, txPr, dLblPos, the show flags and
     * the separator.
     */
    private void writeLabelStyle(LabelModel aLabel, StringWriter fs) {
        if (aLabel.hasLabel())
            writeNumFmt(aLabel.getLabelImpl(), fs);

        if (aLabel.hasLabel()) {
            writeLabelFormat(aLabel.getLabelImpl(), fs);

            writeTextProperties(aLabel.getLabelImpl(), fs);

        }

        // Position 0 means none. Any other value picks from dLblPositions with an offset of one.
        // For example, position 9 gives "bestFit".
        short dLabelPos = aLabel.getStyleImpl().getPosition();
        if (dLabelPos != 0) {

            // label positions are not written for 3D charts
            if (!is3D)
                fs.write("<c:dLblPos val=\"" + dLblPositions[dLabelPos - 1] + "\"/>");
        }

        if (aLabel.hasLabel() || aLabel.hasStyle()) {
            // The type bits select what the label shows: 4 the value, 2 the category name, 1 the
            // series name, 8 the percentage and 16 the bubble size.
            short writeFlags = aLabel.getStyleImpl().m_sType;

            if ((writeFlags & 4) != 0) {
                // value
                fs.write("<c:showVal val=\"1\"></c:showVal>");
            }
            if ((writeFlags & 2) != 0) {
                // category name
                fs.write("<c:showCatName val=\"1\"></c:showCatName>");

            }
            if ((writeFlags & 1) != 0) {
                // series name
                fs.write("<c:showSerName val=\"1\"></c:showSerName>");

            }
            if ((writeFlags & 8) != 0) {
                // percentage
                fs.write("<c:showPercent val=\"1\"></c:showPercent>");

            }
            if ((writeFlags & 0x10) != 0) {
                // bubble size
                fs.write("<c:showBubbleSize val=\"1\"></c:showBubbleSize>");

            }

            String separator = aLabel.getStyleImpl().m_separator;

            if (separator != null) {

                // the default separator is not written
                boolean bSkipSep = false;
                // With flags 10 (category name plus percentage) the default separator is a
                // newline, and with any other flags it is a comma. For example, flags 5 with ","
                // is skipped but flags 5 with ";" is written.
                if (writeFlags == 10) {
                    bSkipSep = "\n".equals(separator);
                } else
                    bSkipSep = ",".equals(separator);

                if (!bSkipSep)
                    fs.write("<c:separator>" + XmlUtil.encodeXML(separator) + "</c:separator>");

            }

        }
    }

    /**
     * Writes numFmt only for a non-default format. The format code is produced by unparsing the
     * stored format with the label's collation spec and its locale info, and sourceLinked is 1 or
     * 0 from the link flag.
     */
    private void writeNumFmt(ChartTextLabel ctl, StringWriter fs) {
        if (!ctl.isDefaultValueFormat()) {
            fs.write("<c:numFmt ");

            ValueFormat format = ctl.m_valueFormat;

            TextBuffer formatString = new TextBuffer();

            CollationSpec spec = ctl.getGroup();

            format.unparse(spec, spec.getBasicLocaleInfo(), formatString);

            fs.write("formatCode=\"" + XmlUtil.encodeXML(formatString.toString()) + "\" ");

            fs.write("sourceLinked=\"" + (ctl.m_bValueFormatLinked ? "1" : "0") + "\"");

            fs.write("/>");
        }
    }

    /**
     * Writes delete with 1 in every case. writeDeleteFlag is the variant that can write either
     * value.
     */
    private void writeDeleted(StringWriter fs) {
        fs.write("<c:delete val=\"1\"/>");
    }

    private void writeDeleteFlag(StringWriter fs, boolean del) {
        fs.write("<c:delete val=\"" + (del ? "1" : "0") + "\"/>");

    }

    /**
     * The group lists its x and y axis ids, plus the z id when it is 3D. They match the ids that
     * writeAxis writes, because both use axisId.
     */
    private void writeAxIds(PlotGroup group, StringWriter fs) {
        AxisGroup axes = group.getAxes();

        fs.write("<c:axId val=\"" + axisId(axes, X_AXIS) + "\"/>");
        fs.write("<c:axId val=\"" + axisId(axes, Y_AXIS) + "\"/>");

        if (group.do3Dimensional())
            fs.write("<c:axId val=\"" + axisId(axes, Z_AXIS) + "\"/>");

    }

    /**
     * Axis ids come from the axis objects' hash codes, so they only need to agree within one
     * document. The chart group's axId, the axis's own axId and the crossing axis's crossAx all
     * come from this function. A secondary group's x axis always gets id 1, and writeAxis deletes
     * any axis with id 1. An unknown axis type gives -1.
     */
    private int axisId(AxisGroup group, int axisType) {
        switch (axisType) {
        case 0:
            // a secondary group uses the fixed id 1 for its x axis
            return group.isPrimary() ? group.getXAxisImpl().hashCode() : 1;
        case 1:
            return group.getYAxisImpl().hashCode();
        case 2:
            return group.getZAxisImpl().hashCode();
        }
        return -1;
    }

    /**
     * Maps trendline types: -1 to linear, 0 to poly, 1 to exp, 2 to log, 3 to power and 4 to
     * movingAvg. Unknown types give an empty string.
     */
    private String getTrendlineType(int type) {
        switch (type) {
        case -1:
            return "linear";
        case 0:
            return "poly";
        case 1:
            return "exp";
        case 2:
            return "log";
        case 3:
            return "power";
        case 4:
            return "movingAvg";
        }
        return "";
    }

    /**
     * Writes the trendline children in schema order: name, type, order or period, forward,
     * backward, intercept, the display flags, then spPr.
     */
    private void writeTrendline(Trendline trend, StringWriter fs) {
        fs.write("<c:trendline>");
        fs.write("<c:name>" + XmlUtil.encodeXML(trend.getName()) + "</c:name>"); // name

        short nTrendType = trend.getType();
        fs.write("<c:trendlineType val=\"" + getTrendlineType(nTrendType) + "\"/>");

        // Only polynomial lines (0) need an order, and only moving averages (4) need a period.
        switch (nTrendType) {
        case 0:
            fs.write("<c:order val=\"" + trend.getOrder() + "\"/>");
            break;

        case 4:
            fs.write("<c:period val=\"" + trend.getPeriod() + "\"/>");
            break;
        }

        // A forecast of 0 in either direction is left out.
        double forward = trend.getForecastForward();
        if (forward != 0)
            fs.write("<c:forward val=\"" + forward + "\"/>"); // forward
        double backward = trend.getForecastBackward();
        if (backward != 0)
            fs.write("<c:backward val=\"" + backward + "\"/>"); // backward

        // An intercept is written only for exponential (1), linear (-1) and polynomial (0) lines,
        // and only when the intercept is not automatic.
        if (nTrendType == 1 || nTrendType == -1 || nTrendType == 0)
            if (!trend.isAutoIntercept())
                fs.write("<c:intercept val=\"" + trend.getIntercept() + "\"/>"); // intercept

        if (trend.isDisplayRSquared())
            fs.write("<c:dispRSqr val=\"1\"/>");
        if (trend.isDisplayEquation())
            fs.write("<c:dispEq val=\"1\"/>");

        // line
        writeShapeProps(trend.getRWLine(), fs);

        fs.write("</c:trendline>");

    }

    /**
     * Maps source 2 to fixedVal, 1 to percentage and 3 to stdDev. Any other source also gives
     * fixedVal.
     */
    private String getErrorValueType(int source) {
        switch (source) {
        case 2:
            return "fixedVal";

        case 1:
            return "percentage";

        case 3:
            return "stdDev";
        }

        return "fixedVal";
    }

    /**
     * Merges a plus and minus pair into one errBars element for the given direction.
     */
    private void writeErrBars(ErrorBars bar1, ErrorBars bar2, String dir, StringWriter fs) {
        boolean vis1 = bar1.isVisible();
        boolean vis2 = bar2.isVisible();

        // When neither bar is visible, nothing is written for this direction.
        if (!vis1 && !vis2)
            return;

        fs.write("<c:errBars>");
        fs.write("<c:errDir val=\"" + dir + "\"/>");

        // For example, only the second bar visible writes "minus".
        fs.write("<c:errBarType val=\"" + (vis1 && vis2 ? "both" : (vis1 ? "plus" : "minus")) + "\"/>");

        // settings are taken from the visible bar of the pair
        ErrorBars p = vis1 ? bar1 : bar2;

        // When both bars are visible, the value type, end cap and value all come from the first
        // bar, and the second bar's settings are not used.
        fs.write("<c:errValType val=\"" + getErrorValueType(p.getSource()) + "\"/>");

        if (!p.isTeeTop())
            fs.write("<c:noEndCap val=\"1\"/>");

        // The value is written in every case, even for value types that may not use it.
        fs.write("<c:val val=\"" + p.getValue() + "\"/>"); // value

        if (vis1)
            writeShapeProps(bar1.getRWLine(), fs);
        else
            writeShapeProps(bar2.getRWLine(), fs);

        fs.write("</c:errBars>");
    }

    /**
     * Literal values win over references. When there is no literal array and the formula is null,
     * nothing is written for the element.
     */
    private void writeRefElement(Series series, String elem, int component, String valType, StringWriter fs) {
        int index = series.getIndex();
        if (writeLiteral(series, elem, index, component, valType, fs)) {
            return;
        }

        String reference = ((ChartDataSource) dataSource).getSeriesData(index).getComponent(component)
                .getFormula(true);

        if (reference != null) {
            fs.write("<" + elem + ">");

            // Multi-level formulas are checked first. After that, a "text" value type (any case)
            // gives a string reference and anything else a number reference.
            if (((ChartDataSource) dataSource).isMultiLevelFormula(index, component))
                writeMultiLevelRef(reference, fs);
            else if (valType.equalsIgnoreCase("text"))
                writeStrRef(reference, fs);
            else
                writeNumRef(reference, fs);

            fs.write("</" + elem + ">");
        }
    }

    /**
     * Writes a multi-level string reference with the escaped formula and no cache.
     */
    private void writeMultiLevelRef(String fmla, StringWriter fs) {
        fs.write("<c:multiLvlStrRef>");
        fs.write("<c:f>" + XmlUtil.encodeXML(fmla) + "</c:f>");
        fs.write("</c:multiLvlStrRef>");
    }

    /**
     * The numCache is written empty, with no points.
     */
    private void writeNumRef(String fmla, StringWriter fs) {
        fs.write("<c:numRef>");
        fs.write("<c:f>" + XmlUtil.encodeXML(fmla) + "</c:f>");
        fs.write("<c:numCache/>");
        fs.write("</c:numRef>");
    }

    /**
     * Writes inline values when the data source holds a value array for this series and component,
     * and returns whether it did.
     */
    private boolean writeLiteral(Series series, String elem, int index, int component, String dataType,
            StringWriter fs) {
        ValueArray array = ((ChartDataSource) dataSource).getValueArray(index, component);
        if (array != null) {
            fs.write("<" + elem + ">");

            // A "numeric" type gives a number literal, and any other type a string literal.
            String str = (dataType.equalsIgnoreCase("numeric") ? "c:numLit" : "c:strLit");
            fs.write("<" + str + ">");
            int count = array.getColCount();
            // Only row 0 of the array is used. ptCount is the column count, while points past row
            // 0's length are skipped. For example, 5 columns with a row of 3 values writes ptCount
            // 5 and points 0 to 2.
            fs.write("<c:ptCount val=\"" + count + "\"></c:ptCount>");

            for (int i = 0; i < count; ++i) {
                if (i < array.m_rows[0].length) {
                    fs.write("<c:pt ");
                    fs.write("idx=\"" + i);
                    fs.write("\">");

                    fs.write("<c:v>");
                    CellValue cv = array.m_rows[0][i];
                    // Numbers use String.valueOf, and text is formatted with the data source's
                    // locale and escaped. Any other type writes an empty value element.
                    if (dataType.equalsIgnoreCase("numeric")) {
                        fs.write(String.valueOf(cv.getNumber()));
                    } else if (dataType.equalsIgnoreCase("text")) {
                        TextBuffer d = new TextBuffer();
                        cv.getText(d, ((ChartDataSource) dataSource).getLocaleInfo());
                        fs.write(XmlUtil.encodeXML(d.toString()));
                    }
                    // end of value.
                    fs.write("</c:v>");
                    fs.write("</c:pt>");
                }
            }

            fs.write("</" + str + ">");
            fs.write("</" + elem + ">");
            return true;
        }

        return false;
    }

    /**
     * Maps placement 0 to b, 1 to tr, 2 to t, 3 to r and 4 to l. Other placements return null.
     */
    private String getLegendPosition(int n) {
        switch (n) {
        case 0:
            return "b";
        case 1:
            return "tr";
        case 3:
            return "r";
        case 4:
            return "l";
        case 2:
            return "t";
        }
        return null;
    }

    /**
     * Writes a legend only when it is visible: position, entries, layout, spPr, then txPr.
     */
    private void writeLegend(Legend legend, StringWriter fs) {
        if (legend.isVisible()) {

            fs.write("<c:legend>");
            fs.write("<c:legendPos val=\"" + getLegendPosition(legend.getPlacement()) + "\"></c:legendPos>");

            for (int i = 0, itemCount = legend.getItemCount(); i < itemCount; ++i)
                writeLegendEntry(legend.getItemImpl(i), i, fs);

            writeLayout(legend, fs);

            writeLabelFormat(legend, fs);

            writeTextProperties(legend, fs);

            fs.write("</c:legend>");
        }
    }

    /**
     * The idx written is the entry's position in the legend, passed in by the caller.
     */
    private void writeLegendEntry(LegendEntry entry, int idx, StringWriter fs) {
        // only hidden entries or entries with their own label are written
        if (entry.isVisible() && !entry.hasLabel())
            return;

        fs.write("<c:legendEntry>");

        fs.write("<c:idx val=\"" + idx + "\"></c:idx>");

        if (!entry.isVisible())
            writeDeleted(fs);

        if (entry.hasLabel())
            writeTextProperties(entry.getLabelImpl(), fs);

        fs.write("</c:legendEntry>");
    }

    /**
     * Wraps the object's fill and line in a ShapeFormat so they go through the same spPr writer as
     * every other shape.
     */
    protected void writeFormat(LabelBase obj, StringWriter fs) {
        writeShapeProps(new ShapeFormat(null, obj.getFill(), obj.getLineStyle()), fs);
    }

    protected void writeLabelFormat(ChartTextLabel label, StringWriter fs) {
        writeShapeProps(new ShapeFormat(null, label.getFill(), label.getLineStyle()), fs);
    }

    /**
     * spPr is written when a used fill is not automatic or a used line has a non-automatic pen.
     * Once written, a used but automatic pen still writes the default thin line from writeLine.
     * For example, a solid fill with an automatic line gives both a fill and that line.
     */
    protected void writeShapeProps(ShapeProperties props, StringWriter fs) {
        if (props.isFillUsed() && !props.getFill().isAuto() || props.isLineUsed() && !props.getPen().isAuto()) {

            fs.write("<c:spPr>");

            if (props.isFillUsed()) {
                writeFill(props.getFill(), fs);
            }
            if (props.isLineUsed()) {
                writeLine(props.getPen(), fs);
            }
            writeShadow(props, fs);
            fs.write("</c:spPr>");
        }
    }

    /**
     * A shadow flag writes one fixed outer shadow effect, with no settings taken from the shape.
     */
    private void writeShadow(ShapeProperties shape, StringWriter fs) {
        if (shape.isShadow()) {
            fs.write("<a:effectLst><a:outerShdw dist=\"35921\" dir=\"2700000\" algn=\"br\">\n"
                    + "<a:srgbClr val=\"000000\" />\n" + "</a:outerShdw>\n" + "</a:effectLst>");
        }
    }

    /**
     * An automatic fill writes nothing. Solid, pattern and transparent are tested in that order,
     * and a fill that is none of these also writes nothing.
     */
    private void writeFill(FillFormat format, StringWriter fs) {
        if (format.isAuto())
            return;

        if (format.isSolid()) {
            writeFillContent(format, fs);
        } else if (format.isPattern()) {
            writePatternFill(format, fs);

        } else if (format.isTransparent()) {
            writeNoFill(fs);
        }
    }

    private void writeNoFill(StringWriter fs) {
        fs.write("<a:noFill/>");

    }

    /**
     * A stored gradient is copied as ready-made markup and replaces the solid color.
     */
    protected void writeFillContent(FillFormat format, StringWriter fs) {
        String gradient = format.getGradientString();
        if (gradient != null) {
            // the gradient is already stored as xml
            fs.write(gradient);

            return;
        }

        // The foreground value is written through colorHex, so it is resolved by the chart
        // palette.
        writeSolidFillIndex(format.getForegroundColor(), fs);
    }

    protected void writeSolidFillIndex(int index, StringWriter fs) {
        fs.write("<a:solidFill>");
        fs.write("<a:srgbClr val=\"" + colorHex(index) + "\"/>");
        fs.write("</a:solidFill>");
    }

    /**
     * Both branches go through colorHex, so both the index and the RGB value are passed to the
     * palette's getRGB before they are written.
     */
    protected void writeSolidFill(ColorRef colorRef, StringWriter fs) {
        fs.write("<a:solidFill>");
        if (colorRef.isIndexOnly()) {
            fs.write("<a:srgbClr val=\"" + colorHex(colorRef.getIndex()) + "\"/>");
        } else
            fs.write("<a:srgbClr val=\"" + colorHex(colorRef.getRGB()) + "\"/>");
        fs.write("</a:solidFill>");
    }

    private void writeColorElement(String elem, int argb, StringWriter fs) {
        fs.write("<" + elem + ">");
        fs.write("<a:srgbClr val=\"" + colorHex(argb) + "\"/>");
        fs.write("</" + elem + ">");
    }

    /**
     * Resolves the value through the chart palette, then keeps the low 24 bits as hex with a width
     * of 6. For example, a resolved 0x12FF8000 becomes 0xFF8000.
     */
    private String colorHex(int argb) {
        int value = chart.getPalette().getRGB(argb);

        TextBuffer buf = new TextBuffer();
        buf.appendHex(value & 0xffffff, 6);
        return buf.toString();
    }

    /**
     * A pattern fill needs its preset name, then the foreground and the background colors, in that
     * order.
     */
    private void writePatternFill(FillFormat format, StringWriter fs) {

        fs.write("<a:pattFill prst=\"");

        fs.write(getPatternName(format.getPattern()) + "\">");

        writeColorElement("a:fgClr", format.getForegroundColor(), fs);

        writeColorElement("a:bgClr", format.getBackgroundColor(), fs);

        fs.write("</a:pattFill>");
    }

    /**
     * Maps pattern indexes 0 to 47 to preset names. Unknown indexes return null.
     */
    private String getPatternName(int pattern) {
        switch (pattern) {
        case 0:
            return "pct5";
        case 1:
            return "pct50";
        case 2:
            return "ltDnDiag";
        case 3:
            return "vert";
        case 4:
            return "dashDnDiag";
        case 5:
            return "zigZag";
        case 6:
            return "divot";
        case 7:
            return "smGrid";
        case 8:
            return "pct10";
        case 9:
            return "pct60";
        case 10:
            return "ltUpDiag";
        case 11:
            return "horz";
        case 12:
            return "dashUpDiag";
        case 13:
            return "wave";
        case 14:
            return "dotGrid";
        case 15:
            return "lgGrid";
        case 16:
            return "pct20";
        case 17:
            return "pct70";
        case 18:
            return "dkDnDiag";
        case 19:
            return "narVert";
        case 20:
            return "dashHorz";
        case 21:
            return "diagBrick";
        case 22:
            return "dotDmnd";
        case 23:
            return "smCheck";
        case 24:
            return "pct25";
        case 25:
            return "pct75";
        case 26:
            return "dkUpDiag";
        case 27:
            return "narHorz";
        case 28:
            return "dashVert";
        case 29:
            return "horzBrick";
        case 30:
            return "shingle";
        case 31:
            return "lgCheck";
        case 32:
            return "pct30";
        case 33:
            return "pct80";
        case 34:
            return "wdDnDiag";
        case 35:
            return "dkVert";
        case 36:
            return "smConfetti";
        case 37:
            return "weave";
        case 38:
            return "trellis";
        case 39:
            return "openDmnd";
        case 40:
            return "pct40";
        case 41:
            return "pct90";
        case 42:
            return "wdUpDiag";
        case 43:
            return "dkHorz";
        case 44:
            return "lgConfetti";
        case 45:
            return "plaid";
        case 46:
            return "sphere";
        case 47:
            return "solidDmnd";
        }
        return null;
    }

    /**
     * A non-automatic pen writes its width when it is non-zero, and then either no fill when
     * transparent, or a solid color with a dash preset unless the style is 1. An automatic pen
     * writes a fixed thin solid line in palette color 0.
     */
    private void writeLine(RWPen format, StringWriter fs) {
        if (!format.isAuto()) {
            fs.write("<a:ln ");

            if (format.getWidthEMUs() != 0) // a zero width is not written
                fs.write("w=\"" + format.getWidthEMUs() + "\"");

            fs.write(">");

            if (format.isTransparent()) {
                writeNoFill(fs);
            } else {
                if (!format.isAuto())
                    writeSolidFill(format.getColor(), fs);

                // Dash style 1 is solid and is left out, because solid is the default for a line.
                short dashStyle = (short) format.getStyle();
                if (dashStyle != 1) {
                    fs.write("<a:prstDash val=\"" + getDashName(dashStyle) + "\"></a:prstDash>");
                }
            }

            fs.write("</a:ln>");
        } else {
            // automatic lines are written as a thin solid line
            fs.write("<a:ln ");

            fs.write("w=\"9525\"");
            fs.write(">");

            fs.write("<a:solidFill>");
            fs.write("<a:srgbClr val=\"" + colorHex(0) + "\"/>");
            fs.write("</a:solidFill>");

            fs.write("<a:prstDash val=\"solid\" />");

            fs.write("</a:ln>");
        }
    }

    /**
     * Maps dash styles 1 to 9 to preset names. Other values return null.
     */
    private String getDashName(int dashStyle) {
        switch (dashStyle) {
        case 1:
            return "solid";
        case 2:
            return "dot";
        case 3:
            return "sysDash";
        case 4:
            return "dash";
        case 5:
            return "dashDot";
        case 6:
            return "lgDash";
        case 7:
            return "lgDashDot";
        case 8:
            return "lgDashDotDot";
        case 9:
            return "sysDashDotDot";
        }
        return null;
    }

    /**
     * The primary group writes x, then y, then z when it uses a z axis. A secondary group writes y
     * before x. A CellException is printed, and the group's remaining axes are then not written.
     */
    private void writeAxes(AxisGroup group, StringWriter fs) {
        try {
            if (group.isPrimary()) {
                writeAxis(group, X_AXIS, Y_AXIS, fs);
                writeAxis(group, Y_AXIS, X_AXIS, fs);
                if (group.usesZAxis()) {
                    writeAxis(group, Z_AXIS, Y_AXIS, fs);
                }
            } else {
                writeAxis(group, Y_AXIS, X_AXIS, fs);
                writeAxis(group, X_AXIS, Y_AXIS, fs);
            }
        } catch (CellException ce) {
            ce.printStackTrace();
        }
    }

    /**
     * Writes one axis element: id, scaling, delete, position, gridlines, title, number format,
     * ticks, spPr, txPr, crossing axis, crosses, and then the scale-specific units.
     */
    private void writeAxis(AxisGroup axisGroup, int axisType, int crossingAxisType, StringWriter fs) throws CellException {
        // Axis type 1 picks y, 2 picks z and anything else picks x. The crossing axis can only be
        // y or x.
        Axis axis = axisType != Y_AXIS ? (axisType != Z_AXIS ? axisGroup.getXAxisImpl() : axisGroup.getZAxisImpl())
                : axisGroup.getYAxisImpl();

        Axis crossingAxis = crossingAxisType == Y_AXIS ? axisGroup.getYAxisImpl() : axisGroup
                .getXAxisImpl();

        Scale scale = axis.getScale();

        short scaleType = axis.getScale().getType();
        String xmlElem = null;
        // Scale type 2 is a date axis, 1 a value axis and 3 a series axis. Any other type is
        // written as a category axis.
        switch (scaleType) {
        case 2:
            xmlElem = "c:dateAx";
            break;
        case 1:
            xmlElem = "c:valAx";
            break;
        case 3:
            xmlElem = "c:serAx";
            break;
        default:
            xmlElem = "c:catAx";
        }

        fs.write("<" + xmlElem + ">");

        int axNum = axisId(axisGroup, axisType);

        fs.write("<c:axId val=\"" + axNum + "\"/>");
        fs.write("<c:scaling>");

        // Category and series scales write only the orientation. Value and date scales also write
        // their bounds.
        switch (scaleType) {
        case 0:
        case 3:
            writeOrientation(scale, fs);
            break;
        case 1:
            writeValueScale(axis.getValueScaleImpl(), fs);
            break;
        case 2:
            writeTimeScale(axis.getTimeScaleImpl(), fs);
            break;

        default:
            break;
        }

        fs.write("</c:scaling>");

        boolean del = false;
        // An axis is marked deleted when it is hidden or when its id is 1, which axisId gives
        // every secondary x axis.
        if (axNum == 1 || !axis.isVisible()) {
            del = true;
        }

        writeDeleteFlag(fs, del);

        // axPos is worked out from the group and axis type by getAxPos.
        fs.write("<c:axPos val=\"" + getAxPos(axisGroup, axisType) + "\"/>");

        writeLines("c:majorGridlines", axis.getMajorGrid(), fs);
        writeLines("c:minorGridlines", axis.getMinorGrid(), fs);

        String txt = null;

        // The title formula comes from the data source by axis type and group, 0 for primary and 1
        // for secondary. Other kinds of source give null.
        if (dataSource instanceof ChartDataSource) {
            txt = ((ChartDataSource) dataSource).getAxisTitle((short) axisType,
                    axisGroup.isPrimary() ? 0 : 1);
        }

        // the title of a secondary category axis is not written
        if (scaleType != 0 || axisGroup.isPrimary())
            writeTitle(axis.getTitle(), fs, txt);

        // The number format comes from the axis labels and is left out when it is the default.
        writeNumFmt(axis.getLabels(), fs);

        // Tick marks are written only when they differ from the default style. tickLblPos is
        // written in every case.
        if (!axis.getMajorTick().isDefaultStyle())
            fs.write("<c:majorTickMark val=\"" + getTickMark(axis.getMajorTick().getStyle()) + "\"/>");
        if (!axis.getMinorTick().isDefaultStyle())
            fs.write("<c:minorTickMark val=\"" + getTickMark(axis.getMinorTick().getStyle()) + "\"/>");

        fs.write("<c:tickLblPos val=\"" + getTickLabelPos(axis.getMajorTick().getLabelPosition()) + "\"/>");

        // shape properties.
        writeShapeProps(axis.getRWLine(), fs);

        // txPr. labels
        writeTextProperties(axis.getLabels(), fs);

        // crossAx uses the same id function, so it matches the crossing axis's own axId.
        fs.write("<c:crossAx val=\"" + axisId(axisGroup, crossingAxisType) + "\"/>");

        // crosses settings come from the crossing axis's scale, not from this axis's scale.
        writeCrosses(crossingAxis, axisGroup.isPrimary(), fs);

        // Value axes write their major and minor units and display units. Every other axis writes
        // auto, label offset and skip counts, or date units.
        switch (scaleType) {
        case 1: {
            ValueScale valScale = axis.getValueScaleImpl();

            if (!valScale.isAutoMajorUnit())
                fs.write("<c:majorUnit val=\"" + valScale.getMajorUnit() + "\"/>");

            if (!valScale.isAutoMinorUnit())
                fs.write("<c:minorUnit val=\"" + valScale.getMinorUnit() + "\"/>");

            // Display unit 0 writes nothing, -1 writes a custom unit from displayUnitValue, and
            // other values use built-in names. For example, 2 writes thousands.
            if (valScale.displayUnit != 0) {
                if (valScale.displayUnit == -1) {
                    fs.write("<c:dispUnits><c:custUnit val=\"" + valScale.displayUnitValue + "\" /></c:dispUnits>");
                } // custom
                else {
                    String val = getBuiltInUnit(valScale.displayUnit);
                    fs.write("<c:dispUnits><c:builtInUnit val=\"" + val + "\" /></c:dispUnits>");
                }
            }

            break;
        }

        default: {
            // A stored auto value is written as is. Without one, every scale except the series
            // axis writes 1.
            String axisAuto = axis.getAxisAuto();
            if (axisAuto != null) {
                fs.write("<c:auto val=\"" + axisAuto + "\"/>");
            } else if (scaleType != 3)
                fs.write("<c:auto val=\"1\"/>"); // automatic

            String labelLayout = axis.getNoMultiLvlLbl();

            // Only category axes write lblOffset, and an offset of -1 leaves it out. noMultiLvlLbl
            // is written only when stored.
            if (scaleType == 0) {
                int nOffset = axis.getSeriesScale().getOffset();
                if (nOffset != -1)
                    fs.write("<c:lblOffset val=\"" + nOffset + "\"/>");

                if (labelLayout != null) {
                    fs.write("<c:noMultiLvlLbl val=\"" + labelLayout + "\"/>");
                }
            }

            // Date axes write a major unit and its time unit only when the major unit is not
            // automatic.
            if (scaleType == 2) {
                TimeScale val = axis.getTimeScaleImpl();
                if (!val.isAutoMajorUnit()) {
                    fs.write("<c:majorUnit val=\"" + val.getMajorUnitInterval() + "\"");
                    fs.write("></c:majorUnit>");

                    fs.write("<c:majorTimeUnit val=\"" + getTimeUnit(val.getMajorUnitType()) + "\"");
                    fs.write("></c:majorTimeUnit>");
                }

            } else if (labelLayout == null && (scaleType == 0 || scaleType == 3)) {
                // Tick label and tick mark skips are written for category and series axes that
                // have no stored noMultiLvlLbl value.
                CategoryAxis cat = axis.getSeriesScale();

                fs.write("<c:tickLblSkip val=\"" + cat.getTickLabelFrequency() + "\"/>");
                fs.write("<c:tickMarkSkip val=\"" + cat.getTickFrequency() + "\"/>");
            }
        }

        }
        fs.write("</" + xmlElem + ">");
    }

    /**
     * Maps display units 1 to 9 to built-in unit names from hundreds to trillions. Other values
     * return null.
     */
    private String getBuiltInUnit(int displayUnit) {
        switch (displayUnit) {
        case 1:
            return "hundreds";
        case 2:
            return "thousands";
        case 3:
            return "tenThousands";
        case 4:
            return "hundredThousands";
        case 5:
            return "millions";
        case 6:
            return "tenMillions";
        case 7:
            return "hundredMillions";
        case 8:
            return "billions";
        case 9:
            return "trillions";
        }
        return null;
    }

    /**
     * Unit types 0 to 4 all become days, 5 and 6 become months, and 7 becomes years. Other types
     * return null.
     */
    private String getTimeUnit(int nType) {
        switch (nType) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            return "days";
        case 5:
        case 6:
            return "months";
        case 7:
            return "years";
        }
        return null;
    }

    /**
     * Reverse order writes maxMin. The normal order writes minMax.
     */
    private void writeOrientation(Scale scale, StringWriter fs) {
        fs.write("<c:orientation val=\"" + (scale.isReverseOrder() ? "maxMin" : "minMax") + "\"/>");
    }

    /**
     * A logarithmic scale always writes base 10. A CellException is printed, and the bounds not
     * yet written are skipped.
     */
    private void writeValueScale(ValueScale val, StringWriter fs) {
        try {
            if (val.isLogarithmic())
                fs.write("<c:logBase val=\"10\"/>");

            writeOrientation(val, fs);

            if (!val.isAutoMaximum()) {
                fs.write("<c:max val=\"" + val.getMaximum() + "\"/>"); // maximum
            }
            if (!val.isAutoMinimum()) {
                fs.write("<c:min val=\"" + val.getMinimum() + "\"/>"); // minimum
            }
        } catch (CellException ce) {
            ce.printStackTrace();
        }
    }

    /**
     * Writes orientation, then the maximum and minimum when they are not automatic. A
     * CellException is printed and ends the scaling content early.
     */
    private void writeTimeScale(TimeScale timeScale, StringWriter fs) {
        try {
            writeOrientation(timeScale, fs);

            if (!timeScale.isAutoMaximum()) {
                fs.write("<c:max val=\"" + timeScale.getMaximum() + "\"></c:max>"); // maximum
            }
            if (!timeScale.isAutoMinimum()) {
                fs.write("<c:min val=\"" + timeScale.getMinimum() + "\"></c:min>"); // minimum
            }
        } catch (CellException ce) {
            ce.printStackTrace();
        }
    }

    /**
     * Maps 0 to none, 1 to low, 2 to high and 3 to nextTo. Other positions return null.
     */
    private String getTickLabelPos(int pos) {
        switch (pos) {
        case 0:
            return "none";
        case 2:
            return "high";
        case 1:
            return "low";
        case 3:
            return "nextTo";
        }

        return null;
    }

    /**
     * Maps tick styles 0 to none, 1 to in, 2 to cross and 3 to out. Other styles return null.
     */
    private String getTickMark(int style) {
        switch (style) {
        case 0:
            return "none";
        case 1:
            return "in";
        case 2:
            return "cross";
        case 3:
            return "out";
        }
        return null;
    }

    /**
     * A y axis goes left or right when vertical and bottom or top when horizontal, depending on
     * the group. Other axes go left when vertical and bottom otherwise. For example, a primary
     * horizontal y axis gives "b".
     */
    private String getAxPos(AxisGroup group, int axisType) {
        if (axisType == Y_AXIS) {
            boolean bPrimary = group.isPrimary();

            return group.getYAxisImpl().isVertical() ? (bPrimary ? "l" : "r") : (bPrimary ? "b" : "t");
        }
        return group.getXAxisImpl().isVertical() ? "l" : "b";

    }

    /**
     * Checks in order: a secondary x crossing axis crosses at max, then automatic intersection
     * gives autoZero, then a max or min flag, and otherwise the numeric intersection is written as
     * crossesAt.
     */
    private void writeCrosses(Axis axis, boolean bPrimary, StringWriter fs) throws CellException {
        Scale scale = axis.getScale();
        String crossStyle = getCrossesValue(scale);

        if (axis.getType() == X_AXIS && !bPrimary) {
            // the secondary x axis crosses at the maximum
            fs.write("<c:crosses val=\"max\"></c:crosses>");
        } else if (scale.m_bAutoIntersection) {
            fs.write("<c:crosses val=\"autoZero\"></c:crosses>");
        } else if (crossStyle != null) {
            fs.write("<c:crosses val=\"" + crossStyle + "\"></c:crosses>");
        } else {
            fs.write("<c:crossesAt val=\"" + scale.getIntersection() + "\"></c:crossesAt>");
        }

        // crossBetween is written only when the crossing axis has a category scale. It is between
        // or midCat from that scale's flag.
        if (scale.getType() == 0) {
            CategoryScale cScale = axis.getCategoryScaleImpl();
            fs.write("<c:crossBetween val=\"" + (cScale.isCrossBetween() ? "between" : "midCat")
                    + "\"></c:crossBetween>");

        }
    }

    /**
     * The max flag takes precedence over min, and min over automatic intersection. With none of
     * them set, it returns null.
     */
    private String getCrossesValue(Scale scale) {
        if (scale.isCrossMax())
            return "max";
        if (scale.m_bCrossMin)
            return "min";
        if (scale.m_bAutoIntersection)
            return "autoZero";
        return null;
    }

    /**
     * Axis titles with the formula flag and a non-null formula are written as a string reference.
     * Every other case writes the label's rich text.
     */
    private void writeTitleText(ChartTextLabel txtLabel, StringWriter fs, String txt) {
        // if there is a formula, write a string reference instead of rich text.

        if (txtLabel instanceof AxisTitleBase) {
            if (((AxisTitleBase) txtLabel).isFormula() && txt != null) {
                fs.write("<c:tx>");

                fs.write("<c:strRef>");
                fs.write("<c:f>");
                fs.write(XmlUtil.encodeXML(txt));
                fs.write("</c:f>");
                fs.write("</c:strRef>");
                fs.write("</c:tx>");

                return;
            }
        }

        fs.write("<c:tx>");
        fs.write("<c:rich>");

        writeRichText(txtLabel, fs);

        fs.write("</c:rich>");
        fs.write("</c:tx>");
    }

    /**
     * txPr is written when the label has text or a non-default style, meaning a non-zero
     * orientation or a non-default font.
     */
    private void writeTextProperties(ChartTextLabel txtLabel, StringWriter fs) {
        boolean bDefaultStyle = (txtLabel.getTextStyle().getOrientationValue() == 0
                && txtLabel.isDefaultFont() ? true : false);

        if (txtLabel.getText() != null || !bDefaultStyle) {
            fs.write("<c:txPr>");
            writeRichText(txtLabel, fs);
            fs.write("</c:txPr>");
        }
    }

    /**
     * A new TextBodyWriter is made for each call and given this writer, so the rich text body
     * comes from that class.
     */
    private void writeRichText(ChartTextLabel elem, StringWriter fs) {
        TextBodyWriter textWriter = new TextBodyWriter(workbook, this);
        textWriter.writeTextContainer(elem, fs);
    }

    /**
     * Line and area grouping has no clustered option. Only stacked, percentStacked and standard
     * are possible here.
     */
    private void writeGrouping(PlotGroup plotGroup, StringWriter fs) {
        String group;
        if (plotGroup.isStacked()) {
            group = plotGroup.isPercent() ? "percentStacked" : "stacked";
        } else
            group = "standard";

        fs.write("<c:grouping val=\"" + group + "\"/>"); // group
    }

    /**
     * Elevation 15, height ratio 100 and rotation 20 are treated as defaults and left out.
     */
    private void writeView3D(View3D t3d, StringWriter fs) {
        fs.write("<c:view3D>");
        // With right-angled axes, rAngAx is written and depthPercent only when it is not 100.
        // With a perspective, the perspective distance and depthPercent are always written.
        boolean bRightAngled = t3d.doUseRightAngledAxes();

        int elevation = t3d.getElevation();

        if (elevation != 15)
            fs.write("<c:rotX val=\"" + elevation + "\"></c:rotX>"); // c:rotx

        int hper = t3d.getHeightRatio();
        if (hper != 100)
            fs.write("<c:hPercent val=\"" + hper + "\"></c:hPercent>"); // c:hpercent.

        int rotation = t3d.getRotation();
        if (rotation != 20) {
            fs.write("<c:rotY val=\"" + rotation + "\"></c:rotY>"); // c:roty
        }

        int dper = t3d.getDepthRatio();
        // With a perspective, depthPercent is always written. With right-angled axes it is written
        // only when it is not 100.
        if (!bRightAngled || dper != 100)
            fs.write("<c:depthPercent val=\"" + dper + "\"></c:depthPercent>"); // c:depthpercent

        if (bRightAngled)
            fs.write("<c:rAngAx val=\"1\"></c:rAngAx>"); // c:rangax
        else
            fs.write("<c:perspective val=\"" + t3d.getDistance() + "\"></c:perspective>"); // c:perspective

        fs.write("</c:view3D>");
    }

    /**
     * Up/down bars are written only for flat groups with visible bars. Their gap width is always
     * the fixed 150.
     */
    private void writeUpDownBars(PlotGroup group, StringWriter fs) {
        if (!group.do3Dimensional()) {
            if (group.isUpDownBarsVisible()) {
                fs.write("<c:upDownBars>");
                fs.write("<c:gapWidth val=\"150\"></c:gapWidth>");

                writeUpBars(group, fs);
                writeDownBars(group, fs);

                fs.write("</c:upDownBars>");
            }
        }
    }

    /**
     * Requires the bars to be visible, which writeUpDownBars has already checked before calling
     * it. Otherwise it throws AssertionError.
     */
    private void writeUpBars(PlotGroup group, StringWriter fs) {
        if (!group.isUpDownBarsVisible())
            throw new AssertionError();

        fs.write("<c:upBars>");
        writeFormat(group.getStockUpBars(), fs);

        fs.write("</c:upBars>");
    }

    private void writeDownBars(PlotGroup group, StringWriter fs) {
        if (!group.isUpDownBarsVisible())
            throw new AssertionError();

        fs.write("<c:downBars>");
        writeFormat(group.getStockDownBars(), fs);

        fs.write("</c:downBars>");
    }

    // axis types.
    static int X_AXIS = 0;
    /**
     * axisId switches on the literal values 0, 1 and 2, so these constants have to keep those
     * values.
     */
    static int Y_AXIS = 1;
    static int Z_AXIS = 2;
    protected static double unitScale = 60000;

}
