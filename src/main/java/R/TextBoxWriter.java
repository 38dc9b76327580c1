/*
 * Serializes a text box shape to DrawingML XML. Serialize writes the anchor, the non-visual and
 * shape properties, and then hands the text to TextBodyWriter. Fill and line output turns a
 * FillFormat or LineFormat into solidFill, pattFill or noFill elements and a prstDash preset,
 * using tables that map pattern and dash numbers to preset names. The workbook field, set at the
 * start of each Serialize call, is shared state that colour lookups and text writing read.
 */
package R;

import app.graphics.FillFormat;

import app.graphics.Brush;
import app.graphics.ColorRef;
import app.graphics.RichText;
import app.graphics.LineFormat;
import app.graphics.PatternBrush;

import app.props.FillBrush;
import app.props.ShapeBase;

import text.collation.TextBuffer;

import java.io.StringWriter;

/**
 * Writes a text box as a DrawingML twoCellAnchor. Serialize must set book before any fill, line or
 * text is written, because indexed colors go through the workbook palette.
 */
public class TextBoxWriter extends ChartView
{
    Workbook book;

    /**
     * A shape's pattern 2 to 18 (as GRObject numbers them) as its preset pattern index, and its pen
     * style 0 to 5 as the line style: solid, dash, dot, dash-dot, dash-dot-dot, none (255).
     */
    static final int[] PATTERNS = { 1, 25, 24, 43, 35, 18, 26, 23, 38, 11, 3, 2, 10, 7, 39, 8, 0 }, PEN_STYLES = { 1, 4, 2, 5, 8, 255 };


    @Override
    public void Serialize(StringWriter r, ShapeBase shape, XlsxDirector director)
    {
        // The workbook comes from the shape's sheet on every call. writeColorFill and TextBodyWriter
        // both read it, so it has to be set before writeShapeProperties and writeText.
        Sheet sheet = Sheet.fromDrawingClient(shape.m_dg.getClient());
        book = sheet.getBook();
        // Writes the anchor bounds first, then the shape with its non-visual properties, shape
        // properties and text, then the client data, and closes the elements in reverse order.
        r.write("<xdr:twoCellAnchor editAs=\"oneCell\">");
        writeAnchorBounds(shape, r, director);
        r.write("<xdr:sp macro=\"\" textlink=\"\">");
        writeNonVisualShapeProperties(r, shape, director);
        writeShapeProperties(r, shape, director);
        //textbox text
        writeText(shape.m_ct.getMFText(), r);

        r.write("</xdr:sp>");
        r.write("<xdr:clientData />");
        r.write("</xdr:twoCellAnchor>");
    }


   
    private void writeShapeProperties(StringWriter r, ShapeBase shape, XlsxDirector director)
    {
        r.write("<xdr:spPr>");
        r.write("<a:xfrm>");
        r.write("<a:off x=\"0\" y=\"1\" />");
        // Position and size are written as fixed values, not taken from the shape.
        r.write("<a:ext cx=\"2076450\" cy=\"1557338\" />");
        r.write("</a:xfrm>");
        r.write("<a:prstGeom prst=\"rect\">");
        r.write("<a:avLst />");
        r.write("</a:prstGeom>");
        FillFormat fillFormat = new FillFormat();
        // The fill is always built as solid from the shape's fill colour, so writeFill takes the
        // solid branch unless the format reports auto.
        fillFormat.setSolid(shape.getFillColor(), 0);
        writeFill(fillFormat,r);

        LineFormat lineFormat = new LineFormat();
        // Line width and colour come from the shape, and the width is set in EMUs.
        lineFormat.setWidthEMUs(shape.getLineWidth());
        lineFormat.setColor(new ColorRef(shape.getLineColor(), 0));
        writeLine(lineFormat, r);

        r.write("</xdr:spPr>");
    }

    private void writeNonVisualShapeProperties(StringWriter r, ShapeBase shape, XlsxDirector director)
    {
        r.write("<xdr:nvSpPr>");
        writeNonVisualDrawingProperties(r, shape, director);

        // txBox="1" marks the shape as a text box.
        r.write("<xdr:cNvSpPr txBox=\"1\" />");
        r.write("</xdr:nvSpPr>");
    }

  

    void writeFill(FillFormat fillFormat, StringWriter r)
    {

        // An auto fill writes no element at all, and a brush that is none of solid, pattern or
        // hollow also writes nothing.
        if (!fillFormat.isAuto())
        {     
            if (fillFormat.getBrush().isSolid())
            {
                // The foreground colour is written directly as RGB, without the palette.
                writeSolidFill(fillFormat.getForeColor(), r);
            }
            else if (fillFormat.getBrush().isPattern())
            {
                writePatternFill(fillFormat, r);

            }
            else if (fillFormat.getBrush().isHollow())
            {
                writeNoFill(r);
            }
        }
    }
  

