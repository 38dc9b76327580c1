/*
 * Renders a chart drawing into an AWT image, turns the captured pixels into indexed or true-color
 * pixel data, and writes that data as BMP, DIB, GIF, PNG, raw bytes, PDF-ready RGB or EPS.
 * setImageDrawer must come before renderImage, which picks a fixed palette when it can, draws, and
 * copies the pixels into sourceBytes or sourcePixels. getPixelData then builds PixelData lazily,
 * either mapping pixels onto the fixed palette or collecting colors and reducing them to
 * maxColors. The writers read the shared paletteColors, width, height and resolution fields that
 * these steps set, so pixel data has to be built before they run. writeImage prefers an external
 * codec class and falls back to the built-in writers.
 */
package com.mirafen;

import text.collation.CellExporter;
import text.collation.CompareOptions;
import text.collation.ItemTable;
import text.collation.Registrant;
import text.collation.SortableItem;
import text.collation.TypedList;

import imaging.GifEncoder;
import imaging.PixelData;
import imaging.PngEncoder;

import palette.ColorTable;

import app.graphics.ColorPalette;
import app.graphics.DrawContext;
import app.graphics.ImageMap;
import app.graphics.RowRun;

import app.props.ColorCollector;

import app.swing.ImageCodec;
import app.swing.SwingImageProducer;
import app.swing.SwingViewAdapter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class exports images.
 */
public class ImageExporter extends CellExporter {

    /**
     * Null means no image map is recorded. setCreateImageMap swaps in a fresh map or null, and
     * applyImageMap attaches it to the drawing context before each render.
     */
    private ImageMap imageMap;
    /**
     * Image produced by renderImage. loadSourcePixels copies its pixels into sourceBytes or
     * sourcePixels, and the image can be dropped afterwards when destroyImage is set.
     */
    private Image image;
    /**
     * Largest palette getPixelData may build when it collects colors itself. setOptimizedPalette
     * sets it to 1..256, and resetSettings sets it to -1.
     */
    private int maxColors = 256;
    /**
     * Fixed palette from setPalette, with every entry opaque. renderImage uses it as colorTable
     * unless the chart palette is selected.
     */
    private ColorTable customPalette;
    /**
     * When true and no colorTable was chosen, getPixelData keeps each pixel as a full color
     * instead of building a palette.
     */
    private boolean allColors = false;
    private boolean useChartPalette = false;
    private boolean useGrayPalette = false;
    /**
     * Keeps the sixteen basicColors out of reduceColors, so they survive any palette reduction
     * unchanged.
     */
    private boolean useBasicPalette = true;
    private boolean antiAlias = false;
    /**
     * Lets BMP and EPS output use 1, 2 or 4 bits per pixel for small palettes instead of a full
     * byte.
     */
    private boolean packBits = true;
    /**
     * Switches indexed BMP output to RLE8 and wraps EPS level 2 data in PostScript run-length
     * encoding.
     */
    private boolean rle = false;
    private ChartDrawer imageDrawer;
    /**
     * When non-null, renderImage draws straight onto this graphics object and captures no pixels.
     */
    private Graphics targetGraphics = null;
    private Color backgroundColor = null;
    private Color fillColor = null;
    /**
     * View palette taken from the adapter on each image render; isInPaletteTable builds
     * paletteTable from it.
     */
    private ColorPalette palette = null;
    /**
     * Screen resolution read in the constructor, which stays 96 if the toolkit call fails.
     */
    private int defaultResolution = 96; //DPI
    /**
     * Palette fixed for the current render, whether chart, custom, gray or collected. While it is
     * set, captured pixels are mapped onto it rather than collected into a new palette.
     */
    private ColorTable colorTable = null;
    /**
     * Collected drawing colors that were moved out of colorTable. They are treated as protected in
     * reduceColors, so merging never changes them.
     */
    private ColorTable drawPalette = null;
    /**
     * Pixels per inch of the last render. writeEpsHeader divides by them to size the EPS bounding
     * box.
     */
    private int resolutionX = 96, resolutionY = 96;
    /**
     * When false, or when antialiasing is on, collected colors become drawPalette instead of
     * colorTable. Pixels are then collected and reduced after drawing instead of being mapped onto
     * the collected set.
     */
    private boolean sortDrawPalette = true;
    /**
     * Offsets handed to the image map before each drawing pass.
     */
    private int offsetX = 0, offsetY = 0;
    /**
     * Size in pixels of the rendered or encoded image. buildPixelData and buildTrueColorPixelData
     * copy these, so they must match the length of the pixel arrays passed in.
     */
    private int width, height;
    /**
     * Lazily built lookup tables. paletteTable is cleared on every image render and rebuilt from
     * the current view palette, while basicTable and chartTable are built once and kept.
     */
    private ColorTable paletteTable = null;
    private ColorTable basicTable = null;
    private ColorTable chartTable = null;
    /**
     * Palette of the most recently built PixelData, or null after a true-color build. The BMP,
     * EPS, raw and PDF writers index into it, so getPixelData has to run first.
     */
    private int[] paletteColors = null;
    /**
     * Cached result of getPixelData. It is rebuilt whenever freshly captured source pixels are
     * waiting.
     */
    private PixelData pixelData;
    /**
     * Fewest bits per channel that buildReducedPixelData tries before it falls back to merging
     * colors.
     */
    private int minBits = 6;
    /**
     * Class handed to every Pixels item table. It is looked up by name on first use and then
     * cached here.
     */
    static Class kClass;
    /**
     * Also the table isInDefaultPalette searches while useBasicPalette is true.
     */
    private static int[] basicColors = { // 16 VGA colors
        0xff000000, 0xff0000ff, 0xff00ff00, 0xff00ffff,
        0xffff0000, 0xffff00ff, 0xffffff00, 0xffffffff,
        0xff000080, 0xff008000, 0xff008080, 0xff800000,
        0xff800080, 0xff808000, 0xff808080, 0xffc0c0c0
    };

    /**
     * Source of the chart palette that getChartPalette builds on first use.
     */
    private static int[] extendedColors = {
        -1, -52, -103, -154, -205, -256, -13057, -13108, -13159, -13210, -13261,
        -13312, -26113, -26164, -26215, -26266, -26317, -26368, -32640, -39169, -39220, -39271, -39322, -39373,
        -39424, -52225, -52276, -52327, -52378, -52429, -52480, -65281, -65332, -65383, -65434, -65485, -65536,
        -3342337, -3342388, -3342439, -3342490, -3342541, -3342592, -3355393, -3355444, -3355495, -3355546,
        -3355597, -3355648, -3368449, -3368500, -3368551, -3368602, -3368653, -3368704, -3381505, -3381556,
        -3381607, -3381658, -3381709, -3381760, -3394561, -3394612, -3394663, -3394714, -3394765, -3394816,
        -3407617, -3407668, -3407719, -3407770, -3407821, -3407872, -4144960, -6684673, -6684724, -6684775,
        -6684826, -6684877, -6684928, -6697729, -6697780, -6697831, -6697882, -6697933, -6697984, -6710785,
        -6710836, -6710887, -6710938, -6710989, -6711040, -6723841, -6723892, -6723943, -6723994, -6724045,
        -6724096, -6736897, -6736948, -6736999, -6737050, -6737101, -6737152, -6749953, -6750004, -6750055,
        -6750106, -6750157, -6750208, -6908266, -8355712, -8355840, -8388480, -8388608, -10027009, -10027060,
        -10027111, -10027162, -10027213, -10027264, -10040065, -10040116, -10040167, -10040218, -10040269,
        -10040320, -10053121, -10053172, -10053223, -10053274, -10053325, -10053376, -10066177, -10066228,
        -10066279, -10066330, -10066381, -10066432, -10079233, -10079284, -10079335, -10079386, -10079437,
        -10079488, -10092289, -10092340, -10092391, -10092442, -10092493, -10092544, -12566464, -13369345,
        -13369396, -13369447, -13369498, -13369549, -13369600, -13382401, -13382452, -13382503, -13382554,
        -13382605, -13382656, -13395457, -13395508, -13395559, -13395610, -13395661, -13395712, -13408513,
        -13408564, -13408615, -13408666, -13408717, -13408768, -13421569, -13421620, -13421671, -13421722,
        -13421773, -13421824, -13434625, -13434676, -13434727, -13434778, -13434829, -13434880, -16711681,
        -16711732, -16711783, -16711834, -16711885, -16711936, -16724737, -16724788, -16724839, -16724890,
        -16724941, -16724992, -16737793, -16737844, -16737895, -16737946, -16737997, -16738048, -16744320,
        -16744448, -16750849, -16750900, -16750951, -16751002, -16751053, -16751104, -16763905, -16763956,
        -16764007, -16764058, -16764109, -16764160, -16776961, -16777012, -16777063, -16777088, -16777114,
        -16777165, -16777216
    };

    /**
     * Creates an <code>ImageExporter</code> object.
     */
    public ImageExporter() {
        // Asking the toolkit can fail, for example without a display; the field then keeps its
        // initial 96.
        try {
            defaultResolution = Toolkit.getDefaultToolkit().
                                getScreenResolution();
        } catch (Exception e) {
        }
    }

    /**
     * Exports the given chart shape as a PNG image.
     */
    public void encode(View view,
                       ChartShape chart,
                       OutputStream stream) throws Exception {
        // Unwraps the chart behind the shape and converts its object position into a pixel
        // rectangle, whose width and height size the rendered image.
        Object object = chart.grObject;
        GRChart chart2 = (GRChart) object;

        Rectangle rectangle = new Rectangle();
        GRObjectPos pos = chart2.getPos();
        view.objectPosToPixels(pos.getX1(), pos.getY1(),
                               pos.getX2(), pos.getY2(),
                               rectangle);

        // Creates a drawer for the chart at the rectangle's size and encodes it straight to the
        // stream, passing "png" as the format and 72 for both resolution arguments.
        ChartDrawer.create(chart2.getFcChartImpl().getChart(),
                rectangle.width,
                rectangle.height).encode("png", null, stream, 72, 72);
    }

    /**
     * Returns the palette for this image.
     */
    public int[] getPalette() {
        // Null until pixel data has been built, and null again after a true-color build.
        return paletteColors;
    }

    /**
     * Returns the image data.
     */
    public Image getImage() {
        // Builds a new AWT image from the current pixel data on each call, and returns null when
        // no pixels have been captured.
        PixelData pixelData = this.getPixelData();
        return (pixelData != null
                ? Toolkit.getDefaultToolkit().createImage(new
                SwingImageProducer(pixelData))
                : null);
    }

    /**
     * Returns whether an image map is created during image generation.
     */
    public boolean isCreateImageMap() {
        return imageMap != null;
    }

    /**
     * Sets whether to perform antialiasing.
     */
    public void setAntiAliasing(boolean b) {
        this.antiAlias = b;
    }

