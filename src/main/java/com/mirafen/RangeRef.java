/*
 * Holds a cell range as two corners, (row1, col1) and (row2, col2), with optional first and last
 * sheets. Corners are stored as given and never reordered. The sheets stay null unless a
 * constructor taking a Sheet sets them.
 */
package com.mirafen;

import R.RangeRef2;
import R.Sheet;

public class RangeRef
{
protected int row1;
protected int col1;
protected int row2;
protected int col2;

protected Sheet sheet1;
protected Sheet sheet2;

/**
 * rowcol1 is the row and rowcol2 the column of a single-cell range; for example, (4, 2) gives the
 * corners (4,2) and (4,2).
 */
public RangeRef(int rowcol1, int rowcol2)
	{
	row2 = rowcol1;
	row1 = rowcol1;

	col2 = rowcol2;
	col1 = rowcol2;
	}

public RangeRef(int row1, int col1, int row2, int col2)
	{
	this.row1 = row1;
	this.col1 = col1;
	this.row2 = row2;
	this.col2 = col2;
	}

public RangeRef(int row1, int col1, int row2, int col2, Sheet sheet)
	{
	this.row1 = row1;
	this.col1 = col1;
	this.row2 = row2;
	this.col2 = col2;

	this.sheet2 = sheet;
	this.sheet1 = sheet;
	}

public RangeRef(int row1, int col1, int row2, int col2, Sheet sheet1, Sheet sheet2)
	{
	this.row1 = row1;
	this.col1 = col1;
	this.row2 = row2;
	this.col2 = col2;
	this.sheet1 = sheet1;
	this.sheet2 = sheet2;
	}

public RangeRef(int row, int col, Sheet sheet)
	{
	this(row, col);
	this.sheet2 = sheet;
	this.sheet1 = sheet;
	}

/**
 * Copies the corners only, so the sheets stay null, as in the copy constructor below.
 */
public RangeRef(RangeRef2 ref)
	{
	this.row1 = ref.getRow1();
	this.col1 = ref.getCol1();
	this.row2 = ref.getRow2();
	this.col2 = ref.getCol2();
	}

public RangeRef(RangeRef ref)
	{
	this.row1 = ref.getRow1();
	this.col1 = ref.getCol1();
	this.row2 = ref.getRow2();
	this.col2 = ref.getCol2();
	}

public RangeRef(RangeRef2 ref, Sheet sheet)
	{
	this(ref);
	this.sheet2 = sheet;
	this.sheet1 = sheet;
	}

/* * * * * Public Methods */

public int getCol1()
	{
	return col1;
	}

public int getCol2()
	{
	return col2;
	}

public int getRow1()
	{
	return row1;
	}

public int getRow2()
	{
	return row2;
	}

public Sheet getSheet1()
	{
	return sheet1;
	}

public Sheet getSheet2()
	{
	return sheet2;
	}

public void setCol1(int col1)
	{
	this.col1 = col1;
	}

public void setCol2(int col2)
	{
	this.col2 = col2;
	}

public void setRow1(int row1)
	{
	this.row1 = row1;
	}

public void setRow2(int row2)
	{
	this.row2 = row2;
	}

/* * * * * Public Methods */

public boolean isSingleCell()
	{
	// True when both corners coincide, as in (3,5,3,5); the sheets are not compared.
	if(row2 == row1 && col1 == col2)
		{
		return true;
		}
	return false;
	}

}