    void writeLine(LineFormat lineFormat, StringWriter r)
    {
        r.write("<a:ln ");
        // The w attribute is written only when the weight is non-zero.
        if (lineFormat.getWeight() != 0)
        {
            r.write("w=\"" + lineFormat.getWidthEMUs() + "\"");
        }
        r.write(">");
        // A null line writes noFill and no dash; otherwise the colour fill is written first and
        // then the dash preset chosen by the line style.
        if (lineFormat.isNull())
        {
            writeNoFill(r);
        }
        else
        {
            writeColorFill(lineFormat.getRGBColor(), r);
            //算不算lineformat的属性

            short n = (short)lineFormat.getStyle();
            r.write("<a:prstDash val=\"" + getDashPreset(n) + "\"></a:prstDash>");
        }
        r.write("</a:ln>");
    }


    private void writeNoFill(StringWriter r)
    {
        r.write("<a:noFill>");
        r.write("</a:noFill>");
    }
    /**
     * nXlsColor is an RGB colour, as the shape gives its fill and line.
     */
    protected void writeSolidFill(int nXlsColor, StringWriter r)
    {
        r.write("<a:solidFill>");
        r.write("<a:srgbClr val=\"" + toHexColor(nXlsColor) + "\"></a:srgbClr>");
        r.write("</a:solidFill>");
    }

    protected void writeColorFill(ColorRef colorRef, StringWriter r)
    {
        r.write("<a:solidFill>");
        // Index-only colours are looked up in the workbook palette, which is why book must be set
        // first; other colours give their RGB directly.
        if (colorRef.isIndexOnly())
        {
            r.write("<a:srgbClr val=\"" + toHexColor(book.getPalette().getRGB(colorRef.getIndex())) + "\"></a:srgbClr>");
        }
        else
        {
            r.write("<a:srgbClr val=\"" + toHexColor(colorRef.getRGB()) + "\"></a:srgbClr>");
        }
        r.write("</a:solidFill>");
    }


    /**
     * Wraps one srgbClr in the given tag, as used for the pattern's fgClr and bgClr.
     */
    private void writeColorElement(String nTag, int nColor, StringWriter r)
    {
        r.write("<" + nTag + ">");
        r.write("<a:srgbClr val=\"" + toHexColor(nColor) + "\"></a:srgbClr>");
        r.write("</" + nTag + ">");
    }
    /**
     * Keeps only the low 24 bits of an RGB colour as six hex digits, so any alpha byte is
     * dropped. For example, 0xFF336699 gives "336699".
     */
    private String toHexColor(int rgb)
    {
        TextBuffer sb = new TextBuffer();
        sb.appendHex(rgb&0xffffff, 6);
        return sb.toString();
    }

    private void writePatternFill(FillFormat fillFormat, StringWriter r)
    {
        r.write("<a:pattFill prst=\"");

        // The pattern number depends on the brush type, and an unknown brush gives -1.
        int s = getPatternIndex(fillFormat.getBrush());

        r.write(getPatternPreset(s) + "\">");
        writeColorElement("a:fgClr", fillFormat.getForeColor(), r);
        writeColorElement("a:bgClr", fillFormat.getBackColor(), r);

        r.write("</a:pattFill>");

    }

    private int getPatternIndex(Brush brush)
    {
        // FillBrush reports its fill type and PatternBrush its pattern; any other brush gives -1.
        if (brush instanceof FillBrush)
        {
            return ((FillBrush)brush).msofillType();
        }
        else if (brush instanceof PatternBrush)
        {
            return  ((PatternBrush)brush).getPattern();
        }
        return -1;

    }

    /**
     * Maps pattern numbers 0 to 47 to preset names; any other number, including -1, gives null.
     */
    static String getPatternPreset(int nPattern)
    {
        switch (nPattern)
        {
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
            default:
                return null;
        }

    }
    /**
     * Maps line style numbers 1 to 9 to dash presets; 0 and any other value give null.
     */
    static String getDashPreset(int nWeight)
     {
         switch (nWeight)
         {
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
             default:
                 return null;
         }

     }

    private void writeText( RichText text, StringWriter  r)
    {
       // The text writer receives the workbook set by Serialize and this writer.
       TextBodyWriter obj = new TextBodyWriter( book, this);
        obj.writeTextContainer(text, r);
    }


}
