/*
 * Writes rich text as DrawingML text-body XML into a StringWriter, either for a RichText (wrapped
 * in xdr:txBody) or for a chart label. The chart path copies the label's text and style into a
 * temporary RichText. Both paths write body properties, an empty list style and then one
 * paragraph, in that order. The label field steers which font, color and comparison base the run
 * properties use. The owner field decides which writer emits color fills.
 */
package R;

import app.chart.label.ChartTextLabel;

import text.collation.StringUtil;

import app.graphics.CellFont;
import app.graphics.ColorRef;
import app.graphics.RichTextRuns;
import app.graphics.RichText;
import app.graphics.TextStyle;

import java.io.StringWriter;

public class TextBodyWriter
{
    /**
     * Supplies the default font and the palette used to compare colors.
     */
    Workbook book;
    /**
     * Set only by the chart overload and not cleared afterwards, so it stays in effect for later
     * calls on the same instance; while it is null, runs fall back to the book's font.
     */
    Object label;
    /**
     * Only a TextBoxWriter or a ChartXmlWriter here gets colors written; any other object leaves
     * every color out.
     */
    Object owner;
    /**
     * DrawingML angles are in 60000ths of a degree, and writeBodyPr multiplies the orientation
     * value by this.
     */
    protected static double angleUnits;
    
    static {
        TextBodyWriter.angleUnits = 60000.0;
    }
    
    public TextBodyWriter(final Workbook book, final Object obj) {
        this.book = book;
        this.owner = obj;
    }
    
    /**
     * Element order matters: bodyPr, then lstStyle, then the paragraph, as the text-body schema
     * lists them.
     */
    public void writeTextContainer(final RichText richText, final StringWriter sw) {
        sw.write("<xdr:txBody>");
        this.writeBodyPr(richText.getStyle(), sw);
        this.writeListStyle(richText, sw);
        this.writeParagraphs(richText, sw);
        sw.write("</xdr:txBody>");
    }
    
    /**
     * A null label text leaves the buffer empty, so the paragraph gets properties but no runs.
     * Body properties come from the label's own style, and no xdr:txBody wrapper is written here.
     */
    public void writeTextContainer(final ChartTextLabel chartTextLabel, final StringWriter sw) {
        this.label = chartTextLabel;
        final RichText richText = new RichText();
        final String text = chartTextLabel.getText();
        if (text != null) {
            richText.getCharBuffer().append(text);
        }
        richText.getStyle().copy(chartTextLabel.getTextStyle(), null);
        this.writeBodyPr(chartTextLabel.getTextStyle(), sw);
        this.writeListStyle(richText, sw);
        this.writeParagraphs(richText, sw);
    }
    
    private void writeColor(final ColorRef colorRef, final StringWriter sw) {
        // The two checks are independent, so an owner of neither type writes nothing.
        if (this.owner instanceof TextBoxWriter) {
            ((TextBoxWriter)this.owner).writeColorFill(colorRef, sw);
        }
        if (this.owner instanceof ChartXmlWriter) {
            ((ChartXmlWriter)this.owner).writeSolidFill(colorRef, sw);
        }
    }
    
    private boolean usesDefaultFont() {
        // Only a chart label can report a default font; for any other label this is false, so
        // writeDefaultRunProps always writes a color for them.
        if (this.label instanceof ChartTextLabel) {
            return ((ChartTextLabel)this.label).isDefaultFont();
        }
        return false;
    }
    
    private CellFont getTextFont() {
        // The fallback is the chart label's font, then the RichText's first font, then the book
        // default.
        if (this.label instanceof ChartTextLabel) {
            return ((ChartTextLabel)this.label).getFont();
        }
        if (this.label instanceof RichText) {
            return ((RichText)this.label).getFont(0);
        }
        return this.book.getDefaultFont();
    }
    
    private CellFont getParentFont() {
        // A null result makes writeDefaultRunProps compare against the bold, size-360 copy of the
        // book default.
        if (this.label instanceof ChartTextLabel) {
            return ((ChartTextLabel)this.label).getParentFont();
        }
        return null;
    }
    
    /**
     * Falls back to palette index 0 when label is neither a chart label nor a RichText.
     */
    private ColorRef getDefaultColor() {
        ColorRef colorRef = null;
        if (this.label instanceof ChartTextLabel) {
            colorRef = ((ChartTextLabel)this.label).getFont().getColor();
        }
        else if (this.label instanceof RichText) {
            colorRef = ((RichText)this.label).getFont(0).getColor();
        }
        else {
            colorRef = new ColorRef(0);
        }
        return colorRef;
    }
    
