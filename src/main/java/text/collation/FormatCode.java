/*
 * Reads a spreadsheet-style number format text into semicolon-separated sections, each a list of
 * literal Strings and Tok fields, then writes a number or a text through the section chosen for
 * it. The constructor tokenizes once, flags each section as date, text, AM/PM or elapsed, and then
 * turns m runs next to hours or seconds into minutes. format picks a section by condition or sign
 * and hands it to date, number or the General writer; number passes a slash format on to fraction.
 * format stores the decimal element that generalText reads, so generalText needs a prior format
 * call.
 */
package text.collation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Locale;

import app.graphics.ColorPalette;

/**
 * A number format text read into its sections (positive; negative; zero; text), each with its
 * colour, its condition and its parts: digit places, literals, date and time fields, fractions,
 * percent, thousands and exponent. Writes a value in the section that fits it.
 */
class FormatCode {
	/**
	 * Names and RGB values pair by index; bracket matches the names without regard to case.
	 */
	private static final String[] s_colorNames = { "black", "blue", "cyan", "green", "magenta", "red", "white", "yellow" };
	private static final int[] s_colors = { 0x000000, 0x0000FF, 0x00FFFF, 0x00FF00, 0xFF00FF, 0xFF0000, 0xFFFFFF, 0xFFFF00 };

	/** One section: its tokens, a literal is a String, a field a Character run in a Tok. */
	private static class Section {
		final ArrayList<Object> tokens = new ArrayList<>();
		/**
		 * -1 means no colour; format and formatText return this value as it stands.
		 */
		int color = -1;
		/**
		 * Null when the section has no [op value] condition.
		 */
		String condOp;
		double condValue;
		boolean date, text, ampm, elapsed;
	}

	private static class Tok {
		/**
		 * count is the run length (5 or 3 for AM/PM or A/P); text holds the sign for E and the
		 * unit letter for an elapsed field.
		 */
		final char kind; // 0 # ? . , % E / @ y m d h s a(AM/PM) M(minutes) [ elapsed
		final int count;
		final String text;

		Tok(char kind, int count, String text) {
			this.kind = kind;
			this.count = count;
			this.text = text;
		}
	}

	private final ArrayList<Section> m_sections = new ArrayList<>();
	/**
	 * Set on each format call and read by generalText.
	 */
	private CollationElement m_decimal;

