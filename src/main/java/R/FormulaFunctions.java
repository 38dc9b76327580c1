package R;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import R.FormulaEvaluator.Ref;

import text.collation.DateTime;

/**
 * The worksheet functions of the formula engine: IF, DATE, TIME and the summary functions that
 * subtotals and pivot data fields use (SUM, COUNT, COUNTA, AVERAGE, MAX, MIN, PRODUCT, STDEV,
 * STDEVP, VAR, VARP). Any other function name gives #NAME?.
 */
final class FormulaFunctions {
	/**
	 * The summary functions; IF, DATE and TIME are handled apart from this set.
	 */
	private static final Set<String> s_names = Set.of("SUM", "COUNT", "COUNTA", "AVERAGE", "MAX", "MIN",
			"PRODUCT", "STDEV", "STDEVP", "VAR", "VARP");

	private FormulaFunctions() {
	}

	/** False when f calls a function that the engine does not compute. */
	static boolean computes(Formula f) {
		// Must accept exactly the names call computes, or a formula would be marked computable and
		// then give #NAME?.
		for (Formula.Token t : f.m_tokens)
			if (t.m_type == Formula.tFunc && !s_names.contains(t.m_text) && !t.m_text.equals("IF")
					&& !t.m_text.equals("DATE") && !t.m_text.equals("TIME"))
				return false;
		return true;
	}

	static Object call(FormulaEvaluator ev, String name, Object[] args) {
		if (name.equals("IF"))
			return iff(ev, args);
		// DATE or TIME with another count of arguments falls through to #NAME?.
		if ((name.equals("DATE") || name.equals("TIME")) && args.length == 3)
			return dateTime(ev, name.equals("DATE"), args);
		if (!s_names.contains(name))
			return FormulaEvaluator.eName;
		// COUNT counts only numbers; COUNTA counts anything not empty, errors included. Neither
		// returns an error.
		if (name.equals("COUNT") || name.equals("COUNTA")) {
			boolean all = name.equals("COUNTA");
			int n = 0;
			for (Object a : args)
				for (Object v : values(ev, a, true))
					if (all ? v != FormulaEvaluator.EMPTY : v instanceof Double)
						n++;
			return (double) n;
		}
		ArrayList<Double> nums = new ArrayList<Double>();
		for (Object a : args) {
			// An argument typed directly is converted, so SUM("3", TRUE) is 4 while text and
			// logicals in cells or arrays are skipped. The first error met is returned at once.
			boolean direct = !(a instanceof Ref || a instanceof Ref[] || a instanceof Object[][]);
			for (Object v : values(ev, a, false)) {
				if (direct && v != FormulaEvaluator.EMPTY)
					v = FormulaEvaluator.number(v);
				if (v instanceof Integer)
					return v;
				if (v instanceof Double)
					nums.add((Double) v);
			}
		}
		int n = nums.size();
		double sum = 0, prod = 1, max = Double.NEGATIVE_INFINITY, min = Double.POSITIVE_INFINITY;
		for (double d : nums) {
			sum += d;
			prod *= d;
			max = Math.max(max, d);
			min = Math.min(min, d);
		}
		double sq = 0;
		for (double d : nums)
			sq += (d - sum / n) * (d - sum / n);
		switch (name) {
		case "SUM":
			return FormulaEvaluator.check(sum);
		case "PRODUCT":
			// With no numbers PRODUCT gives 0, as MAX and MIN do.
			return n == 0 ? 0d : FormulaEvaluator.check(prod);
		case "AVERAGE":
			return n == 0 ? FormulaEvaluator.eDiv0 : FormulaEvaluator.check(sum / n);
		case "MAX":
			return n == 0 ? 0d : max;
		case "MIN":
			return n == 0 ? 0d : min;
		case "VAR":
			return n < 2 ? FormulaEvaluator.eDiv0 : FormulaEvaluator.check(sq / (n - 1));
		case "VARP":
			return n < 1 ? FormulaEvaluator.eDiv0 : FormulaEvaluator.check(sq / n);
		case "STDEV":
			return n < 2 ? FormulaEvaluator.eDiv0 : FormulaEvaluator.check(Math.sqrt(sq / (n - 1)));
		// STDEVP.
		default:
			return n < 1 ? FormulaEvaluator.eDiv0 : FormulaEvaluator.check(Math.sqrt(sq / n));
		}
	}