    /**
     * Sets the background color to use for exporting the image.
     */
    public void setBackgroundColor(java.awt.Color newColor) {
        backgroundColor = newColor;
    }

    /**
     * Controls whether an image map is created during image generation.
     */
    public void setCreateImageMap(boolean create) {
        // Each call with true discards any previously recorded map and starts a new one.
        imageMap = (create ? new ImageMap() : null);
    }

    /**
     * This method sets the number of colors in palette.
     */
    public void setOptimizedPalette(int numColors) throws CellException {
        // Only 1 to 256 is accepted; zero, negatives and larger counts go to throwBadArgument.
        if (numColors <= 0 || numColors > 256) {
            throwBadArgument();
        }
        // Palette modes exclude each other, so the others are cleared first; resetSettings also
        // sets maxColors to -1, which is why the new count is stored after it.
        resetSettings();
        maxColors = numColors;
    }

    /**
     * Sets the palette to use for this image.
     */
    public void setPalette(int[] colors) throws CellException {
        if (colors == null || colors.length == 0 || colors.length > 256) {
            throwBadArgument();
        }
        resetSettings();
        // Each entry is forced opaque so it can match captured pixels, whose alpha
        // loadSourcePixels sets to 0xff.
        customPalette = new ColorTable(null, true, false, false);
        for (int i = 0; i < colors.length; i++) {
            customPalette.add(0xff000000 | colors[i]);
        }
        customPalette.shrink();
    }

    /**
     * Exports without doing color quantization.
     */
    public void useAllColors() {
        // All other palette modes are cleared before true-color mode is set.
        resetSettings();
        allColors = true;
    }

    /**
     * This method writes the image in BMP format.
     */
    public void writeBMP(OutputStream stream) throws IOException, CellException {
        if (stream == null) {
            throwBadArgument();
        }
        // getPixelData may rebuild paletteColors, so it must run before getBitCount and the
        // palette offset below read them.
        PixelData pixelData = this.getPixelData();
        if (pixelData == null) {
            throwGeneral();
        }
        // Write DIB to stream and record number of bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
        writeDibData(out, pixelData);
        out.close();
        // Header field.
        writeByte(stream, 'B');
        writeByte(stream, 'M');
        // File size.
        writeInt(stream, 54 + out.size());
        // Reserved.
        writeShort(stream, 0);
        // 54 is the 14-byte file header plus the 40-byte info header from writeDibData. A 16-color
        // palette adds 16 * 4 bytes, so pixels start at 118, while 24-bit images start right at
        // 54.
        writeShort(stream, 0);
        // Offset to beginning of actual bits.
        writeInt(stream, 54 + (getBitCount(pixelData) >= 24 ? 0 : paletteColors.
                               length * 4));
        // Write DIB data.
        stream.write(out.toByteArray(), 0, out.size());
    }

    /**
     * This method writes the image in BMP format, except that it leaves out the
     * 14-byte bitmap file header. The <code>OutputStream</code> stream is not
     * closed after writing.
     */
    public void writeDIB(OutputStream stream) throws
            IOException, CellException {
        if (stream == null) {
            throwBadArgument();
        }
        // Same bytes as writeBMP without the file header, written straight to the caller's stream.
        PixelData pixelData = this.getPixelData();
        if (pixelData == null) {
            throwGeneral();
        }
        writeDibData(stream, pixelData);
    }

    /**
     * Renders the image in the EPSIMG format of the given version (1, 2 or 3).
     */
    public void writeEPSIMG(OutputStream stream, int version) throws
            IOException, CellException {
        if (stream == null) {
            throwBadArgument();
        }
        PixelData pixelData = this.getPixelData();
        if (pixelData == null) {
            throwGeneral();
        }
        // Level 3 produces the same output as level 2, and any other version goes to
        // throwBadArgument.
        switch (version) {
        case 1:
            writeEpsLevel1(stream, pixelData);
            break;
        case 2:
            writeEpsLevel2(stream, pixelData);
            break;
        case 3:
            writeEpsLevel3(stream, pixelData);
            break;
        default:
            throwBadArgument();
            break;
        }
    }

    /**
     * This method writes the image in a format indicated by the given
     * formatType parameter. The formatType parameter can be an MIME content-type
     * (such as "image/gif") or a symbolic name (such as "GIF").
     * <p>
     * While this method will initially attempt to use the existing codec facility,
     * in the case that no codec can be found this method will still be able
     * to write in the following formats: BMP, DIB, EPSIMG1, EPSIMG2,
     * EPSIMG3, GIF, PDFIMG, PNG, RAW, RLEGIF.
     */
    public void writeImage(OutputStream stream,
                           String formatType) throws IOException,
            CellException, ClassNotFoundException, IllegalAccessException,
            InstantiationException {
        if (stream == null || formatType == null) {
            throwBadArgument();
        }
        // Each built-in format first looks for a codec class. The built-in writer only runs when
        // no class loads, it cannot be instantiated, or it is not an ImageCodec; when a codec is
        // found, control falls through to the generic path at the end.
        if (formatType.equalsIgnoreCase("GIF") ||
            formatType.equalsIgnoreCase("image/gif")) {
            // Both GIF and RLEGIF fall back to the same run-length GIF writer.
            Object buildObject = instantiateCodec(formatType);
            if (buildObject == null || !(buildObject instanceof ImageCodec)) {
                writeRLEGIF(stream);
                return;
            }
        }
        if (formatType.equalsIgnoreCase("PNG") ||
            formatType.equalsIgnoreCase("image/png")) {
            Object buildObject = instantiateCodec(formatType);
            if (buildObject == null || !(buildObject instanceof ImageCodec)) {
                writePNG(stream);
                return;
            }
        }
        if (formatType.equalsIgnoreCase("RLEGIF") ||
            formatType.equalsIgnoreCase("image/rlegif")) {
            Object buildObject = instantiateCodec(formatType);
            if (buildObject == null || !(buildObject instanceof ImageCodec)) {
                writeRLEGIF(stream);
                return;
            }
        }
        if (formatType.equalsIgnoreCase("RAW")) {
            Object buildObject = instantiateCodec(formatType);
            if (buildObject == null || !(buildObject instanceof ImageCodec)) {
                writeRaw(stream);
                return;
            }
        }
        if (formatType.equalsIgnoreCase("DIB")) {
            Object buildObject = instantiateCodec(formatType);
            if (buildObject == null || !(buildObject instanceof ImageCodec)) {
                writeDIB(stream);
                return;
            }
        }
        if (formatType.equalsIgnoreCase("BMP")) {
            Object buildObject = instantiateCodec(formatType);
            if (buildObject == null || !(buildObject instanceof ImageCodec)) {
                writeBMP(stream);
                return;
            }
        }
        if (formatType.equalsIgnoreCase("EPSIMG1")) {
            Object buildObject = instantiateCodec(formatType);
            if (buildObject == null || !(buildObject instanceof ImageCodec)) {
                writeEPSIMG(stream, 1);
                return;
            }
        }
        if (formatType.equalsIgnoreCase("EPSIMG2")) {
            Object buildObject = instantiateCodec(formatType);
            if (buildObject == null || !(buildObject instanceof ImageCodec)) {
                writeEPSIMG(stream, 2);
                return;
            }
        }
        if (formatType.equalsIgnoreCase("EPSIMG3")) {
            Object buildObject = instantiateCodec(formatType);
            if (buildObject == null || !(buildObject instanceof ImageCodec)) {
                writeEPSIMG(stream, 3);
                return;
            }
        }
        if (formatType.equalsIgnoreCase("PDFIMG")) {
            Object buildObject = instantiateCodec(formatType);
            if (buildObject == null || !(buildObject instanceof ImageCodec)) {
                writePdfRaw(stream);
                return;
            }
        }
        // Reached for formats without a built-in writer and for formats whose codec was found. The
        // class is loaded and instantiated again here and is given the AWT image rather than the
        // pixel data.
        Class codecClass = loadCodecClass(formatType);
        if (codecClass == null) {
            throwBadArgument();
        }
        Object buildObject = codecClass.newInstance();
        if (buildObject == null || !(buildObject instanceof ImageCodec)) {
            throwBadArgument();
        }
        ImageCodec builder = (ImageCodec) buildObject;
        writeImage(stream, builder);
        // Only the codec path flushes; the built-in writers return without flushing.
        stream.flush();
    }

    /**
     * This method writes the image in PNG format.
     */
    public void writePNG(OutputStream stream) throws IOException, CellException {
        if (stream == null) {
            throwBadArgument();
        }
        PixelData pixelData = this.getPixelData();
        if (pixelData == null) {
            throwGeneral();
        }
        // The PNG encoder is created on first use and reused for later exports.
        byte[] encodedImage = pngEncoder().encode(pixelData);
        stream.write(encodedImage);
    }

    /**
     * This method writes uncompressed pixel data. If the image uses a palette,
     * the byte-size palette indices are written; otherwise each pixel is
     * written as a 4-byte little-endian integer.
     */
    public void writeRaw(OutputStream stream) throws IOException, CellException {
        if (stream == null) {
            throwBadArgument();
        }
        PixelData pixelData = this.getPixelData();
        if (pixelData == null) {
            throwGeneral();
        }
        // Palette indices take one byte each. Otherwise every ARGB int is written as four
        // little-endian bytes, so 0xff102030 becomes 30 20 10 ff.
        if (pixelData.m_nColorType == 1) {
            stream.write(pixelData.m_bImage);
        } else {
            for (int i = 0; i < pixelData.m_iImage.length; i++) {
                writeInt(stream, pixelData.m_iImage[i]);
            }
        }
    }

    private boolean isAllColorsMode() {
        // colorTable is set during rendering, so this is true only when no fixed palette was
        // chosen.
        return allColors && colorTable == null;
    }

    /**
     * This method writes the image in GIF format. At most 256 colors are
     * supported.
     */
    public void writeRLEGIF(OutputStream stream) throws IOException,
            CellException {
        if (stream == null) {
            throwBadArgument();
        }
        // GIF holds at most 256 colors, so export is refused under four settings: all-colors mode
        // without a fixed table, a color table or custom palette over 256 entries, or a collection
        // limit above 256 with neither chart nor gray palette.
        if (isAllColorsMode() ||
            colorTable != null && colorTable.getSize() > 256 ||
            customPalette != null && customPalette.getSize() > 256 ||
            !useChartPalette && !useGrayPalette && maxColors > 256) {
            throwSXException((short) 67);
        }
        PixelData pixelData = this.getPixelData();
        if (pixelData == null) {
            throwGeneral();
        }
        byte[] encodedImage = gifEncoder().encode(pixelData);
        stream.write(encodedImage);
    }