	/**
	 * A trailing or doubled ';' gives an empty section. Digit places are one token each, so "000"
	 * is three '0' tokens, while date letters are gathered into one counted run.
	 */
	FormatCode(String format) {
		Section s = new Section();
		m_sections.add(s);
		StringBuilder lit = new StringBuilder();
		int n = format.length();
		for (int i = 0; i < n; i++) {
			char c = format.charAt(i);
			char lc = Character.toLowerCase(c);
			if (c == ';') {
				flush(s, lit);
				m_sections.add(s = new Section());
			} else if (c == '"') {
				// An unclosed quote takes the rest of the format as literal.
				int e = format.indexOf('"', i + 1);
				e = e < 0 ? n : e;
				lit.append(format, i + 1, e);
				i = e;
			} else if (c == '\\' && i + 1 < n) {
				lit.append(format.charAt(++i));
			} else if (c == '_' && i + 1 < n) {
				lit.append(' ');
				i++;
			} else if (c == '*' && i + 1 < n) {
				i++;
			} else if (c == '[') {
				int e = format.indexOf(']', i);
				e = e < 0 ? n : e;
				bracket(s, format.substring(i + 1, e), lit);
				i = e;
			} else if (lc == 'a' && (format.regionMatches(true, i, "AM/PM", 0, 5) || format.regionMatches(true, i, "A/P", 0, 3))) {
				flush(s, lit);
				int len = format.regionMatches(true, i, "AM/PM", 0, 5) ? 5 : 3;
				s.tokens.add(new Tok('a', len, null));
				s.ampm = s.date = true;
				i += len - 1;
			} else if (lc == 'e' && i + 1 < n && (format.charAt(i + 1) == '+' || format.charAt(i + 1) == '-')) {
				flush(s, lit);
				s.tokens.add(new Tok('E', 0, String.valueOf(format.charAt(i + 1))));
				i++;
			} else if ("0#?.,%/@ymdhs".indexOf(lc) >= 0 || (c == 'g' || c == 'G') && format.regionMatches(true, i, "General", 0, 7)) {
				flush(s, lit);
				if (lc == 'g') {
					s.tokens.add(new Tok('g', 1, null));
					i += 6;
					continue;
				}
				int j = i;
				if ("ymdhs".indexOf(lc) >= 0)
					while (j + 1 < n && Character.toLowerCase(format.charAt(j + 1)) == lc)
						j++;
				s.tokens.add(new Tok(lc, j - i + 1, null));
				// m marks a date section before it is known to be months or minutes.
				if ("ydhs".indexOf(lc) >= 0 || lc == 'm')
					s.date = true;
				if (lc == '@')
					s.text = true;
				i = j;
			} else {
				lit.append(c);
			}
		}
		flush(s, lit);
		// a run of m after h or before s is minutes
		for (Section sec : m_sections) {
			ArrayList<Object> t = sec.tokens;
			for (int i = 0; i < t.size(); i++) {
				if (!(t.get(i) instanceof Tok) || ((Tok) t.get(i)).kind != 'm' || ((Tok) t.get(i)).count > 2)
					continue;
				if (near(t, i, -1, 'h') || near(t, i, 1, 's'))
					t.set(i, new Tok('M', ((Tok) t.get(i)).count, null));
			}
		}
	}

	/**
	 * Walks from i in the given direction past literals and '.' or '0' tokens, and answers at the
	 * first other token; when hours are sought, any elapsed '[' token also counts. For "[h]:mm",
	 * the '[' before mm makes it minutes.
	 */
	private static boolean near(ArrayList<Object> t, int i, int step, char kind) {
		for (i += step; i >= 0 && i < t.size(); i += step)
			if (t.get(i) instanceof Tok) {
				char k = ((Tok) t.get(i)).kind;
				if (k == kind || (kind == 'h' && k == '['))
					return true;
				if (k != '.' && k != '0')
					return false;
			}
		return false;
	}

	/**
	 * Called before each field token so that literals and fields keep their order in the section.
	 */
	private static void flush(Section s, StringBuilder lit) {
		if (lit.length() > 0)
			s.tokens.add(lit.toString());
		lit.setLength(0);
	}

	/**
	 * Handles colour names, ColorN, currency [$text-code], conditions and elapsed [h], [mm] or
	 * [ss]; any other bracket text is ignored.
	 */
	private static void bracket(Section s, String b, StringBuilder lit) {
		String lb = b.toLowerCase(Locale.ROOT);
		for (int k = 0; k < s_colorNames.length; k++)
			if (lb.equals(s_colorNames[k])) {
				s.color = s_colors[k];
				return;
			}
		if (lb.startsWith("color")) {
			try {
				int idx = Integer.parseInt(lb.substring(5).trim());
				s.color = idx >= 1 && idx <= 56 ? new ColorPalette().getRGB(idx + 7) : -1;
			} catch (NumberFormatException e) {
			}
		} else if (b.startsWith("$")) {
			// Only the text between '$' and the first '-' is written; the code after the dash is
			// dropped.
			int dash = b.indexOf('-');
			lit.append(b, 1, dash < 0 ? b.length() : dash);
		} else if (!b.isEmpty() && "<>=".indexOf(b.charAt(0)) >= 0) {
			int k = 1;
			while (k < b.length() && "<>=".indexOf(b.charAt(k)) >= 0)
				k++;
			s.condOp = b.substring(0, k);
			// A value that does not parse throws NumberFormatException out of the constructor.
			s.condValue = Double.parseDouble(b.substring(k).trim());
		} else if (!lb.isEmpty() && lb.replace(lb.charAt(0), ' ').trim().isEmpty() && "hms".indexOf(lb.charAt(0)) >= 0) {
			flush(s, lit);
			s.tokens.add(new Tok('[', lb.length(), lb.substring(0, 1)));
			s.date = s.elapsed = true;
		}
	}

