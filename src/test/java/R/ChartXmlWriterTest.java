/*
 * Tests the chart XML from ChartObject.toChartXml by parsing it with a namespace-aware DOM builder
 * and finding elements by local name in any namespace. Each test builds a chart over A1:C3 of a
 * new book through ChartWindowTest.chart. It may change the chart before writing, then checks
 * element counts, formula texts and attribute values.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.chart.label.ChartFacade;
import app.chart.label.LabelFormat;
import com.mirafen.ChartWindowTest;

class ChartXmlWriterTest {
	private static Document write(ChartObject chart) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(chart.toChartXml().getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Joins the text of every element with this local name, in document order, with a bar between
	 * them. It gives an empty string when there is none.
	 */
	private static String texts(Document doc, String name) {
		NodeList n = doc.getElementsByTagNameNS("*", name);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n.getLength(); i++)
			b.append(i > 0 ? "|" : "").append(n.item(i).getTextContent());
		return b.toString();
	}

	@Test
	void columnChartOverRangeWritesSeriesFormulas() throws Exception {
		ChartObject chart = ChartWindowTest.chart(new Workbook2(), "A1:C3");
		Document doc = write(chart);
		assertEquals(1, doc.getElementsByTagNameNS("*", "barChart").getLength());
		// Each of the two series (columns B and C) writes its name cell, the shared category range
		// A2:A3 and its own value range, giving six f elements in that order.
		assertEquals("Sheet1!$B$1|Sheet1!$A$2:$A$3|Sheet1!$B$2:$B$3|Sheet1!$C$1|Sheet1!$A$2:$A$3|Sheet1!$C$2:$C$3",
				texts(doc, "f"));
		// names and categories are text (strRef), values numbers (numRef)
		assertEquals(4, doc.getElementsByTagNameNS("*", "strRef").getLength());
		assertEquals(2, doc.getElementsByTagNameNS("*", "numRef").getLength());
		assertEquals(1, doc.getElementsByTagNameNS("*", "catAx").getLength());
		assertEquals(1, doc.getElementsByTagNameNS("*", "valAx").getLength());
	}

	@Test
	void pieWritesNoAxesAndHiddenMajorTicksAreNone() throws Exception {
		ChartObject chart = ChartWindowTest.chart(new Workbook2(), "A1:C3");
		// Setting the major tick style of the axis fetched with (1, 0) to 0 makes the single
		// majorTickMark written carry val="none".
		chart.getChart().getPlot().getAxisImpl((short) 1, 0).m_majorTick.m_sStyle = 0;
		Document doc = write(chart);
		assertEquals(1, doc.getElementsByTagNameNS("*", "majorTickMark").getLength());
		assertEquals("none", ((Element) doc.getElementsByTagNameNS("*", "majorTickMark").item(0)).getAttribute("val"));
		// The same ChartObject is written again after the type change, so the second document
		// reflects only the new type.
		chart.getChartModel().setChartType((short) 6);
		doc = write(chart);
		assertEquals(1, doc.getElementsByTagNameNS("*", "pieChart").getLength());
		assertEquals(0, doc.getElementsByTagNameNS("*", "valAx").getLength());
	}

	@Test
	void dataLabelSeparatorWithAnAmpersandIsWrittenAsText() throws Exception {
		ChartObject chart = ChartWindowTest.chart(new Workbook2(), "A1:C3");
		ChartFacade f = chart.getChartModel();
		LabelFormat labels = f.getDataLabelFormat(0);
		labels.setDataLabelType((short) 1);
		// The separator holds an ampersand, so getting " & " back from the parsed XML shows the
		// writer escaped it in the markup.
		labels.setDataLabelSeparator(" & ");
		f.setDataLabelFormat(0, labels);
		f.setDataLabelText(0, 0, "Top", false);
		assertEquals(" & ", texts(write(chart), "separator"));
	}
}