	/**
	 * The values an argument gives: every cell of a reference or union (empty ones only when
	 * withEmpty), every element of an array, else the value itself. A missing argument gives none.
	 */
	private static ArrayList<Object> values(FormulaEvaluator ev, Object a, boolean withEmpty) {
		ArrayList<Object> out = new ArrayList<Object>();
		Ref[] refs = a instanceof Ref ? new Ref[] { (Ref) a } : a instanceof Ref[] ? (Ref[]) a : null;
		if (refs != null) {
			for (Ref r : refs) {
				// Only rows up to getRow2() and cells stored as Cell are visited; a missing row
				// gets lastCol -1, so its loop is skipped.
				int last = Math.min(r.r2, r.m_sheet.getRow2());
				for (int row = r.r1; row <= last; row++) {
					RowImpl ri = r.m_sheet.getRow(row);
					int lastCol = ri == null ? -1 : Math.min(r.c2, ri.m_cells.length - 1);
					for (int col = r.c1; col <= lastCol; col++)
						if (ri.m_cells[col] instanceof Cell)
							out.add(ev.cell(r.m_sheet, row, col));
				}
			}
		} else if (a instanceof Object[][]) {
			for (Object[] row : (Object[][]) a)
				out.addAll(Arrays.asList(row));
		} else if (a != FormulaEvaluator.EMPTY) {
			out.add(a);
		}
		if (!withEmpty)
			for (int i = out.size(); --i >= 0;)
				if (out.get(i) == FormulaEvaluator.EMPTY)
					out.remove(i);
		return out;
	}

	/**
	 * DATE(year, month, day): the serial of the date, a year before 1900 counting from 1900 and
	 * months and days past their ends going on into the next; TIME(hour, minute, second): the
	 * fraction of the day, whole days left out. Each argument counts without its fraction.
	 */
	private static Object dateTime(FormulaEvaluator ev, boolean date, Object[] args) {
		long[] n = new long[3];
		for (int i = 0; i < 3; i++) {
			Object v = FormulaEvaluator.number(ev.value(args[i]));
			if (v instanceof Integer)
				return v;
			// Truncates toward zero: 2.9 gives 2, -1.5 gives -1.
			n[i] = (long) (double) (Double) v;
		}
		if (!date) {
			long s = n[0] * 3600 + n[1] * 60 + n[2];
			// Whole days drop out: TIME(25,0,0) is 90000 s, 90000 % 86400 = 3600, so 1/24. A
			// negative total gives #NUM!.
			return s < 0 ? FormulaEvaluator.eNum : (Object) (s % 86400 / 86400.0);
		}
		// DATE(99,1,1) is 1999; DATE(-5,1,1) gives 1895 and so #NUM!.
		long year = n[0] < 1900 ? n[0] + 1900 : n[0];
		if (year < 1900 || year > 9999)
			return FormulaEvaluator.eNum;
		// Months and days roll over: DATE(2020,13,1) is 1 January 2021 and DATE(2020,3,0) is 29
		// February 2020.
		LocalDate d = LocalDate.of((int) year, 1, 1).plusMonths(n[1] - 1).plusDays(n[2] - 1);
		double serial = DateTime.serial(d);
		return serial < 0 || d.getYear() > 9999 ? FormulaEvaluator.eNum : (Object) serial;
	}

	// IF(test, then, else): a missing else gives FALSE, a missing then 0; arrays go element by element.
	private static Object iff(FormulaEvaluator ev, Object[] args) {
		Object test = ev.value(args[0]);
		// The parser allows IF only 2 or 3 arguments, so args[1] always exists.
		Object yes = args[1] == FormulaEvaluator.EMPTY ? 0d : args[1];
		Object no = args.length < 3 ? Boolean.FALSE : args[2] == FormulaEvaluator.EMPTY ? 0d : args[2];
		// Each then/else pair is packed into one element, so a single map pairs every test element
		// with its branches and broadcasts all three.
		if (test instanceof Object[][]) {
			Object y = ev.value(yes), n = ev.value(no);
			return FormulaEvaluator.map(test, FormulaEvaluator.map(y, n, new FormulaEvaluator.Op() {
				public Object apply(Object a, Object b) {
					return new Object[] { a, b };
				}
			}), new FormulaEvaluator.Op() {
				public Object apply(Object t, Object p) {
					return pick(t, ((Object[]) p)[0], ((Object[]) p)[1]);
				}
			});
		}
		// The chosen branch is returned raw, so a reference stays a reference.
		return pick(test, yes, no);
	}

	private static Object pick(Object test, Object yes, Object no) {
		if (test instanceof Integer)
			return test;
		if (test instanceof String) {
			String s = (String) test;
			// Only TRUE or FALSE in any case is accepted; other text gives #VALUE!.
			if (!s.equalsIgnoreCase("TRUE") && !s.equalsIgnoreCase("FALSE"))
				return FormulaEvaluator.eValue;
			return s.equalsIgnoreCase("TRUE") ? yes : no;
		}
		// An empty test counts as 0 and so picks the else branch.
		Object d = FormulaEvaluator.number(test);
		return (Double) d != 0 ? yes : no;
	}
}