	/**
	 * Any operator other than the five listed, "=" included, tests equality.
	 */
	private static boolean test(String op, double v, double c) {
		switch (op) {
		case "<": return v < c;
		case "<=": return v <= c;
		case ">": return v > c;
		case ">=": return v >= c;
		case "<>": return v != c;
		default: return v == c;
		}
	}

	/** Writes a number; returns the colour of the section used, -1 for none. */
	int format(double v, CollationElement decimal, StringBuilder out) {
		// With conditions, failing the first moves to the second when it has no condition or
		// passes its own, else to the third; "[>100]0;[<0]-0;0" with 50 fails both and uses the
		// third. Without conditions, negative uses the second and zero the third. Only the first
		// section writes '-', so "0;(0)" with -5 gives "(5)".
		m_decimal = decimal;
		int count = m_sections.size();
		Section s = m_sections.get(0);
		if (s.condOp != null || count > 1 && m_sections.get(1).condOp != null) {
			if (s.condOp != null ? !test(s.condOp, v, s.condValue) : v < 0)
				s = count > 1 && (m_sections.get(1).condOp == null || test(m_sections.get(1).condOp, v, m_sections.get(1).condValue))
						? m_sections.get(1) : count > 2 ? m_sections.get(2) : s;
		} else if (v < 0 && count > 1 && !m_sections.get(1).text) {
			s = m_sections.get(1);
		} else if (v == 0 && count > 2 && !m_sections.get(2).text) {
			s = m_sections.get(2);
		}
		// A plain text section cannot show a number, so the first section is used, and when that
		// is text too the number prints as General.
		if (s.text && !s.date)
			s = m_sections.get(0);
		// a number in a text section (the only one) shows as General
		if (s.text && !s.date) {
			out.append(generalText(v));
			return s.color;
		}
		// only the first section writes the minus sign itself
		if (s.date)
			date(s, v, out);
		else
			number(s, Math.abs(v), v < 0 && s == m_sections.get(0), out);
		return s.color;
	}

	/** Writes a text in the text section (the fourth, or one with @); returns its colour. */
	int formatText(String text, StringBuilder out) {
		// The fourth section wins, else the first with '@'. Non-@ fields in it write nothing, and
		// with no such section the text is written unchanged.
		Section s = m_sections.size() > 3 ? m_sections.get(3) : null;
		for (Section sec : m_sections)
			if (s == null && sec.text)
				s = sec;
		if (s == null) {
			out.append(text);
			return -1;
		}
		for (Object o : s.tokens)
			out.append(o instanceof String ? (String) o : ((Tok) o).kind == '@' ? text : "");
		return s.color;
	}