    /**
     * This method writes the image in a format indicated by the given codec
     * type. This method lets applications use third-party codecs.
     */
    public void writeImage(OutputStream stream, ImageCodec builder) throws
            IOException, CellException {
        if (builder == null) {
            throwBadArgument();
        }
        Image image = this.getImage();
        // A missing image and a codec that reports failure are both passed to throwGeneral.
        if (image == null || !builder.compress(stream, image)) {
            throwGeneral();
        }
    }

    private Color getFillColor() {
        // Precedence is fillColor, then backgroundColor, then white.
        return (fillColor == null
                ? (backgroundColor == null
                   ? Color.white
                   : backgroundColor)
                : fillColor);
    }

    void renderImage(SwingViewAdapter adapter, int pixWidth, int pixHeight,
                     double resX, double resY) throws CellException {
        // setImageDrawer must have been called, or the render goes to throwGeneral.
        if (this.imageDrawer == null) {
            throwGeneral();
        }
        if (targetGraphics == null) { // render to Image object
            // Palette state is reset so each render chooses again; clearing paletteTable makes
            // isInPaletteTable rebuild it from the newly read view palette.
            colorTable = null;
            adapter.initColors();
            palette = adapter.getPalette();
            paletteTable = null;
            if (this.useChartPalette) {
                colorTable = getChartPalette();
            } else if (customPalette != null) {
                colorTable = customPalette;
            } else if (this.useGrayPalette) {
                // Builds 256 opaque grays with equal channels, from 0x000000 up to 0xffffff.
                colorTable = new ColorTable(null, true, false, false);
                for (int i = 0; i < 256; i++) {
                    colorTable.add(0xff000000 | (i << 16) | (i << 8) | i);
                }
                colorTable.shrink();
            } else { // Collect the colors used by the drawing.
                // A dry drawing pass through a collector lists the colors the drawing uses, with
                // text layout off and at the requested resolution if one is given.
                ColorCollector collector = new ColorCollector(adapter.getGroup());
                collector.setDoTextLayout(false);
                if (resX > 0 && resY > 0) {
                    collector.setPixelRes(resX, resY);
                }
                collector.setCountColors(adapter.getView().getPalette());
                // If the collector pass reports failure, colorTable stays null and colors are
                // gathered from the pixels later.
                if (this.imageDrawer.encodeDraw(collector)) {
                    colorTable = collector.getColors();
                    if (colorTable != null) {
                        // More than 256 colors cannot form a byte palette, so the table is dropped
                        // and getPixelData collects and reduces instead.
                        if (colorTable.getSize() > 256) {
                            colorTable = null;
                        } else {
                            // The background is filled with this color before drawing, so it must
                            // be in the table. If the table is already full at 256, the table is
                            // dropped instead.
                            int color = getFillColor().getRGB();
                            if (colorTable.find(color) < 0) {
                                if (colorTable.getSize() >= 256) {
                                    colorTable = null;
                                } else {
                                    colorTable.add(color);
                                }
                            }
                            if (colorTable != null) {
                                colorTable.shrink();
                            }
                        }
                    }
                }
                // Collected colors kept this way are no longer used to map pixels, but they still
                // protect those colors during reduction.
                if (colorTable != null && (!sortDrawPalette || antiAlias)) {
                    drawPalette = colorTable;
                    drawPalette.setSorted(true);
                    colorTable = null;
                }
            }
            ColorTable colors = colorTable;
            if (colorTable != null) {}
            width = pixWidth;
            height = pixHeight;
            // Build image object.
            int[] colors2 = (colorTable != null
                            ? colorTable.getArray()
                            : null);
            // getBitDepth returns 8, so neww stays pixWidth; the packed-width formula would only
            // apply to depths below 8.
            int depth = getBitDepth();
            int neww = pixWidth;
            if (depth < 8) {
                neww = (8 / depth) * getRowBytes(depth, pixWidth);
            }
            // The collected or fixed palette, or null when none was chosen, goes with the new
            // image.
            image = SwingViewAdapter.getJDKAdapter().createImage(depth,
                    colors2,
                    neww,
                    pixHeight);
            this.colorTable = colors;
            if (image != null) {
                Graphics g = image.getGraphics();
                // The whole image is painted with the fill color first, so pixels the drawing does
                // not touch get that color.
                g.setColor(this.getFillColor());
                g.fillRect(0, 0, pixWidth, pixHeight);
                DrawContext dc = adapter.getDC(g);
                dc.setScaleBrushes(true);
                // An explicit resolution drives the drawing and is rounded for the EPS bounding
                // box; without one, the context's own pixel density is stored.
                if (resX > 0 && resY > 0) {
                    dc.setPixelRes(resX, resY);
                    // Store these for the EPS bounding box.
                    resolutionX = DrawContext.round(resX);
                    resolutionY = DrawContext.round(resY);
                } else {
                    // Store these for the EPS bounding box.
                    resolutionX = dc.getActualPixelsX();
                    resolutionY = dc.getActualPixelsY();
                }
                dc.setAntialiasing(antiAlias ? (short) 1 : (short) 0);
                // The map is attached before drawing so the drawing pass can record regions into
                // it.
                applyImageMap(dc, offsetX, offsetY);
                // The context is released and the pixels are captured before the graphics are
                // disposed.
                boolean result = imageDrawer.encodeDraw(dc);
                adapter.release(dc);
                loadSourcePixels();
                g.dispose();
                // If context drawing fails, the drawing is done again through plain Graphics with
                // the matching AWT antialias hint, and the capture is repeated so it replaces the
                // first.
                if (!result) {
                    g = image.getGraphics();
                    if (g instanceof Graphics2D) {
                        ( (Graphics2D) g).setRenderingHint(RenderingHints.
                                KEY_ANTIALIASING,
                                antiAlias ? RenderingHints.
                                VALUE_ANTIALIAS_ON : RenderingHints.
                                VALUE_ANTIALIAS_OFF);
                    }
                    this.imageDrawer.encodeDraw(g);
                    loadSourcePixels();
                    g.dispose();
                }
            }
        } else { // render to graphics object
            // Drawing onto a caller's graphics captures no pixels, so getPixelData has nothing new
            // to build from.
            DrawContext dc = adapter.getDC(this.targetGraphics);
            if (resX > 0 && resY > 0) {
                dc.setPixelRes(resX, resY);
                resolutionX = DrawContext.round(resX);
                resolutionY = DrawContext.round(resY);
            } else {
                resolutionX = dc.getActualPixelsX();
                resolutionY = dc.getActualPixelsY();
            }
            dc.setAntialiasing(antiAlias ? (short) 1 : (short) 0);
            boolean result = this.imageDrawer.encodeDraw(dc);
            adapter.release(dc);
            if (!result) {
                if (targetGraphics instanceof Graphics2D) {
                    ( (Graphics2D) targetGraphics).
                    setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                     antiAlias ? RenderingHints.
                                     VALUE_ANTIALIAS_ON : RenderingHints.
                                     VALUE_ANTIALIAS_OFF);
                }
                this.imageDrawer.encodeDraw(targetGraphics);
            }
        }
    }

    public void encode(SwingViewAdapter adapter, int width, int height,
                       double resX, double resY, String extension,
                       OutputStream stream) throws CellException,
            ClassNotFoundException,
            IOException, InstantiationException, IllegalAccessException {
        // Nothing is rendered without a stream. Otherwise image-map recording and pixel capture
        // are switched on, the image is rendered and then written in the format named by
        // extension.
        if (stream != null) {
            setCreateImageMap(true);
            loadSource = (stream != null);
            renderImage(adapter, width, height, resX, resY);
            if (stream != null) {
                writeImage(stream, extension);
            }
        }
    }

    protected void applyImageMap(DrawContext dc, int xOffset, int yOffset) {
        // When no map is wanted, the context's map is cleared so a map from an earlier render is
        // not reused.
        if (isCreateImageMap()) {
            imageMap.init(xOffset, yOffset);
            dc.setImageMap(imageMap);
        } else {
            dc.setImageMap(null);
        }
    }

    /**
     * Always 8: images are created with one byte per pixel, and packing into fewer bits happens
     * only when a format is written.
     */
    private static int getBitDepth() {
        return 8;
    }

    private ColorTable getChartPalette() {
        // Built once from extendedColors and reused for every render that asks for the chart
        // palette.
        if (chartTable == null) {
            chartTable = new ColorTable(extendedColors, true, false, false);
            chartTable.shrink();
        }
        return chartTable;
    }

    /**
     * Channel helpers read packed ARGB ints: alpha from bits 24-31, red 16-23, green 8-15, blue
     * 0-7.
     */
    private static int alpha(int color) {
        return (color >>> 24) & 0xff;
    }

    private static int red(int color) {
        return (color >> 16) & 0xff;
    }

    private static int green(int color) {
        return (color >> 8) & 0xff;
    }

    private static int blue(int color) {
        return color & 0xff;
    }

    /**
     * Sum of absolute channel differences with alpha ignored; for example (10,20,30) against
     * (16,16,16) gives 6 + 4 + 14 = 24.
     */
    private static int colorDistance(int colorValue, int referenceValue) {
        return Math.abs(red(colorValue) - red(referenceValue)) +
               Math.abs(green(colorValue) - green(referenceValue)) +
               Math.abs(blue(colorValue) - blue(referenceValue));
    }

    /**
     * An exact match wins. Otherwise the first entry with the smallest distance is chosen, which
     * needs a non-empty palette because entry 0 seeds the search.
     */
    private static int nearestIndex(ColorTable palette, int colorValue) {
        int index = palette.find(colorValue);
        if (index >= 0) {
            return index;
        }
        int nearestDistance = colorDistance(colorValue, palette.get(0));
        int nearestIndex = 0;
        for (int i = 1; i < palette.getSize(); i++) {
            int currentDistance = colorDistance(colorValue, palette.get(i));
            if (currentDistance < nearestDistance) {
                nearestDistance = currentDistance;
                nearestIndex = i;
            }
        }
        return nearestIndex;
    }

    /**
     * Integer division rounded to the nearest value.
     */
    private static int roundedRatio(long value0, long value1) {
        // Rounds value0 / value1 to the nearest integer using one decimal digit. For example, 17/4
        // gives (42+5)/10 = 4, and 18/4 gives (45+5)/10 = 5. value0 * 10 is worked out in long, so
        // a channel times a frequency in the millions stays in range, and value1 must not be zero.
        return (int) (( (value0 * 10 / value1) + 5) / 10);
    }

    /**
     * This returns the index of the nearest other color, with preference given
     * to colors having a low frequency.
     */
    private static int findNearestOther(ColorTable ct, int size, int pos) {
        // Starting at the largest int lets the first candidate always win. On equal distance the
        // color with the lower frequency is preferred, and with fewer than two colors the result
        // is 0.
        int nearestDistance = 0x7fffffff, nearestIndex = 0, nearestFreq = 0;
        int value0 = ct.get(pos);
        for (int i = 0; i < size; i++) {
            if (pos != i) {
                int distance = colorDistance(value0, ct.get(i));
                if (distance < nearestDistance ||
                    distance == nearestDistance && nearestFreq > ct.getFrequency(i)) {
                    nearestDistance = distance;
                    nearestIndex = i;
                    nearestFreq = ct.getFrequency(i);
                }
            }
        }
        return nearestIndex;
    }

    /**
     * Reduce color table to a certain number.
     */
    private void reduceColors(ColorTable ct, int reduceto) {
        // Tables already at or below the target are left untouched.
        if (reduceto < ct.getSize()) {
            boolean toggle = true;
            // Protected colors are taken out before merging, and each one lowers the target by one
            // so the final size with them added back still meets reduceto.
            ColorTable protectedColors = new ColorTable(null, false, true, false);
            for (int i = ct.getSize() - 1; i >= 0; i--) {
                if (!canReduce(ct.get(i))) {
                    protectedColors.add(ct.get(i));
                    ct.removePos(i);
                    reduceto--;
                }
            }
            int size = ct.getSize(), reduceFrom;
            // Entries are rewritten in place with put during merging; the table is marked sorted
            // again before the protected colors are added back.
            ct.setSorted(false);
            int[] distance = new int[size];
            int[] nearest = new int[size];
            // Each pass recomputes every color's nearest neighbor, which costs about size squared
            // comparisons, then merges the closest pair, so the table shrinks by exactly one per
            // pass.
            while (size > reduceto) {
                for (int i = 0; i < size; i++) {
                    nearest[i] = findNearestOther(ct, size, i);
                    distance[i] = colorDistance(ct.get(i),
                                                ct.get(nearest[i]));
                }
                // Passes alternate between a forward scan, which keeps the first minimum, and a
                // backward scan, which keeps the last. Ties are therefore taken from alternate
                // ends, and lower frequency breaks equal distances.
                if (toggle) {
                    int j = distance[0], z = 0, f = ct.getFrequency(0);
                    for (reduceFrom = 1; reduceFrom < size; reduceFrom++) {
                        if (j > distance[reduceFrom] ||
                            j == distance[reduceFrom] && f > ct.getFrequency(reduceFrom)) {
                            j = distance[reduceFrom];
                            z = reduceFrom;
                            f = ct.getFrequency(reduceFrom);
                        }
                    }
                    reduceFrom = z;
                } else {
                    reduceFrom = size - 1;
                    int j = distance[reduceFrom], z = reduceFrom, f = ct.
                            getFrequency(reduceFrom);
                    for (int i = size - 2; i >= 0; i--) {
                        if (j > distance[i] ||
                            j == distance[i] && f > ct.getFrequency(i)) {
                            j = distance[i];
                            z = i;
                            f = ct.getFrequency(i);
                        }
                    }
                    reduceFrom = z;
                }
                toggle = !toggle;
                // The merged color goes into the lower index, and the higher index is removed.
                int keep = Math.min(reduceFrom, nearest[reduceFrom]);
                int remove = Math.max(reduceFrom, nearest[reduceFrom]);
                int color0 = ct.get(keep);
                int color1 = ct.get(remove);
                int freq0 = ct.getFrequency(keep);
                int freq1 = ct.getFrequency(remove);
                int totalFreq = freq0 + freq1;
                // Each channel, alpha included, is the frequency-weighted average. Red 200 with
                // frequency 3 and red 100 with frequency 1 give roundedRatio(700, 4) = 175.
                ct.put(keep, roundedRatio(alpha(color0) * (long) freq0 +
                                          alpha(color1) * (long) freq1, totalFreq) << 24 |
                       roundedRatio(red(color0) * (long) freq0 +
                                    red(color1) * (long) freq1, totalFreq) << 16 |
                       roundedRatio(green(color0) * (long) freq0 +
                                    green(color1) * (long) freq1, totalFreq) << 8 |
                       roundedRatio(blue(color0) * (long) freq0 +
                                    blue(color1) * (long) freq1, totalFreq));
                // The merged entry carries both frequencies, so later merges weight it by all the
                // pixels it stands for.
                ct.setFrequency(keep, freq0 + freq1);
                ct.removePos(remove);
                size--;
            }
            ct.setSorted(true);
            // Insert protected colors into table.
            for (int i = 0; i < protectedColors.getSize(); i++) {
                ct.add(protectedColors.get(i));
            }
            ct.shrink();
        }
    }

    private PixelData buildPixelData(ColorTable colors, byte[] indices) {
        // Sets the shared paletteColors that the BMP and EPS writers read later.
        paletteColors = colors.getArray();
        byte[] reds = new byte[paletteColors.length], greens = new byte[
                paletteColors.length], blues = new byte[paletteColors.length];
        int transparent = -1;
        for (int i = 0; i < paletteColors.length; i++) {
            int colorValue = paletteColors[i];
            reds[i] = (byte) red(colorValue);
            greens[i] = (byte) green(colorValue);
            blues[i] = (byte) blue(colorValue);
            // The first palette entry whose RGB equals the background color, alpha ignored,
            // becomes the transparent index.
            if (backgroundColor != null && transparent == -1 &&
                backgroundColor.getRed() == red(colorValue) &&
                backgroundColor.getGreen() == green(colorValue) &&
                backgroundColor.getBlue() == blue(colorValue)) {
                transparent = i;
            }
        }
        // Bits per index from palette size: up to 2 colors give 1, 3-4 give 2, 5-16 give 4, and
        // more give 8.
        int size = 1;
        if (paletteColors.length > 16) {
            size = 8;
        } else if (paletteColors.length > 4) {
            size = 4;
        } else if (paletteColors.length > 2) {
            size = 2;
        }
        return (transparent != -1
                ? new PixelData(width, height, size, reds, greens, blues,
                                transparent, indices)
                : new PixelData(width, height, size, reds, greens, blues,
                                null, indices));
    }

    private PixelData mapPixels(ColorTable colors, int[] pixels) {
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            // Indices above 127 become negative bytes, so every reader masks them with & 255.
            indices[i] = (byte) nearestIndex(colors, pixels[i]);
        }
        return buildPixelData(colors, indices);
    }

    private PixelData buildTrueColorPixelData(int[] pixels) {
        // Clearing paletteColors makes getBitCount and getBitsPerPixel choose 24-bit output.
        paletteColors = null;
        return (backgroundColor != null
                ? new PixelData(width, height, backgroundColor.getRGB(), pixels)
                : new PixelData(width, height, false, pixels));
    }

    private PixelData getPixelData() {
        // Pixel data is rebuilt when a new capture is waiting or none has been built yet;
        // otherwise the cached result is returned.
        if (this.sourceBytes != null || this.sourcePixels != null ||
            this.pixelData == null) {
            if (this.destroyImage) {
                image = null;
            }
            pixelData = null;
            byte[] sourceBytes = this.sourceBytes;
            int[] sourcePixels = this.sourcePixels;
            // The capture is consumed here, so a second call without a new render returns the
            // cached data.
            if (sourceBytes != null || sourcePixels != null) {
                this.sourceBytes = null;
                this.sourcePixels = null;
                // A fixed table takes index bytes as they are, or maps full colors to their
                // nearest entries.
                if (colorTable != null) {
                    pixelData = (sourceBytes != null
                                 ? buildPixelData(colorTable, sourceBytes)
                                 : mapPixels(colorTable, sourcePixels));
                } else if (allColors) {
                    pixelData = buildTrueColorPixelData(sourcePixels);
                } else {
                    int i = 0;
                    // Scan the colors until more than maxColors are found.
                    Pixels pixels = new Pixels();
                    byte[] indices = new byte[sourcePixels.length];
                    // Each distinct color gets the next palette index. The scan stops as soon as
                    // the palette grows past maxColors, and indices are only used when it never
                    // does.
                    while (i < sourcePixels.length &&
                           pixels.getColorPalette().getSize() <= maxColors) {
                        indices[i] = (byte) pixels.mapColor(sourcePixels[i]);
                        i++;
                    }
                    if (pixels.getColorPalette().getSize() <= maxColors) {
                        pixelData = buildPixelData(pixels.getColorPalette(), indices);
                    } else if (minBits < 8) {
                        pixelData = buildReducedPixelData(sourcePixels);
                    } else {
                        // The remaining pixels are added to the collected palette, and the palette
                        // is then merged down to maxColors.
                        ColorTable colors = pixels.getColorPalette();
                        colors.setSorted(true);
                        while (i < sourcePixels.length) {
                            colors.add(sourcePixels[i++]);
                        }
                        reduceColors(colors, maxColors);
                        pixelData = mapPixels(colors, sourcePixels);
                    }
                }
            }
        }
        return pixelData;
    }

    private void resetSettings() {
        // Palette modes exclude one another; useBasicPalette is left as it is.
        allColors = useChartPalette = false;
        customPalette = null;
        maxColors = -1;
        useGrayPalette = false;
    }

    /**
     * Any failure to load or construct the class yields null, which sends writeImage to its
     * built-in writer.
     */
    private static Object instantiateCodec(String formatType) {
        try {
            Class codecClass = loadCodecClass(formatType);
            if (codecClass == null) {
                return null;
            }
            return codecClass.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only the low 8 bits of value are written.
     */
    private static void writeByte(OutputStream stream,
                                  int value) throws IOException {
        stream.write( (byte) value);
    }

    /**
     * Little-endian: low byte first, so 1 becomes 01 00.
     */
    private static void writeShort(OutputStream stream,
                                   int value) throws IOException {
        stream.write( (byte) value);
        stream.write( (byte) (value >> 8));
    }

    /**
     * Little-endian: 40 becomes 28 00 00 00.
     */
    private static void writeInt(OutputStream stream,
                                 int value) throws IOException {
        stream.write( (byte) value);
        stream.write( (byte) (value >> 8));
        stream.write( (byte) (value >> 16));
        stream.write( (byte) (value >>> 24));
    }

    /**
     * Always false when useBasicPalette is off; otherwise the basic table is built on first use.
     */
    private boolean isInDefaultPalette(int colorValue) {
        if (!useBasicPalette) {
            return false;
        }
        if (basicTable == null) {
            basicTable = new ColorTable(basicColors, true, false, false);
            basicTable.shrink();
        }
        return basicTable.find(colorValue) >= 0;
    }

    private boolean isInPaletteTable(int colorValue) {
        // Built from every view palette entry made opaque. It stays null while no view palette is
        // known, and then no color counts as in it.
        if (paletteTable == null && palette != null) {
            paletteTable = new ColorTable(null, true, false, false);
            for (int i = 0; i < ColorPalette.getNumColors(); i++) {
                paletteTable.add(0xff000000 | palette.getRGB(i));
            }
            paletteTable.shrink();
        }
        ColorTable paletteTable = this.paletteTable;
        return (paletteTable != null && paletteTable.find(colorValue) >= 0);
    }

    private boolean isBackgroundColor(int colorValue) {
        return backgroundColor != null && backgroundColor.getRGB() == colorValue;
    }

    private boolean isInDrawPalette(int colorValue) {
        return drawPalette != null && drawPalette.find(colorValue) >= 0;
    }

    /**
     * A color may be merged or truncated only if it is not the background, a basic color, a view
     * palette color or a collected drawing color.
     */
    private boolean canReduce(int colorValue) {
        return
                !isBackgroundColor(colorValue) &&
                !isInDefaultPalette(colorValue) &&
                !isInPaletteTable(colorValue) &&
                !isInDrawPalette(colorValue);
    }

    /**
     * Truncates every reducible color to the given number of bits per channel
     * and collects the resulting colors.
     */
    private ColorTable quantize(int[] src, int bitsPerChannel) {
        int shift;
        // The returned table lists the colors after truncation, so its size shows whether that bit
        // depth fits maxColors.
        ColorTable result = new ColorTable(null, true, false, true);
        shift = 8 - bitsPerChannel;
        // This keeps the top bitsPerChannel bits of each channel. For bitsPerChannel = 6, the shift is 2 and 255 >> 2
        // << 2 = 252 (0xFC), so the mask is 0xFFFCFCFC.
        int mask = 255 >> shift << shift;
        // Alpha is kept, so at 6 bits 0xFF123457 becomes 0xFF103454.
        mask = 0xff000000 | (mask << 16) | (mask << 8) | mask;
        for (int i = 0; i < src.length; i++) {
            int color = src[i];
            // Protected colors are kept unchanged.
            if (canReduce(color)) {
                // src is changed in place, so mapPixels later maps the truncated values.
                // Truncating to 7 and then to 6 bits gives the same colors as truncating straight
                // to 6.
                color = color & mask;
                src[i] = color;
            }
            result.add(color);
        }
        return result;
    }

    private PixelData buildReducedPixelData(int[] pixels) {
        ColorTable colors = null;
        // Tries 7 bits and then fewer, down to minBits, and maps onto the first table that fits
        // maxColors.
        for (int i = 7; i >= minBits; i--) {
            colors = quantize(pixels, i);
            if (colors.getSize() <= maxColors) {
                return mapPixels(colors, pixels);
            }
        }
        // Even at minBits the table is still too large, so the last quantized table is merged down
        // to maxColors.
        reduceColors(colors, maxColors);
        return mapPixels(colors, pixels);
    }

    /**
     * Sets the drawer that renders the image.
     */
    public void setImageDrawer(ChartDrawer drawer) {
        imageDrawer = drawer;
    }

    /**
     * Returns the BMP bit count for the given pixel data.
     */
    private int getBitCount(PixelData data) {
        // 24 bits is chosen for int-only pixel data, for a missing palette and for all-colors
        // mode.
        if (data.m_iImage != null && data.m_bImage == null ||
            paletteColors == null || allColors) { // Is 24 bit?
            return 24;
        }
        // BMP offers 1, 4 and 8 bits, so a 3- or 4-color palette gets 4 bits here, while the EPS
        // writers use 2.
        if (packBits) {
            if (paletteColors.length <= 2) {
                return 1;
            } else if (paletteColors.length <= 16) {
                return 4;
            }
        }
        return 8;

    }

    /**
     * Bytes needed for one row, rounded up. For example, 5 pixels at 1 bit need 1 byte and 10
     * pixels at 4 bits need 5.
     */
    private static int getRowBytes(int bitCount, int pixWidth) {
        if (bitCount >= 8) {
            return pixWidth;
        }
        int numForByte = 8 / bitCount;
        int bytes = pixWidth / numForByte;
        return bytes + (pixWidth % numForByte != 0
                        ? 1
                        : 0);
    }

    /**
     * Fills each row out to a multiple of 4 bytes; a 5-byte row gets 3 padding bytes.
     */
    private int getRowPadding(int bitCount, int pixWidth) {
        int pad = getRowBytes(bitCount, pixWidth) % 4;
        return pad != 0
               ? 4 - pad
               : 0;
    }

    /**
     * Writes one index byte per pixel, bottom row first as BMP expects, followed by each row's
     * padding.
     */
    private void writeByteRows(OutputStream stream, PixelData data,
                               int colorSize) throws IOException {
        int rowBytes = getRowBytes(colorSize, data.m_nWidth);
        int pad = getRowPadding(colorSize, data.m_nWidth);
        int offset;
        for (int y = data.m_nHeight - 1; y >= 0; y--) {
            // Write a row of pixels.
            offset = y * rowBytes;
            stream.write(data.m_bImage, offset, rowBytes);
            if (pad > 0) {
                for (int x = 0; x < pad; x++) {
                    writeByte(stream, 0);
                }
            }
        }
    }

    /**
     * Packs indices into bytes from the high bits down, bottom row first; at 4 bits, indices 3 and
     * 5 become 0x35.
     */
    private void writePackedRows(OutputStream stream, PixelData data,
                                 int colorSize) throws IOException {
        int byteValue, row, col;
        int pad = getRowPadding(colorSize, data.m_nWidth);
        int shiftPos = 8 - colorSize, pos = 0;
        // Bit-pack row data.
        for (row = data.m_nHeight - 1; row >= 0; row--) {
            pos = row * data.m_nWidth;
            shiftPos = 8 - colorSize;
            byteValue = 0;
            for (col = 0; col < data.m_nWidth; col++) {
                byteValue |=
                        (data.m_bImage[pos++] & 255) << shiftPos;
                if (shiftPos == 0) {
                    writeByte(stream, byteValue);
                    shiftPos = 8 - colorSize;
                    byteValue = 0;
                } else {
                    shiftPos -= colorSize;
                }
            }
            // A row that ends mid-byte still writes its partial byte, with the unused low bits
            // left as zero.
            if (shiftPos != 8 - colorSize) {
                writeByte(stream, byteValue);
            }
            if (pad > 0) { // Row padding?
                for (col = 0; col < pad; col++) {
                    writeByte(stream, 0);
                }
            }
        }
    }

    /**
     * Writes blue, green, red for each pixel, bottom row first, and pads rows to 4 bytes; width 5
     * gives 15 bytes and 1 padding byte.
     */
    private void writeTrueColorRows(OutputStream stream,
                                    PixelData data) throws IOException {
        int pad = 3 * data.m_nWidth % 4, pos, colorValue;
        if (pad != 0) {
            pad = 4 - pad;
        }
        for (int row = data.m_nHeight - 1; row >= 0; row--) {
            pos = row * data.m_nWidth;
            for (int col = 0; col < data.m_nWidth; col++) {
                colorValue = pixelColor(data, pos++);
                writeByte(stream, blue(colorValue));
                writeByte(stream, green(colorValue));
                writeByte(stream, red(colorValue));
            }
            if (pad > 0) {
                for (int col = 0; col < pad; col++) {
                    writeByte(stream, 0);
                }
            }
        }
    }

    /**
     * Writes the BMP data without the bitmap file header.
     */
    private void writeDibData(OutputStream stream, PixelData data) throws
            IOException {
        int bitCount = getBitCount(data);
        // RLE applies only to indexed output, and it always writes 8-bit indices whatever
        // getBitCount chose.
        if (bitCount <= 8 && rle) {
            writeRleDib(stream, data);
            return;
        }
        // Header size.
        writeInt(stream, 40);
        // Image dimensions.
        writeInt(stream, data.m_nWidth);
        writeInt(stream, data.m_nHeight);
        // Number of planes.
        writeShort(stream, 1);
        // Bit count.
        writeShort(stream, bitCount);
        // Compression scheme = none (default).
        writeInt(stream, 0);
        // Image size (uncompressed size) - not necessary.
        writeInt(stream, 0);
        // Horizontal pixels/meter.
        writeInt(stream, 2835);
        // Vertical pixels/meter.
        writeInt(stream, 2835);
        // Number of used colors (0 = no palette).
        if (bitCount <= 8) {
            // Number of used colors.
            writeInt(stream, paletteColors.length);
            // Number of important colors.
            writeInt(stream, paletteColors.length);
            // Write color palette.
            for (int i = 0; i < paletteColors.length; i++) {
                // Write blue-green-red-zero.
                writeByte(stream, blue(paletteColors[i]));
                writeByte(stream, green(paletteColors[i]));
                writeByte(stream, red(paletteColors[i]));
                writeByte(stream, 0);
            }
            // Now write data.
            if (getBitDepth() == bitCount) {
                // getBitDepth is 8, so an 8-bit count writes whole bytes and 1 or 4 bits go
                // through packing.
                writeByteRows(stream, data, bitCount);
            } else {
                writePackedRows(stream, data, bitCount);
            }
        } else { // Write true-color pixel rows.
            // The used and important color counts are 0 because there is no palette.
            writeInt(stream, 0);
            writeInt(stream, 0);
            writeTrueColorRows(stream, data);
        }
    }

    /**
     * Writes the BMP data with RLE8 compression, without the bitmap file header.
     */
    private void writeRleDib(OutputStream stream, PixelData data) throws
            IOException {
        // The compressed rows are built first because the header has to carry their byte size.
        ByteArrayOutputStream buffer = buildRleStream(data);
        // Header size.
        writeInt(stream, 40);
        // Image dimensions.
        writeInt(stream, data.m_nWidth);
        writeInt(stream, data.m_nHeight);
        // Number of planes.
        writeShort(stream, 1);
        // Bit count.
        writeShort(stream, 8);
        // Compression scheme = RLE8.
        writeInt(stream, 1);
        // Image size (in bytes).
        writeInt(stream, buffer.size());
        // Horizontal pixels/meter.
        writeInt(stream, 2835);
        // Vertical pixels/meter.
        writeInt(stream, 2835);
        // Write palette.
        writeInt(stream, paletteColors.length);
        writeInt(stream, paletteColors.length);
        for (int i = 0; i < paletteColors.length; i++) {
            // Write blue-green-red-zero.
            writeByte(stream, blue(paletteColors[i]));
            writeByte(stream, green(paletteColors[i]));
            writeByte(stream, red(paletteColors[i]));
            writeByte(stream, 0);
        }
        // Write data.
        stream.write(buffer.toByteArray(), 0, buffer.size());
    }

    /**
     * Length of the run of bytes equal to buffer[pos], stopping at lastPos; [7,7,7,2] from 0 gives
     * 3, and the result is at least 1.
     */
    private static int countRepeats(byte[] buffer, int pos, int lastPos) {
        int count = 1;
        byte repeated = buffer[pos++];
        while (pos <= lastPos && repeated == buffer[pos++]) {
            count++;
        }
        return count;
    }

    /**
     * Counts leading bytes before the first pair of equal neighbors, so that pair is left for
     * countRepeats: [1,2,3,3] gives 2. Without such a pair the last byte counts too, so [1,2,3]
     * gives 3.
     */
    private static int countDistinct(byte[] buffer, int pos, int lastPos) {
        int count = 0;
        byte last = buffer[pos], current;
        while (pos < lastPos) {
            current = last;
            last = buffer[++pos];
            if (current == last) {
                return count;
            }
            count++;
        }
        return count + 1;
    }

    private void writeRleRow(ByteArrayOutputStream stream,
                             byte[] data, int pos,
                             int rowBytes) throws IOException {
        int repeated;
        // Every row except the one at offset 0 ends with the end-of-line escape. Rows are written
        // bottom-up, so that row comes last and is followed by the end-of-bitmap code instead.
        boolean pad = pos != 0;
        int lastPos = pos + rowBytes - 1;
        do {
            repeated = countRepeats(data, pos, lastPos);
            // Repeats are written as count-value pairs in chunks of at most 255; a run of 300
            // becomes 255 v then 45 v.
            if (repeated > 1) {
                byte value = data[pos];
                while (repeated > 255) {
                    writeByte(stream, 255);
                    writeByte(stream, value);
                    repeated -= 255;
                    pos += 255;
                }
                // Write the last run.
                if (repeated > 0) {
                    writeByte(stream, repeated);
                    writeByte(stream, value);
                    pos += repeated;
                }
            } else {
                repeated = countDistinct(data, pos, lastPos);
                // Absolute mode needs a count of at least 3, so a lone byte or a pair of distinct
                // bytes is written as runs of length 1.
                if (repeated <= 2) {
                    for (int i = 0; i < repeated; i++) {
                        writeByte(stream, 1);
                        writeByte(stream, data[pos++]);
                    }
                } else {
                    // First write the run lengths.
                    while (repeated > 255) {
                        writeByte(stream, 0);
                        writeByte(stream, 255);
                        stream.write(data, pos, 255);
                        writeByte(stream, 0);
                        repeated -= 255;
                        pos += 255;
                    }
                    // 1 or 2 literals left after the 255 chunks are too few for absolute mode, so
                    // the next pass of the loop writes them as encoded runs of length 1.
                    if (repeated > 2) {
                        writeByte(stream, 0);
                        writeByte(stream, repeated);
                        stream.write(data, pos, repeated);
                        // Absolute runs must end on a 16-bit boundary, so an odd count such as 5
                        // gets one zero byte after it.
                        if (repeated % 2 != 0) {
                            writeByte(stream, 0);
                        }
                        pos += repeated;
                    }
                }
            }
        } while (pos <= lastPos);
        if (pad) {
            writeByte(stream, 0);
            writeByte(stream, 0);
        }
    }

    private ByteArrayOutputStream buildRleStream(PixelData data) throws
            IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream(4096);
        // Rows are compressed bottom-up, each starting at y times width because the index array
        // has one byte per pixel.
        for (int y = data.m_nHeight - 1; y >= 0; y--) {
            writeRleRow(result, data.m_bImage, y * data.m_nWidth,
                        data.m_nWidth);
        }
        // 0 followed by 1 is the end-of-bitmap code.
        writeByte(result, 0);
        writeByte(result, 1);
        return result;
    }

    /**
     * Hexadecimal digit characters.
     */
    private byte[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
            'D', 'E', 'F'
    };

    /**
     * Writes two hex digits per byte.
     */
    private void writeHexPair(OutputStream stream, int value) throws
            IOException {
        // High nibble then low nibble, so 0xA7 becomes 'A' then '7'; values must lie in 0..255.
        stream.write(hexDigits[value >> 4]);
        stream.write(hexDigits[value % 16]);
    }

    /**
     * Bits per sample for EPS: with packBits 1, 2 or 4 for small palettes, otherwise 8 for any
     * palette, and 24 for true color.
     */
    private int getBitsPerPixel() {
        if (paletteColors != null) {
            if (packBits) {
                if (paletteColors.length <= 2) {
                    return 1;
                } else if (paletteColors.length <= 4) {
                    return 2;
                } else if (paletteColors.length <= 16) {
                    return 4;
                }
            }
            if (paletteColors.length <= 256) {
                return 8;
            }
        }
        return 24;
    }

    /**
     * Maps the packed 24-bit RGB value proportionally onto 0..2^bits-1. At 1 bit, 0x7f7f7f gives 0
     * and 0x808080 gives 1.
     */
    private static int scaleColor(int colorValue, int bits) {
        int scaleTo = (1 << bits) - 1;
        return (int) ((double) scaleTo * (colorValue & 0xffffff) / (double) 0xffffff + .5);
    }

    /**
     * Replaces a comma with a dot so the number is always written with the decimal separator
     * PostScript reads.
     */
    private static String formatDouble(double value) {
        String text = Double.toString(value);
        int comma = text.lastIndexOf(',');
        if (comma >= 0) {
            text = text.substring(0, comma) + '.' + text.substring(comma + 1);
        }
        return text;
    }

    private void writeEpsHeader(OutputStream stream, PixelData data,
                                String format) throws IOException {
        writeString(stream, format);
        // Converts pixels to points at 72 per inch, so 200 pixels at 96 pixels per inch give 150
        // points.
        double width = (72.0 * data.m_nWidth) / resolutionX,
               height = (72.0 * data.m_nHeight) / resolutionY;
        writeString(stream, "%%BoundingBox: 0 0 " + (int) (width + .5) + " " +
                    (int) (height + .5) + '\n');
        writeString(stream, "gsave\n");
        // Scales the unit square to the image size; each image matrix below maps the pixels into
        // that square with the first row at the top.
        writeString(stream, formatDouble(width) + " " + formatDouble(height) +
                    " scale\n");
        // Now build clipping path.
        writeBackgroundClip(stream, data);
    }

    private void writeEpsLevel1(OutputStream stream,
                                PixelData data) throws IOException {
        // Write "Adobe EPSF" comment - this is a requirement of EPS images.
        writeEpsHeader(stream, data, "%!PS-Adobe-1.0 EPSF-1.2\n");
        // picstr holds one row of samples for each readhexstring call.
        writeString(stream, "/picstr " + data.m_nWidth + " string def\n");
        int colorSize = getBitsPerPixel();
        // Image operator arguments: width, height, bits per sample capped at 8, and a matrix that
        // flips rows so the first row is drawn at the top.
        writeString(stream,
                    data.m_nWidth + " " + data.m_nHeight + " " +
                    (colorSize <= 8
                     ? colorSize
                     : 8) +
                    " [" + data.m_nWidth + " 0 0 -" +
                    data.m_nHeight + " 0 " + data.m_nHeight + "]\n");
        writeString(stream, "{currentfile picstr readhexstring pop}\n");
        writeString(stream, "image\n");
        // Write raw pixel data in hex format.
        if (colorSize == 24) {
            // True color is written as one 8-bit sample per pixel, scaled from the whole RGB
            // value, since this level writes a single channel.
            for (int y = 0; y < data.m_nHeight; y++) {
                int pos = y * data.m_nWidth;
                for (int x = 0; x < data.m_nWidth; x++) {
                    writeHexPair(stream, scaleColor(data.m_iImage[pos++], 8));
                }
                // Write newline at end of line.
                stream.write('\n');
            }
        } else {
            // Scale colors to 1, 2, 4 or 8 bits.
            int[] bitScaledColors = new int[this.paletteColors.length];
            // Each palette entry is turned into one sample level at the output bit depth, so pixel
            // indices are replaced by those levels.
            for (int i = 0; i < bitScaledColors.length; i++) {
                bitScaledColors[i] = scaleColor(paletteColors[i], colorSize);
            }
            // Now write code pixels.
            if (colorSize == 8) {
                for (int y = 0; y < data.m_nHeight; y++) {
                    int pos = y * data.m_nWidth;
                    for (int x = 0; x < data.m_nWidth; x++) {
                        writeHexPair(stream, bitScaledColors[data.m_bImage[pos++] & 255]);
                    }
                    stream.write('\n');
                }
                // Write 1, 2 or 4-bit pixels.
            } else {
                // Samples are packed from the high bits down, and each row is flushed on a byte
                // boundary.
                int shiftPos, byteValue;
                int shiftAmount = 8 - colorSize;
                for (int y = 0; y < data.m_nHeight; y++) {
                    int pos = y * data.m_nWidth;
                    shiftPos = shiftAmount;
                    byteValue = 0;
                    for (int x = 0; x < data.m_nWidth; x++) {
                        byteValue |=
                                (bitScaledColors[data.m_bImage[pos++] & 255]) <<
                                shiftPos;
                        if (shiftPos == 0) {
                            writeHexPair(stream, byteValue);
                            shiftPos = shiftAmount;
                            byteValue = 0;
                        } else {
                            shiftPos -= colorSize;
                        }
                    }
                    if (shiftPos != shiftAmount) {
                        writeHexPair(stream, byteValue);
                    }
                    stream.write('\n');
                }
            }
        }
        // Terminate EPS.
        writeString(stream, "grestore\n");
    }

    /**
     * Writes a PostScript Level 2 EPS image with ASCII85-encoded data.
     */
    private void writeEpsLevel2(OutputStream stream,
                                PixelData data) throws IOException {
        // The line counter is reset so the line breaks in the encoded data start afresh for this
        // image.
        ascii85LineLength = 0;
        // Write "Adobe EPSF" comment.
        writeEpsHeader(stream, data, "%!PS-Adobe-2.0 EPSF-2.0\n");
        int colorSize = getBitsPerPixel();
        // True color uses colorimage with three separate data sources, one per channel.
        if (colorSize == 24) {
            writeString(stream, "/redstring " + data.m_nWidth + " string def\n");
            writeString(stream, "/greenstring " + data.m_nWidth + " string def\n");
            writeString(stream, "/bluestring " + data.m_nWidth + " string def\n");
            writeString(stream,
                        data.m_nWidth + " " + data.m_nHeight + " 8 [" +
                        data.m_nWidth + " 0 0 -" + data.m_nHeight + " 0 " +
                        data.m_nHeight + "]\n");
            // the run-length filter is declared only when the data are run-length encoded
            String filter = rle ? " /RunLengthDecode filter " : " ";
            // Each procedure call builds a new ASCII85 filter on the file. writeAscii85Data ends
            // every row channel with ~>, so each call reads exactly one encoded segment.
            writeString(stream, "{currentfile /ASCII85Decode filter" + filter + "redstring readstring pop}\n");
            writeString(stream, "{currentfile /ASCII85Decode filter" + filter + "greenstring readstring pop}\n");
            writeString(stream, "{currentfile /ASCII85Decode filter" + filter + "bluestring readstring pop}\n");
            writeString(stream, "true 3 colorimage\n");
            // Write raw pixel red, green, and blue information.
            int pos = 0;
            byte[] redrow = new byte[data.m_nWidth],
                                 greenrow = new byte[data.m_nWidth],
                                             bluerow = new byte[data.m_nWidth];
            for (int y = 0; y < data.m_nHeight; y++) {
                for (int x = 0; x < data.m_nWidth; x++) {
                    int color = data.m_iImage[pos++];
                    redrow[x] = (byte) red(color);
                    greenrow[x] = (byte) green(color);
                    bluerow[x] = (byte) blue(color);
                }
                writeAscii85Data(stream, redrow, 0, redrow.length);
                writeAscii85Data(stream, greenrow, 0, greenrow.length);
                writeAscii85Data(stream, bluerow, 0, bluerow.length);
            }
        } else { // < 24
            // Write color table, with a bits-per-pixel sized table.
            writeString(stream,
                        "[/Indexed /DeviceRGB " +
                        ( (1 << colorSize) - 1) + "\n <");
            // The lookup table always has 2^bits entries, padded with white; 3 colors at 2 bits
            // give 4 entries, and the last one is white.
            for (int i = 0; i < 1 << colorSize; i++) {
                if (i != 0) {
                    // Line break every 10 entries.
                    stream.write(i % 10 != 0
                                 ? ' '
                                 : '\n');
                }
                // Write index color.
                if (i < paletteColors.length) {
                    int colorValue = paletteColors[i];
                    writeHexPair(stream, red(colorValue));
                    writeHexPair(stream, green(colorValue));
                    writeHexPair(stream, blue(colorValue));
                } else {
                    // White
                    writeHexPair(stream, 255);
                    writeHexPair(stream, 255);
                    writeHexPair(stream, 255);
                }
            }
            // End color table.
            writeString(stream, ">\n] setcolorspace\n<<\n");
            writeString(stream, "/ImageType 1\n");
            writeString(stream, "/Width " + data.m_nWidth + "\n");
            writeString(stream, "/Height " + data.m_nHeight + "\n");
            writeString(stream,
                        "/BitsPerComponent " + colorSize +
                        "\n");
            writeString(stream, "/MultipleDataSources false\n");
            // The Decode range maps each sample straight to its palette index.
            writeString(stream, "/Decode [0 " + ( (1 << colorSize) - 1) +
                        "]\n");
            writeString(stream, "/ImageMatrix [" + data.m_nWidth + " 0 0 -" +
                        data.m_nHeight + " 0 " + data.m_nHeight + "]\n");
            writeString(stream, "/DataSource currentfile /ASCII85Decode filter");
            if (rle) {
                writeString(stream, " /RunLengthDecode filter");
            }
            writeString(stream, "\n>>\n");
            writeString(stream, "image\n");
            if (colorSize == 8) {
                writeAscii85Data(stream, data.m_bImage, 0,
                                 data.m_nWidth * data.m_nHeight);
                // Write 1, 2 or 4-bit pixels.
            } else {
                int shiftPos, byteValue;
                // Rows start on byte boundaries, so each row takes width / (8 / bits) bytes
                // rounded up; width 10 at 4 bits needs 5 bytes per row.
                byte[] rowBytes = new byte[(data.m_nWidth / (8 / colorSize) +
                                  (data.m_nWidth % (8 / colorSize) != 0
                                   ? 1
                                   : 0)) *
                                  data.m_nHeight];
                int outPos = 0, inPos = 0;
                for (int y = 0; y < data.m_nHeight; y++) {
                    shiftPos = 8 - colorSize;
                    byteValue = 0;
                    for (int x = 0; x < data.m_nWidth; x++) {
                        byteValue |= (data.m_bImage[inPos++] & 255) <<
                                     shiftPos;
                        if (shiftPos == 0) {
                            rowBytes[outPos++] = (byte) byteValue;
                            shiftPos = 8 - colorSize;
                            byteValue = 0;
                        } else {
                            shiftPos -= colorSize;
                        }
                    }
                    if (shiftPos != 8 - colorSize) {
                        rowBytes[outPos++] = (byte) byteValue;
                    }
                }
                writeAscii85Data(stream, rowBytes, 0, rowBytes.length);
            }
        }
        // Terminate EPS.
        writeString(stream, "\ngrestore\n");
    }

    private void writeEpsLevel3(OutputStream stream,
                                PixelData data) throws IOException {
        // Level 3 is written as Level 2.
        writeEpsLevel2(stream, data);
    }

    private PngEncoder pngEncoder = null;
    private GifEncoder gifEncoder = null;

    /**
     * Created on first use and reused for later exports.
     */
    private PngEncoder pngEncoder() {
        if (pngEncoder == null) {
            pngEncoder = new PngEncoder();
        }
        return pngEncoder;
    }

    private GifEncoder gifEncoder() {
        if (gifEncoder == null) {
            gifEncoder = new GifEncoder();
        }
        return gifEncoder;
    }

    /**
     * Sets whether images with few colors use fewer than 8 bits per pixel in
     * the BMP and EPS formats.
     */
    public void setPackBits(boolean b) {
        packBits = b;
    }

    /**
     * Sets whether run-length encoding is used for indexed BMP images and for
     * EPS level 2 data.
     */
    public void setRLE(boolean b) {
        rle = b;
    }

    /**
     * True when at least one pixel has the background color; only then does the EPS header add a
     * clip path.
     */
    private boolean hasBackgroundPixel(PixelData data) {
        if (backgroundColor == null) {
            return false;
        }
        int i, pixels = data.m_nWidth * data.m_nHeight, b;
        // Alpha is forced on because captured pixels were made opaque.
        int backColor = backgroundColor.getRGB() |
                        0xff000000;
        if (data.m_iImage != null) {
            for (i = 0; i < pixels; i++) {
                if (data.m_iImage[i] == backColor) {
                    return true;
                }
            }
        } else if (data.m_bImage != null) {
            b = findBackgroundIndex();
            if (b < 0) {
                return false;
            }
            for (i = 0; i < pixels; i++) {
                if ( (data.m_bImage[i] & 255) == b) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Index of the first palette entry equal to the opaque background color, or -1 if there is
     * none.
     */
    private int findBackgroundIndex() {
        if (backgroundColor == null) {
            return -1;
        }
        int backColor = backgroundColor.getRGB() |
                        0xff000000;
        for (int i = 0; i < paletteColors.length; i++) {
            if (paletteColors[i] == backColor) {
                return i;
            }
        }
        return -1;
    }

    private static void addRun(TypedList list, int row,
                               int fromCol, int toCol) {
        // A run with the same columns that ended on the row above is extended downward; otherwise
        // a new one-row rectangle is started.
        for (int i = list.getSize() - 1; i >= 0; i--) {
            RowRun run = (RowRun) list.getObject(i);
            if (run.bottom == row && run.left == fromCol &&
                run.right == toCol) {
                run.bottom++;
                return;
            }
        }
        list.add(new RowRun(fromCol, row, toCol, row + 1));
    }

    private void writeBackgroundClip(OutputStream stream,
                                     PixelData data) throws IOException {
        if (hasBackgroundPixel(data)) {
            TypedList rows = new TypedList(RowRun.class);
            int x, y, pos = 0, fromCol, b;
            boolean used;
            if (data.m_iImage == null) {
                b = findBackgroundIndex();
                for (y = 0; y < data.m_nHeight; y++) {
                    // The first pixel sets the starting state, so the scan begins at column 1 and
                    // a row starting with content begins its run at 0.
                    used = (data.m_bImage[pos++] & 255) == b;
                    fromCol = 0;
                    for (x = 1; x < data.m_nWidth; x++) {
                        if ( (data.m_bImage[pos++] & 255) == b) {
                            if (!used) { // End of a non-background run.
                                addRun(rows, y, fromCol, x);
                                used = true;
                            }
                        } else if (used) { // Start of a non-background run.
                            used = false;
                            fromCol = x;
                        }
                    }
                    if (!used) { // Last non-background run on the line.
                        addRun(rows, y, fromCol, data.m_nWidth);
                    }
                }
            } else {
                b = backgroundColor.getRGB() |
                    0xff000000;
                for (y = 0; y < data.m_nHeight; y++) {
                    used = data.m_iImage[pos++] == b;
                    fromCol = 0;
                    for (x = 1; x < data.m_nWidth; x++) {
                        if (data.m_iImage[pos++] == b) {
                            if (!used) { // End of a non-background run.
                                addRun(rows, y, fromCol, x);
                                used = true;
                            }
                        } else if (used) { // Start of a non-background run.
                            used = false;
                            fromCol = x;
                        }
                    }
                    if (!used) { // Last non-background run on the line.
                        addRun(rows, y, fromCol, data.m_nWidth);
                    }
                }
            }
            // The clip path is the union of the non-background rectangles, so background pixels
            // are left unpainted.
            writeString(stream, "newpath\n");
            int count = rows.getSize();
            double xscale = 1.0 / data.m_nWidth,
                   yscale = 1.0 / data.m_nHeight;
            for (int i = 0; i < count; i++) {
                RowRun row = (RowRun) rows.getObject(i);
                // Coordinates are fractions of the unit square with y flipped; with height 10, a
                // run from row 2 to row 5 spans y 0.5 to 0.8.
                double fromX = row.left * xscale,
                                    toX = row.right * xscale,
                                    top = (data.m_nHeight - row.top) * yscale,
                                    bot = (data.m_nHeight - row.bottom) * yscale;
                writeString(stream, fromX + " " + bot + " moveto ");
                writeString(stream, toX + " " + bot + " lineto ");
                writeString(stream, toX + " " + top + " lineto ");
                writeString(stream, fromX + " " + top + " lineto ");
                writeString(stream, fromX + " " + bot + " lineto\n");
            }
            // The clip takes effect for the image operator that follows, and the closing grestore
            // ends it.
            writeString(stream, "0 0 moveto\nclosepath\nclip\n");
        }
    }

    /**
     * Returns the full color, looking palette indices up in paletteColors.
     */
    private int pixelColor(PixelData data, int p) {
        return data.m_iImage != null
                ? data.m_iImage[p]
                : paletteColors[data.m_bImage[p] & 255];
    }

    /**
     * Writes red, green and blue bytes for each pixel, top row first, with no header.
     */
    private void writePdfRaw(OutputStream stream) throws IOException,
            CellException {
        if (stream == null) {
            throwBadArgument();
        }
        PixelData pixelData = this.getPixelData();
        int pos = 0;
        for (int y = 0; y < pixelData.m_nHeight; y++) {
            for (int x = 0; x < pixelData.m_nWidth; x++) {
                int color = pixelColor(pixelData, pos++);
                writeByte(stream, red(color));
                writeByte(stream, green(color));
                writeByte(stream, blue(color));
            }
        }
    }

    /**
     * Encodes the given image in PNG format.
     */
    public byte[] encodePNG(Image image) {
        // Sets the shared width and height, and through buildPixelData the shared paletteColors,
        // to this image's values.
        Image image1 = SwingViewAdapter.getJDKAdapter().getImage(image);
        width = image1.getWidth(null);
        height = image1.getHeight(null);
        PixelData pixelData;
        if (SwingViewAdapter.getJDKAdapter().isByteImage(image1)) {
            pixelData = buildPixelData(SwingViewAdapter.getJDKAdapter().getImagePalette(image1),
                    SwingViewAdapter.getJDKAdapter().getPixelBytes(image1));
        } else {
            int[] pixels = SwingViewAdapter.getJDKAdapter().getPixels(image1);
            ColorTable colors = new ColorTable(null, true, false, true);
            // The count stops at 257 distinct colors; more than 256 means true color, otherwise
            // the pixels are mapped onto the collected palette.
            for (int i = 0; i < pixels.length && colors.getSize() <= 256; i++) {
                colors.add(pixels[i]);
            }
            pixelData = colors.getSize() > 256 ? buildTrueColorPixelData(pixels) : mapPixels(colors, pixels);
        }
        return pngEncoder().encode(pixelData);
    }

    /**
     * Collects distinct colors in first-seen order and gives each one a palette index, with
     * frequencies counted in the palette.
     */
    private static class Pixels {
        private final ColorTable colorPalette = new ColorTable(null, false,
                false, true);
        private final ItemTable itemTable = new ItemTable(kClass != null
                ? kClass
                : (kClass = classForName(
                "com.mirafen.K")));
        /**
         * A single probe item is reused for lookups, so mapping a pixel creates no object unless
         * its color is new.
         */
        private final PixelItem probe = new PixelItem(0xffffffff, -1);

        /**
         * A known color raises its palette frequency; a new color is appended to the palette and
         * recorded with its index.
         */
        private int mapColor(int colorValue) {
            probe.setColorValue(colorValue);
            int index = itemTable.findItem(probe);
            if (index >= 0) {
                PixelItem entry = (PixelItem) itemTable.getObjectFast(index);
                index = entry.getPaletteIndex();
                colorPalette.increaseFrequency(index);
            } else {
                index = colorPalette.add(colorValue);
                itemTable.addItem(new PixelItem(colorValue, index));
            }
            return index;
        }

        private ColorTable getColorPalette() {
            return colorPalette;
        }

        private static class PixelItem extends SortableItem {
            private int colorValue;
            private final int paletteIndex;

            /**
             * Orders items by signed color value, so opaque colors, which are negative ints, sort
             * before colors with a clear top bit.
             */
            @Override
            public final int compare(Registrant registrant,
                                     CompareOptions options) {
                int result;
                PixelItem item = (PixelItem) registrant;
                int value2 = item.colorValue;
                if (this.colorValue == value2) {
                    result = 0;
                } else {
                    result = this.colorValue >= value2
                             ? 1
                             : -1;
                }
                return result;
            }

            private int getPaletteIndex() {
                return paletteIndex;
            }

            private void setColorValue(int value) {
                colorValue = value;
            }

            private PixelItem(int colorValue, int paletteIndex) {
                this.colorValue = colorValue;
                this.paletteIndex = paletteIndex;
            }

        }

    }

    private byte[] sourceBytes;
    private int[] sourcePixels;
    /**
     * Whether the rendered pixels are captured for export.
     */
    private boolean loadSource = true;
    private boolean destroyImage = false;

    /**
     * Chooses the capture format for getPixelData: index bytes when a fixed table exists and the
     * image provides them, otherwise full-color ints.
     */
    private void loadSourcePixels() {
        this.sourceBytes = null;
        this.sourcePixels = null;
        if (loadSource) {
            // Palette indices are used when a color table is known.
            if (colorTable != null) {
                sourceBytes = (image != null
                               ? SwingViewAdapter.getJDKAdapter().getPixelBytes(
                        image)
                               : null);
                if (sourceBytes == null) {
                    sourcePixels = (image != null
                                    ? SwingViewAdapter.getJDKAdapter().getPixels(image)
                                    : null);
                }
            } else {
                sourcePixels = (image != null
                                ? SwingViewAdapter.getJDKAdapter().getPixels(image)
                                : null);
            }
            // Make sure the alpha byte is set here.
            if (sourcePixels != null) {
                // Alpha is forced on so pixels match opaque palette entries and the background
                // comparisons.
                for (int i = 0; i < sourcePixels.length; i++) {
                    sourcePixels[i] |= 0xff000000;
                }
            }
        }
        // With destroyImage set, the image is released once its pixels have been read.
        if (this.destroyImage) {
            image = null;
        }
    }

    /**
     * Sets whether the rendered image is released once its pixels have been read.
     */
    public void setDestroyImage(boolean b) {
        destroyImage = b;
    }

    /**
     * Returns null instead of failing when the class cannot be found.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            return null;
        }
    }

    /**
     * Each char is written through write(int), which sends only its low 8 bits.
     */
    private static void writeString(OutputStream stream,
                                    String text) throws IOException {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            stream.write(text.charAt(i));
        }
    }

    /**
     * Encoder state shared by the ASCII85 helpers: the bytes gathered so far, how many, and the
     * current line length.
     */
    private long ascii85Value;
    private int ascii85Count = 0;
    /** Number of characters written on the current ASCII85 line. */
    private int ascii85LineLength = 0;

    private void writeAscii85Group(OutputStream stream,
                                   long num) throws IOException {
        // Splits the 32-bit value into five base-85 digits, most significant first, using 85^4 =
        // 52200625, 85^3 = 614125 and 85^2 = 7225. Adding 33 turns digit 0 into '!', so a value of
        // 0 gives five '!' characters.
        int b, c, d, e, f;
        // Ascii85 encode.
        b = (int) (num / 52200625l + 33l);
        num %= 52200625l;
        c = (int) (num / 614125l + 33l);
        num %= 614125l;
        d = (int) (num / 7225l + 33l);
        num %= 7225l;
        e = (int) (num / 85l + 33l);
        f = (int) (num % 85l + 33l);
        // Write null data word using z shortcut, to save space.
        if (ascii85Count >= 3 && b == 33 && c == 33 && d == 33 && e == 33 &&
            f == 33) {
            // A group whose digits are all '!' has value zero and is written as the single
            // character 'z', but only when ascii85Count is at least 3.
            writeAsciiChar(stream, 'z');
            // Else write 5 characters.
        } else {
            writeAsciiChar(stream, b);
            writeAsciiChar(stream, c);
            writeAsciiChar(stream, d);
            writeAsciiChar(stream, e);
            writeAsciiChar(stream, f);
        }
    }

    private void writeAsciiChar(OutputStream stream,
                                int b) throws IOException {
        // A newline is inserted before the 81st character, so no encoded line is longer than 80
        // characters.
        if (ascii85LineLength >= 80) {
            ascii85LineLength = 0;
            writeByte(stream, '\n');
        }
        ascii85LineLength++;
        writeByte(stream, b);
    }

    private void encodeAscii85Byte(OutputStream stream,
                                   byte currentByte) throws IOException {
        // Bytes are gathered big-endian into a 32-bit group, and the fourth byte triggers its
        // encoding.
        long currentWord = (long) currentByte & 255;
        switch (ascii85Count) {
        case 0:
            // The first byte assigns instead of ORing, which clears the bits left from the
            // previous group.
            ascii85Value = (currentWord << 24);
            ascii85Count = 1;
            break;
        case 1:
            ascii85Value |= (currentWord << 16);
            ascii85Count = 2;
            break;
        case 2:
            ascii85Value |= (currentWord << 8);
            ascii85Count = 3;
            break;
        case 3:
            ascii85Value |= currentWord;
            writeAscii85Group(stream, ascii85Value);
            ascii85Count = 0;
            break;
        }

    }

    /**
     * Internal.
     */
    public void finishAscii85(OutputStream stream) throws IOException {
        // Finish off remaining bytes if not on word boundary.
        if (ascii85Count > 0) {
            // The bytes of a partial group sit in the high positions with zeros below, because
            // each byte is shifted in from the top.
            writeAscii85Group(stream, ascii85Value);
            ascii85Count = 0;
        }
        // Write ending tilde character.
        writeAsciiChar(stream, '~');
        writeAsciiChar(stream, '>');
    }

    private void writeAscii85Data(OutputStream stream, byte[] buffer,
                                  int pos, int length) throws IOException {
        // State is reset so each call starts a new encoded segment that ends with ~>.
        ascii85Count = 0;
        ascii85Value = 0l;
        int i, count, lastPos = pos + length - 1;
        byte value;
        // Applies PostScript run-length encoding before ASCII85: a length byte below 128 means
        // that many plus one literal bytes, and 129 to 255 mean 257 minus it copies of the next
        // byte.
        if (rle) {
            do {
                count = countRepeats(buffer, pos, lastPos);
                if (count > 1) {
                    value = buffer[pos];
                    pos += count;
                    // A 128-byte repeat is coded as length byte 129, the signed byte -127; a run
                    // of 300 gives 129 v, 129 v, then 213 v for the last 44.
                    while (count > 128) {
                        encodeAscii85Byte(stream, (byte) -127);
                        encodeAscii85Byte(stream, value);
                        count -= 128;
                    }
                    if (count > 0) {
                        // A leftover count of 1 gives 256, which wraps to byte 0; the decoder
                        // reads that as one literal byte, so the output is the same.
                        encodeAscii85Byte(stream, (byte) (257 - count));
                        encodeAscii85Byte(stream, value);
                    }
                } else {
                    count = countDistinct(buffer, pos, lastPos);
                    while (count > 128) {
                        // Longer literal stretches are split into blocks of 128 bytes, each
                        // preceded by length byte 127.
                        encodeAscii85Byte(stream, (byte) 127);
                        for (i = 0; i < 128; i++) {
                            encodeAscii85Byte(stream, buffer[pos++]);
                        }
                        count -= 128;
                    }
                    if (count > 0) {
                        encodeAscii85Byte(stream, (byte) (count - 1));
                        for (i = 0; i < count; i++) {
                            encodeAscii85Byte(stream, buffer[pos++]);
                        }
                    }
                }
            } while (pos <= lastPos);
            // Write run-length EOD marker.
            encodeAscii85Byte(stream, (byte) 128);
        } else {
            // Without RLE, the bytes are encoded exactly as they are.
            for (i = pos; i <= lastPos; i++) {
                encodeAscii85Byte(stream, buffer[i]);
            }
        }
        // Flushes any partial group and writes the ~> terminator.
        finishAscii85(stream);
    }
}