    private void writeBodyPr(final TextStyle c, final StringWriter sw) {
        sw.write("<a:bodyPr");
        // The anchor and rot attributes are each omitted when the style marks that setting as
        // automatic.
        if (!c.isVerticalAlignmentAuto()) {
            sw.write(" anchor=\"" + this.getAnchorName(c.getVerticalAlignment()) + "\"");
        }
        if (!c.isOrientationAuto()) {
            c.getOrientationType();
            // The value is negated after scaling: an orientation value of 45 gives rot="-2700000".
            sw.write(" rot=\"" + -(int)(c.getOrientationValue() * TextBodyWriter.angleUnits) + "\"");
        }
        sw.write(">");
        sw.write("</a:bodyPr>");
    }
    
    /**
     * Values outside 0 to 4 give null.
     */
    private String getAnchorName(final int n) {
        String s = null;
        switch (n) {
            case 0: {
                s = "t";
                break;
            }
            case 1: {
                s = "ctr";
                break;
            }
            case 2: {
                s = "b";
                break;
            }
            case 3: {
                s = "just";
                break;
            }
            case 4: {
                s = "dist";
                break;
            }
        }
        return s;
    }
    
    /**
     * Always writes an empty list style; richText is not read.
     */
    private void writeListStyle(final RichText richText, final StringWriter sw) {
        sw.write("<a:lstStyle/>");
    }
    
    private void writeParagraphs(final RichText richText, final StringWriter sw) {
        // The whole text goes into a single a:p, and text that StringUtil reports as null or empty
        // becomes "".
        String s = richText.getText();
        s = (StringUtil.isNullOrEmpty(s, false) ? "" : s);
        this.writeParagraph(s, richText, sw);
    }
    
    private void writeParagraph(String s, final RichText richText, final StringWriter sw) {
        final CellFont defaultFont = this.book.getDefaultFont();
        sw.write("<a:p>");
        this.writeParagraphProps(richText, sw);
        final TextStyle style = richText.getStyle();
        if (StringUtil.isNotNullOrEmpty(s, false)) {
            final RichTextRuns runs = style.getRuns();
            // With no runs, one run with a null font covers the whole text: writeRun then uses the
            // book font for a text box and writes no rPr for a chart label.
            if (runs != null && runs.getNumFonts() > 0) {
                final int numFonts = runs.getNumFonts();
                // Run i covers text from its position up to the next run's position, the text before the
                // first run has no font of its own; the last run runs to the end. With positions 0 and 5,
                // "Hello World" splits into "Hello" and " World". Positions must ascend and stay within the text.
                if (runs.getFontPos(0) > 0) {
                    this.writeRun(richText, defaultFont, null, s.substring(0, runs.getFontPos(0)), sw);
                }
                for (int i = 0; i < numFonts; ++i) {
                    final int fontPos = runs.getFontPos(i);
                    String runText;
                    if (i == numFonts - 1) {
                        runText = s.substring(fontPos);
                    }
                    else {
                        final int fontPos2 = runs.getFontPos(i + 1);
                        runText = s.substring(fontPos, fontPos2);
                    }
                    this.writeRun(richText, defaultFont, runs.getFont(i), runText, sw);
                }
            }
            else {
                this.writeRun(richText, defaultFont, null, s, sw);
            }
        }
        sw.write("</a:p>");
    }
    
    private void writeParagraphProps(final RichText richText, final StringWriter sw) {
        final TextStyle style = richText.getStyle();
        sw.write("<a:pPr");
        // getAlignName returns null for codes 4, 6 and any above 7, so algn is left out for them.
        if (!style.isHorizontalAlignmentAuto() && this.getAlignName(style.getHorizontalAlignment()) != null) {
            sw.write(" algn=\"" + this.getAlignName(style.getHorizontalAlignment()) + "\"");
        }
        // A reading order of 2 is the only one that writes rtl.
        if (style.getReadingOrder() == 2) {
            sw.write(" rtl=\"1\"");
        }
        sw.write(">");
        this.writeDefaultRunProps(richText, sw);
        sw.write("</a:pPr>");
    }
    
    /**
     * Codes 0 and 1 both map to left.
     */
    private String getAlignName(final int n) {
        String s = null;
        switch (n) {
            case 2: {
                s = "ctr";
                break;
            }
            case 3: {
                s = "r";
                break;
            }
            case 1:
            case 0: {
                s = "l";
                break;
            }
            case 5: {
                s = "just";
                break;
            }
            case 7: {
                s = "dist";
                break;
            }
        }
        return s;
    }
    
