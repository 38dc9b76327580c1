package R;

import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.CopyableObject;
import text.collation.Registrant;
import text.collation.TextBuffer;

/*
 * List box item backed by a combo box model.
 * 
 */
public class ListBoxItem extends CopyableObject
{
	private short itemType;
		
	
	/**
	 * Construct a new list box item from another list box item, using a copy context
	 *  
	 * @param other
	 * @param copyContext
	 */
	protected ListBoxItem( ListBoxItem other, CopyContext copyContext )
	{
		// This constructor sets neither itemType nor targetModel itself; they stay 0 and null
		// unless copyFrom fills them.
		super( other, copyContext );
	}
	
	/**
	 * Construct a new list box item with the specified type and model
	 * 
	 * @param model
	 * @param type
	 */
	protected ListBoxItem( ComboBoxSupport.Model model, short type )
	{
		setTargetModel( model );
		itemType = type;
	}

	/**
	 * Construct a new list box item with the specified model and type 0.
	 * 
	 * @param model
	 */
	protected ListBoxItem( ComboBoxSupport.Model model )
	{
		this( model, (short) 0 );
	}
	
	/**
	 * Creates a copy in the given copy context.
	 * 
	 * @param copyContext
	 */
	@Override
	public Copyable createCopy( CopyContext copyContext )
	{
		return new ListBoxItem( this, copyContext );
	}

	/**
	 * Copies the type and the target model from another item.
	 * 
	 */
	@Override
	public void copyFrom( Registrant other, CopyContext copyContext )
	{
		// Throws ClassCastException if other is not a ListBoxItem.
		ListBoxItem fcItem = (ListBoxItem)other;
		
		itemType = fcItem.itemType;
	
		// The type is taken before the base copy and the target model after it.
		super.copyFrom( other, copyContext );
		
		// The model is looked up through the copy context with getDstCopy rather than assigned
		// from fcItem directly.
		targetModel = (ComboBoxSupport.Model)CellRefUtil.getDstCopy( fcItem.targetModel, copyContext );
	}
	
	private ComboBoxSupport.Model targetModel;	
	protected ComboBoxSupport.Model getTargetModel(){
		return targetModel;
	}
	protected void setTargetModel(ComboBoxSupport.Model targetModel){
		this.targetModel=targetModel;
	}
	/**
	 * Returns the text at the specified index.
	 * 
	 * @param index
	 */
	protected TextBuffer getItemText(int index, boolean bPadding)
	{
		// Every delegate below dereferences targetModel, so each throws NullPointerException while
		// no model is set.
		return targetModel.superGetItemText(index, bPadding);
	}
	
	/**
	 * Returns the maximum number of lines to display for the list box.
	 * 
	 */
	protected int getMaxLines()
	{
		return targetModel.superGetMaxLines();
	}	
	
	/**
	 * Minimum needed width for list box.
	 * 
	 */
	protected int getMinWidth()
	{
		return targetModel.superGetMinWidth();
	}

	/**
	 * Returns the number of items.
	 * 
	 */
	protected int getNumItems()
	{
		return targetModel.superGetNumItems();
	}
		
	/**
	 * Returns the selected item.
	 * 
	 */
	protected int getSelection()
	{
		return targetModel.superGetSelection();
	}

	/**
	 * Type of string representation in the item.
	 * 
	 */
	protected short getItemType()
	{
		return itemType;
	}
	
	public void setType(short itemType) {
		this.itemType=itemType;
	}
	/**
	 * Recalculates the list.
	 * 
	 */
	protected void recalc()
	{
		targetModel.superRecalc();
	}
	
	/**
	 *  
	 * @param index
	 * @param selected
	 * 
	 */
	protected void setItemSelection( int index, boolean selected )
	{
		// type 6 selects through the model's own item selection
		if ( itemType == 6 )
			targetModel.selectItem( index, selected );		
		else
			targetModel.superSetSelection( index, selected );
	}	
}
