/*
 * Builds the default criteria of a colour scale: two or three ColorScaleCriterion entries, each
 * paired with a colour from a fixed palette. The constructor starts with two, and
 * SetConditionCount rebuilds the same list in place.
 */
package R;

import java.awt.Color;
import java.util.ArrayList;

public class ColorScaleRules{

	private static Color[] twoColorPalette = new Color[]{
		new Color(255, 113, 40),new Color(255, 239, 156)};

	private static Color[] threeColorPalette = new Color[]{ 
	      new Color(248, 105, 107),new Color(255, 235, 132),
	      new Color(99, 190, 123)};
	
	private ArrayList criteria;
	
	public ColorScaleRules(){
		criteria = new ArrayList(3);
		
		SetConditionCount(2);
	}
	
	/**
	 * Rebuild the criteria; 2 gives a two colour scale, 3 adds a middle criterion.
	 * @param colorCount
	 */
	public void SetConditionCount(int colorCount){
		rebuildCriteria(colorCount);
	}
	
	private void rebuildCriteria(int colorCount){
		
		this.criteria.clear();
		int k = 0;
		// Any count other than 2 uses the three-colour palette, yet only 3 adds the middle entry,
		// so 4 gives two entries with its first two colours.
		Color[] palette = colorCount == 2 ? twoColorPalette : threeColorPalette;
		this.criteria.add(new ColorScaleCriterion(
				1, "0", 
				palette[k++]));
		if(colorCount == 3)
			this.criteria.add(new ColorScaleCriterion(
				5, "50", 
				palette[k++]));
		this.criteria.add(new ColorScaleCriterion(
				2, "0", 
				palette[k++]));
	}

	public ArrayList getCriteria(){
		return criteria;
	}
}