    private void writeRun(final RichText richText, final CellFont defaultFont, CellFont cellFont, String s, final StringWriter sw) {
        sw.write("<a:r>");
        // A run writes its properties, a text box's run in the book's font too, since readers may take no
        // default: each attribute where it differs from the book default, the size and typefaces always.
        // A chart label's run without a font of its own takes the label's font (defRPr).
        if (cellFont == null && this.label == null) {
            cellFont = defaultFont;
        }
        if (cellFont != null) {
            sw.write("<a:rPr");
            final boolean bold = cellFont.getBold();
            if (bold != defaultFont.getBold()) {
                sw.write(" b=\"" + (bold ? "1" : "0") + "\"");
            }
            final boolean italic = cellFont.getItalic();
            if (italic != defaultFont.getItalic()) {
                sw.write(" i=\"" + (italic ? "1" : "0") + "\"");
            }
            final boolean strikeout = cellFont.getStrikeout();
            if (strikeout != defaultFont.getStrikeout()) {
                sw.write(" strike=\"" + (strikeout ? "sngStrike" : "noStrike") + "\"");
            }
            final int height = cellFont.getHeight();
            // Unlike defRPr, the size is written even when it equals the default: a height of 220
            // gives sz="1100".
            sw.write(" sz=\"" + (short)(height / 20.0 * 100.0) + "\"");
            final boolean underline = cellFont.getUnderline();
            if (underline != defaultFont.getUnderline()) {
                sw.write(" u=\"" + (underline ? "sng" : "none") + "\"");
            }
            sw.write(">");
            // Color is compared by the RGB shown.
            if (cellFont.getColor().getRGB(this.book.getPalette()) != defaultFont.getColor().getRGB(this.book.getPalette())) {
                this.writeColor(cellFont.getColor(), sw);
            }
            this.writeTypeface("a:latin", cellFont, sw);
            this.writeTypeface("a:ea", cellFont, sw);
            this.writeTypeface("a:cs", cellFont, sw);
            sw.write("</a:rPr>");
        }
        // The text is XML-encoded so that characters such as < and & in the text cannot break the
        // markup.
        sw.write("<a:t>" + XmlUtil.encodeXML(s) + "</a:t>");
        sw.write("</a:r>");
    }
    
    private void writeTypeface(final String str, final CellFont cellFont, final StringWriter sw) {
        sw.write("<" + str);
        sw.write(" typeface=\"" + XmlUtil.encodeXML(cellFont.getName()) + "\"");
        final int charSet = cellFont.getCharSet();
        // Only charsets 0, 1 and 2 get a charset attribute; the typeface is written for every
        // font.
        if (charSet == 0 || charSet == 1 || charSet == 2) {
            sw.write(" charset=\"" + charSet + "\"");
        }
        sw.write(" />");
    }
    
    /**
     * A text box's text font is the book's font. Attributes are compared against the parent
     * font, or else the book default made bold at size 360.
     */
    private void writeDefaultRunProps(final RichText richText, final StringWriter sw) {
        final CellFont font = this.getTextFont();
        final CellFont parentFont = this.getParentFont();
        CellFont cellFont;
        // The comparison base is a copy, so setting it bold and resizing it leaves the book's or
        // parent's font untouched.
        if (parentFont == null) {
            final CellFont cellFont2 = cellFont = new CellFont(this.book.getDefaultFont());
            cellFont2.setBold(true);
            cellFont.setSize((short)360);
        }
        else {
            cellFont = new CellFont(parentFont);
        }
        // When the text font is null, for example a chart label without one, no defRPr is written
        // at all.
        if (font != null) {
            sw.write("<a:defRPr");
            final boolean bold = font.getBold();
            if (bold != cellFont.getBold()) {
                sw.write(" b=\"" + (bold ? "1" : "0") + "\"");
            }
            final boolean italic = font.getItalic();
            if (italic != cellFont.getItalic()) {
                sw.write(" i=\"" + (italic ? "1" : "0") + "\"");
            }
            final boolean strikeout = font.getStrikeout();
            if (strikeout != cellFont.getStrikeout()) {
                sw.write(" strike=\"" + (strikeout ? "sngStrike" : "noStrike") + "\"");
            }
            final int height = font.getHeight();
            // Here sz is written only when it differs from the base, unlike in writeRun.
            if (height != cellFont.getHeight()) {
                sw.write(" sz=\"" + (short)(height / 20.0 * 100.0) + "\"");
            }
            final boolean underline = font.getUnderline();
            if (underline != cellFont.getUnderline()) {
                sw.write(" u=\"" + (underline ? "sng" : "none") + "\"");
            }
            sw.write(">");
            // For a chart label that keeps its default font no color is written; in every other
            // case the fallback color from getDefaultColor is written.
            if (!this.usesDefaultFont()) {
                this.writeColor(this.getDefaultColor(), sw);
            }
            this.writeTypeface("a:latin", font, sw);
            this.writeTypeface("a:ea", font, sw);
            this.writeTypeface("a:cs", font, sw);
            sw.write("</a:defRPr>");
        }
    }
}