	/**
	 * dot is the first '.' before any E or '/'. Digit places after it and before E are fraction
	 * places; those before it and before any E or '/' are integer places.
	 */
	private void number(Section s, double v, boolean minus, StringBuilder out) {
		ArrayList<Object> t = s.tokens;
		int dot = -1, exp = -1, slash = -1, pct = 0, intPlaces = 0, fracPlaces = 0, scale = 0;
		boolean thousands = false, general = false;
		int lastDigit = -1;
		for (int i = 0; i < t.size(); i++) {
			if (!(t.get(i) instanceof Tok))
				continue;
			Tok k = (Tok) t.get(i);
			if (k.kind == '.' && dot < 0 && exp < 0 && slash < 0)
				dot = i;
			else if (k.kind == 'E')
				exp = i;
			else if (k.kind == '/')
				slash = i;
			else if (k.kind == '%')
				pct++;
			else if (k.kind == 'g')
				general = true;
			else if (isDigit(k)) {
				if (dot >= 0 && exp < 0)
					fracPlaces++;
				else if (exp < 0 && slash < 0)
					intPlaces++;
				lastDigit = i;
			}
		}
		// A comma with digit places on both sides before the dot groups thousands; one after
		// digits with none following divides by 1000 instead, so "0.0,," divides by a million.
		for (int i = 0; i < t.size(); i++)
			if (t.get(i) instanceof Tok && ((Tok) t.get(i)).kind == ',') {
				boolean before = false, after = false;
				for (int j = i - 1; j >= 0 && !before; j--)
					before = t.get(j) instanceof Tok && isDigit((Tok) t.get(j));
				for (int j = i + 1; j < t.size() && !after; j++)
					after = t.get(j) instanceof Tok && isDigit((Tok) t.get(j)) && (dot < 0 || j < dot);
				if (before && after && (dot < 0 || i < dot))
					thousands = true;
				else if (before)
					scale++;
			}
		// Each '%' multiplies by 100: "0%" with 0.125 gives 12.5, written as "13%".
		v = v * Math.pow(100, pct) / Math.pow(1000, scale);
		if (minus)
			out.append('-');
		if (general) {
			for (Object o : t)
				if (o instanceof String)
					out.append((String) o);
				else if (((Tok) o).kind == 'g')
					out.append(generalText(v));
			return;
		}
		if (slash > 0) {
			fraction(s, v, slash, out);
			return;
		}
		int e10 = 0;
		// With more than one integer place the exponent is a multiple of that count: "##0.0E+0"
		// with 12345 gives e10 3 and mantissa 12.345, written "12.3E+3". With one place,
		// "0.00E+00" gives 1.2345 and e10 4.
		if (exp >= 0 && v != 0) {
			e10 = (int) Math.floor(Math.log10(v));
			int step = Math.max(1, intPlaces);
			e10 = step > 1 ? Math.floorDiv(e10, step) * step : e10 - Math.max(0, intPlaces - 1);
			v = v / Math.pow(10, e10);
			// A mantissa that rounds up to 10^places, such as 9.996 under "0.00E+0", is divided by
			// 10 so the output is "1.00E+1".
			if (new BigDecimal(v).setScale(fracPlaces, RoundingMode.HALF_UP).compareTo(BigDecimal.TEN.pow(Math.max(1, intPlaces))) >= 0) {
				v /= 10;
				e10++;
			}
		}
		// Double.toString keeps the short decimal form instead of the binary expansion before
		// HALF_UP rounding.
		BigDecimal bd = new BigDecimal(Double.toString(Math.abs(v))).setScale(fracPlaces, RoundingMode.HALF_UP);
		String plain = bd.toPlainString();
		int p = plain.indexOf('.');
		String ip = p < 0 ? plain : plain.substring(0, p);
		String fp = p < 0 ? "" : plain.substring(p + 1);
		// An integer part of zero is dropped so "#.##" gives ".5" for 0.5, while '0' places put
		// the zero back.
		if (ip.equals("0"))
			ip = "";
		// integer digits go right to left into the integer places, the first place takes the rest
		int end = dot >= 0 ? dot : exp >= 0 ? exp : t.size();
		String[] fill = new String[t.size()];
		int di = ip.length();
		int first = -1;
		for (int i = end - 1; i >= 0; i--) {
			if (!(t.get(i) instanceof Tok) || !isDigit((Tok) t.get(i)))
				continue;
			first = i;
			char kind = ((Tok) t.get(i)).kind;
			// Once digits run out, '0' places write 0, '?' a space and '#' nothing.
			fill[i] = di > 0 ? String.valueOf(ip.charAt(--di)) : kind == '0' ? "0" : kind == '?' ? " " : "";
		}
		// Digits beyond the places go to the leftmost place: "0" with 123 gives "12" + "3".
		if (first >= 0 && di > 0)
			fill[first] = ip.substring(0, di) + fill[first];
		// All integer fill is joined, the '?' spaces trimmed and regrouped every three digits from
		// the right into the first place, so 1234567 gives "1,234,567"; the ',' tokens themselves
		// write nothing.
		if (thousands && first >= 0) {
			StringBuilder all = new StringBuilder();
			for (int i = first; i < end; i++)
				if (fill[i] != null) {
					all.append(fill[i]);
					fill[i] = "";
				}
			String digits = all.toString().trim();
			StringBuilder g = new StringBuilder();
			for (int i = 0; i < digits.length(); i++) {
				if (i > 0 && (digits.length() - i) % 3 == 0)
					g.append(',');
				g.append(digits.charAt(i));
			}
			fill[first] = g.toString();
		}
		// fraction digits go left to right; trailing zeros of # and ? places are dropped
		int fi = 0;
		// Walking from the right, each '#' or '?' place whose digit is a trailing '0' shrinks
		// keep: "0.0##" with 1.5 gives fp "500", keep falls to 1 and the output is "1.5".
		int keep = fp.length();
		for (int i = t.size() - 1, places = fracPlaces; i > dot && dot >= 0; i--)
			if (t.get(i) instanceof Tok && isDigit((Tok) t.get(i)) && (exp < 0 || i < exp)) {
				places--;
				if (((Tok) t.get(i)).kind != '0' && keep == places + 1 && fp.charAt(places) == '0')
					keep = places;
			}
		for (int i = dot + 1; dot >= 0 && i < (exp >= 0 ? exp : t.size()); i++)
			if (t.get(i) instanceof Tok && isDigit((Tok) t.get(i))) {
				// Dropped '?' places write a space to keep the alignment.
				fill[i] = fi < keep ? String.valueOf(fp.charAt(fi)) : ((Tok) t.get(i)).kind == '?' ? " " : "";
				fi++;
			}
		for (int i = 0; i < t.size(); i++) {
			Object o = t.get(i);
			if (o instanceof String) {
				out.append((String) o);
				continue;
			}
			// Later '.' tokens write nothing, and ',' tokens fall through unwritten.
			Tok k = (Tok) o;
			if (fill[i] != null)
				out.append(fill[i]);
			else if (k.kind == '.')
				out.append(i == dot ? "." : "");
			else if (k.kind == '%')
				out.append('%');
			else if (k.kind == 'E') {
				// '-' is written for a negative exponent and '+' only under E+. The exponent is
				// padded to the digit places after E, so E+00 with 4 gives "E+04".
				out.append('E').append(e10 < 0 ? "-" : k.text.equals("+") ? "+" : "");
				int places = 0;
				for (int j = i + 1; j < t.size(); j++)
					if (t.get(j) instanceof Tok && isDigit((Tok) t.get(j)))
						places++;
				String ex = Integer.toString(Math.abs(e10));
				while (ex.length() < places)
					ex = "0" + ex;
				out.append(ex);
				break;
			}
		}
	}

