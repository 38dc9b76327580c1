/*
 * Builds a Swing popup of fixed filter commands plus one item per unique value of a ColumnFilter,
 * runs the chosen command against that filter under the view's lock, and prints filter state to
 * standard output. showPopupMenu builds the menu on first use and registers this object as its
 * popup listener. When the menu is about to hide, clearPopup detaches the listener and drops the
 * menu, so the next show rebuilds it from the filter's current unique values. Each show, and the
 * "Display" command, also dump the filter state through display.
 */
package com.mirafen;

import text.collation.BaseObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A popup menu that exercises a filter's API and prints its state.
 */
public class FilterMenu extends BaseObject
										implements PopupMenuListener, ActionListener
	{
	/**
	 * Serves both as the lock holder for every command and as the invoker component the popup is
	 * shown on.
	 */
	private View					view;
	private ColumnFilter filter;

	/**
	 * Null until the first show, and null again after each hide; see clearPopup.
	 */
	private JPopupMenu popupMenu;

	public FilterMenu( View view, ColumnFilter filter )
		{
		this.view = view;
		this.filter = filter;
		}

	////////////////////////////////////////////////////////////
	// ActionListener iface methods
	////////////////////////////////////////////////////////////

	public void actionPerformed(ActionEvent e)
		{
		// Commands are matched on the exact item label, so these strings must stay equal to the
		// ones passed to menuItem in buildPopup. A label matching none of them only takes and
		// releases the lock.
		String cmd = e.getActionCommand();
		try{
			 // Taken inside the try so the finally block releases it on every return path,
			 // including the early return in each branch and a caught CellException.
			 view.getLock();
			 // What this command does depends on the filter's name; a name with no branch here
			 // does nothing.
			 if( cmd.equals("Filter selected...") )
				 {
				 String filterName = filter.getName();
				 if( filterName.equals("Division") )
					 {
					 int[] hideIndexes = { 0 };
					 filter.setShowItems( hideIndexes );
					 return;
					 }
				 if( filterName.equals("Name") )
					 {
					 int[] hideIndexes = { 0,1,2,3,4,5,6,7 };
					 filter.setFilter( ColumnFilter.Operator.NotEqual, "", ColumnFilter.Operator.None,
																	"", false );
					 return;
					 }
				 if( filterName.equals("Expenses") )
					 {
					 int[] hideIndexes = { 5,6 };
					 filter.setFilter(ColumnFilter.Operator.Equal, 5000.0, ColumnFilter.Operator.None,
						0.0, false);
					 return;
					 }
				 if( filterName.equals("# of new customers") )
					 {
					 int[] hideIndexes = { 5,6 };
					 filter.setFilter(ColumnFilter.Operator.Equal, 5.0, ColumnFilter.Operator.None,
						0.0, false);
					 return;
					 }

				 if( filterName.equals("Week") )
					 {
					 int[] hideIndexes = { 5,6 };
					 filter.setFilterFillColor( 0 );
					 return;
					 }
				 return;
				 }
			 if( cmd.equals("Filter numbers...") )
				 {
				 // Sets a two-part condition of at least 5000 and at most 11000 joined by the true
				 // flag, then a top-ten setting of 10 items, and prints the resulting condition
				 // strings.
				 filter.setFilter(ColumnFilter.Operator.GreaterThanOrEqual,5000.0,ColumnFilter.Operator.LessThanOrEqual, 11000.0,true);
				 filter.setTopTen( true,10,false);

						String cd1 = filter.getCondition1();
						String cd2 = filter.getCondition2();
						System.out.println("cd1 ("+ cd1 + ") cd2 (" + cd2+")");


				 return;
				 }
			 if( cmd.equals("All") )
				 {
			 filter.showAll();
			 System.out.println("showAll!");
				 return;
				 }
			 if( cmd.equals("Sort") )
				 {
				 filter.sort(false);
			 System.out.println("Sort!");
				 return;
				 }
			 if( cmd.equals("Display") )
				 {
				 display();
				 return;
				 }

			 }
		catch (CellException ce)
			{
			ce.printStackTrace();
			return;
			}
		finally
			{
			view.releaseLock();
			}
		}

	private JMenuItem menuItem(String name)
	{
		JMenuItem result = new JMenuItem(name);
		result.addActionListener(this);
		return result;
	}

	private void buildPopup()
	{
		popupMenu = new JPopupMenu();
		popupMenu.setBorder(BorderFactory.createBevelBorder(0));
		popupMenu.add( menuItem("Filter selected...") );
		popupMenu.add( menuItem("Filter numbers...") );
		popupMenu.add( menuItem("All") );
		popupMenu.add( menuItem("Sort") );
		popupMenu.add( new JSeparator() );
		popupMenu.add( menuItem("Display") );
		popupMenu.add( new JSeparator() );

		// Adds one item per unique value, in the filter's index order. This runs only when the
		// popup is rebuilt, so values that change while the menu is held appear only after the
		// next hide and show.
		int numUnique = filter.getNumUniqueValues();
		for(int idx=0; idx<numUnique; idx++)
			{
			String valStr = filter.getUniqueValue( idx );

			JMenuItem mi = menuItem( valStr );
			popupMenu.add( mi );
			}
	}

	public void showPopupMenu(int x, int y)
	{
		if(!view.isShowContextMenus())
			return;

		if(popupMenu == null)
			buildPopup();

		popupMenu.show(view, x, y );
		// clearPopup removes this listener when the menu hides and discards the menu, so a later
		// show starts with a freshly built menu.
		popupMenu.addPopupMenuListener(this);

		display();
	}

	private void display()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("--- Display [" + filter.getName() + "] ---\n");

		int numUnique = filter.getNumUniqueValues();
		sb.append("NumUniqueValues :: " + numUnique+ "\n");
		// Collected so the show-item indexes below can be turned back into value text, and each
		// index from getShowItems must lie in 0 to numUnique-1. For example, with 3 unique values
		// and show items {0, 2}, the first and third values are printed.
		String[] uniqueValues = new String[numUnique];
		sb.append("UniqueValues    :: ");
		for (int idx = 0; idx < numUnique; idx++)
			{
			String valStr = filter.getUniqueValue(idx);
			uniqueValues[idx] = valStr;
			sb.append(valStr + " ");
			}
		sb.append( "\n getShowItems    :: " );
		int[] showIndexes = filter.getShowItems();
		for( int idx = 0; idx < showIndexes.length; idx++ )
			{
			String item = uniqueValues[ showIndexes[idx] ];
			sb.append(item + " " );
			}

		sb.append("\n fill colors ");
		int numFillColors = filter.getNumUniqueFillColor();
		for( int idx=0; idx < numFillColors; idx++ )
			{
			int color = filter.getUniqueFillColor(idx);
			sb.append(color + " " );
			}

		sb.append("\n font colors ");
		// numFillColors is reused here to hold the count of unique font colors.
		numFillColors = filter.getNumUniqueFontColor();
		for( int idx=0; idx < numFillColors; idx++ )
			{
			int color = filter.getUniqueFontColor(idx);
			sb.append(color + " " );
			}

		sb.append("\n getFilterColor :: " );
		int filterColor = filter.getFilterColor();
		sb.append( filterColor + " \n" );

		sb.append("getFilterType :: ");
		int getFilterType = filter.getFilterType();
		sb.append( getFilterType + " \n");

		sb.append("isFilterNumber : ");
		boolean isFilterNumber = filter.isFilterNumber();
		sb.append( isFilterNumber + " \n" );

		sb.append("filter Average Value : ");
		double averageVal = filter.getFilterAverageValue();
		sb.append( averageVal + " \n" );

		System.out.println("display!" + sb.toString());

		}


	public void popupMenuCanceled(PopupMenuEvent e)
		{
		}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
		{
		// Runs as the menu hides, so the menu is discarded and rebuilt on the next show.
		clearPopup();
		}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
		{
		}

	public void clearPopup()
		{
		// Does nothing when no menu is held, so it can be called again after the menu has been
		// dropped.
		if(popupMenu != null)
			{
			popupMenu.removePopupMenuListener(this);
			popupMenu = null;
			}
		}

	}
