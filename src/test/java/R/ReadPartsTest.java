/*
 * Edits a print header section by section, then builds a conditional rule as a file reader would
 * and reads it back through the format API.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.graphics.ColorRef;

/** The parts of a sheet a file gives (rules, page setup) land in what the API and painter use. */
class ReadPartsTest {
	@Test
	void headerSectionsAreReplacedAlone() {
		PrintInfo p = new PrintInfo();
		p.setHeader("Title &&Co&RPage &P");
		p.setHeader(0, "&G");
		// Setting section 0 adds &L&G and keeps the rest of the string as the centre and right
		// sections.
		assertEquals("&L&G&CTitle &&Co&RPage &P", p.getHeader());
		p.setHeader(1, "");
		assertEquals("&L&G&RPage &P", p.getHeader());
	}

	@Test
	void fileRuleShowsItsPaletteColour() throws Exception {
		Sheet s = new Workbook(null).getSheet(0);
		ConditionalFormat cf = new ConditionalFormat(s);
		cf.setType(ConditionalFormat.eCellValue);
		cf.setOperator(ConditionalFormat.eGreater);
		cf.m_formula1 = new ConditionalFormat.CalcFormulaContainerImpl(s.m_book.getCalcEngine().parse("5", s, 0, 0));
		CellFormatData data = new CellFormatData(s);
		data.setIsFontDefined(true);
		data.setIsFontColorDefined(true);
		data.setFontColor(new ColorRef(10));
		cf.setFormat(data);
		assertEquals("5", cf.getFormula1());
		// Font colour index 10 is read back as the palette's RGB for 10; the rule defines no fill,
		// so the pattern stays unset.
		assertEquals(s.m_book.getPalette().getRGB(10), cf.getFormat().getInt(FormatImpl.eFontColor));
		assertEquals(null, cf.getFormat().getRaw(FormatImpl.ePattern));
	}
}