	/**
	 * Writes [whole] numerator/denominator from the section's tokens; a fixed denominator is taken
	 * from a digit literal after the slash.
	 */
	private static void fraction(Section s, double v, int slash, StringBuilder out) {
		ArrayList<Object> t = s.tokens;
		// places: [whole] [numerator] / denominator; a fixed denominator is a literal of digits
		int numStart = slash - 1;
		// The run of digit places right before the slash is the numerator; any digit place before
		// it means a whole part is shown.
		while (numStart > 0 && t.get(numStart - 1) instanceof Tok && isDigit((Tok) t.get(numStart - 1)))
			numStart--;
		boolean whole = false;
		for (int i = 0; i < numStart; i++)
			whole |= t.get(i) instanceof Tok && isDigit((Tok) t.get(i));
		int denPlaces = 0, fixed = 0, after = slash + 1;
		if (after < t.size() && t.get(after) instanceof String && ((String) t.get(after)).matches("\\d+.*")) {
			// Works on a copy so that the section's own tokens are untouched; in "?/10" the 1 is a
			// literal and the 0 a token, so they are joined to read 10.
			t = new ArrayList<>(t);
			// a 0 in the denominator was read as a digit place; join it back to the literal
			while (after + 1 < t.size() && ((String) t.get(after)).matches("\\d+")
					&& (t.get(after + 1) instanceof String || ((Tok) t.get(after + 1)).kind == '0')) {
				Object o = t.remove(after + 1);
				t.set(after, t.get(after) + (o instanceof Tok ? "0" : (String) o));
			}
			String d = ((String) t.get(after)).replaceAll("\\D.*", "");
			fixed = Integer.parseInt(d);
			t.set(after, ((String) t.get(after)).substring(d.length()));
		} else
			while (after < t.size() && t.get(after) instanceof Tok && isDigit((Tok) t.get(after))) {
				// Each denominator place allows one more digit: "?/??" searches denominators up to
				// 99.
				denPlaces++;
				after++;
			}
		// Without whole places the value becomes an improper fraction: "?/?" with 1.5 gives 3/2.
		long w = whole ? (long) Math.floor(v) : 0;
		double f = v - w;
		long num, den;
		if (fixed > 0) {
			den = fixed;
			num = Math.round(f * den);
		} else {
			long max = (long) Math.pow(10, Math.max(1, denPlaces)) - 1;
			num = Math.round(f);
			den = 1;
			double best = Math.abs(f - num);
			// Tries every denominator and keeps the smallest one that beats the best error by more
			// than 1e-12, so 0.3333 with one place gives 1/3.
			for (long d = 2; d <= max; d++) {
				long n = Math.round(f * d);
				if (Math.abs(f - (double) n / d) < best - 1e-12) {
					best = Math.abs(f - (double) n / d);
					num = n;
					den = d;
				}
			}
		}
		// A fraction that rounds to a whole, such as 2.999 giving 1/1, carries into the whole
		// part.
		if (whole && num == den) {
			w++;
			num = 0;
		}
		boolean wroteWhole = false;
		for (int i = 0; i < t.size(); i++) {
			Object o = t.get(i);
			if (i < numStart) {
				if (o instanceof String)
					out.append((String) o);
				else if (isDigit((Tok) o) && !wroteWhole) {
					// The whole part is written once, and left out when zero unless the fraction
					// is zero too.
					wroteWhole = true;
					if (w != 0 || num == 0)
						out.append(w);
				}
			} else if (i < slash) {
				// A zero numerator with whole places writes no fraction and drops one trailing
				// space after a written whole.
				if (i == numStart && (num != 0 || !whole))
					out.append(num);
				else if (i == numStart)
					out.setLength(out.length() - (w != 0 && out.length() > 0 && out.charAt(out.length() - 1) == ' ' ? 1 : 0));
			} else if (i == slash) {
				if (num != 0 || !whole)
					out.append('/').append(den);
			} else if (o instanceof String) {
				out.append((String) o);
			}
		}
	}

