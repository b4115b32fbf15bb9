package com.pelvaza.cjycer.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A row of radio buttons of which one is checked: the player's mode and speed choices.
 */
public class SegmentedGroup extends RadioGroup {

	/**
	 * Adds nothing to RadioGroup. This constructor serves code, the next one XML inflation.
	 */
	public SegmentedGroup(Context context) {
		super(context);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