	/**
	 * The value is a day serial whose fraction is the time of day; '0' tokens count the shown
	 * fraction digits of a second.
	 */
	private static void date(Section s, double v, StringBuilder out) {
		int fracDigits = 0;
		for (Object o : s.tokens)
			if (o instanceof Tok && ((Tok) o).kind == '0')
				fracDigits++;
		double unit = fracDigits > 0 ? Math.pow(10, -fracDigits) : 1;
		// Rounding to the shown fraction first lets 59.996 seconds carry into the next minute.
		// With two '0' places, unit is 0.01 and 0.5 gives 4320000 ticks, that is 43200 seconds,
		// 12:00:00.
		long ticks = Math.round(v * 86400 / unit); // in units of the shown fraction of a second
		long secs = (long) Math.floor(ticks * unit + 1e-9);
		long frac = ticks - Math.round(secs / unit);
		long days = Math.floorDiv(secs, 86400);
		long sod = secs - days * 86400;
		LocalDate d = LocalDate.of(1899, 12, 30).plusDays(days);
		// Serials 1 to 60 move one day later, so serial 1 is 1 January 1900 and serial 59 is 28
		// February 1900.
		if (days < 61 && days > 0)
			d = d.plusDays(1); // serial 60 is the 29th of February 1900 of the file format
		int hour = (int) (sod / 3600), min = (int) (sod / 60 % 60), sec = (int) (sod % 60);
		DateFormatSymbols sym = DateFormatSymbols.getInstance(Locale.getDefault());
		int fi = 0;
		for (Object o : s.tokens) {
			if (o instanceof String) {
				out.append((String) o);
				continue;
			}
			Tok k = (Tok) o;
			switch (k.kind) {
			// One or two y write the year's last two digits; three or more write the full year.
			case 'y':
				out.append(k.count <= 2 ? two(d.getYear() % 100) : Integer.toString(d.getYear()));
				break;
			// Counts 1 and 2 are numeric, 3 a short name, 5 the first letter, and 4 or 6 and up
			// the full name.
			case 'm':
				out.append(k.count == 1 ? Integer.toString(d.getMonthValue()) : k.count == 2 ? two(d.getMonthValue())
						: k.count == 3 ? sym.getShortMonths()[d.getMonthValue() - 1]
						: k.count == 5 ? sym.getMonths()[d.getMonthValue() - 1].substring(0, 1) : sym.getMonths()[d.getMonthValue() - 1]);
				break;
			case 'd':
				// DayOfWeek runs from Monday 1 to Sunday 7; % 7 + 1 gives Sunday 1, Monday 2, the
				// indexing of the DateFormatSymbols weekday arrays.
				int dow = d.getDayOfWeek().getValue() % 7 + 1;
				out.append(k.count == 1 ? Integer.toString(d.getDayOfMonth()) : k.count == 2 ? two(d.getDayOfMonth())
						: k.count == 3 ? sym.getShortWeekdays()[dow] : sym.getWeekdays()[dow]);
				break;
			case 'h':
				// With AM/PM, hour 0 shows as 12 and hour 13 as 1.
				int h = s.ampm ? (hour + 11) % 12 + 1 : hour;
				out.append(k.count == 1 ? Integer.toString(h) : two(h));
				break;
			case 'M':
				out.append(k.count == 1 ? Integer.toString(min) : two(min));
				break;
			case 's':
				out.append(k.count == 1 ? Integer.toString(sec) : two(sec));
				break;
			case 'a':
				String ap = hour < 12 ? "AM" : "PM";
				out.append(k.count == 5 ? ap : ap.substring(0, 1));
				break;
			case '[':
				// Elapsed fields count from whole seconds, days included, so [h] with 1.5 gives
				// 36.
				long total = k.text.equals("h") ? secs / 3600 : k.text.equals("m") ? secs / 60 : secs;
				String n = Long.toString(total);
				while (n.length() < k.count)
					n = "0" + n;
				out.append(n);
				break;
			case '.': case ',': case '/': case '%': case '#': case '?':
				out.append(k.kind);
				break;
			// frac is padded to fracDigits and each '0' token takes the next digit: 7 hundredths
			// under ss.00 gives "07".
			case '0':
				String f = Long.toString(frac);
				while (f.length() < fracDigits)
					f = "0" + f;
				out.append(f.charAt(fi++));
				break;
			default:
				break;
			}
		}
	}

	private static String two(int n) {
		return n < 10 ? "0" + n : Integer.toString(n);
	}

	private static boolean isDigit(Tok k) {
		return k.kind == '0' || k.kind == '#' || k.kind == '?';
	}

	private String generalText(double v) {
		FormatBuffer fb = new FormatBuffer();
		GeneralFormatter f = new GeneralFormatter(fb, new DigitWriter());
		f.beginGeneral(v, (short) 0, 0);
		f.finishGeneral(m_decimal, false);
		return fb.toString();
	}

	/** Whether the format shows dates or times. */
	boolean isDate() {
		// Only the first section is checked.
		return m_sections.get(0).date;
	}
}
