/*
 * A CheckBox whose button image follows its own integer state rather than the checked flag. Each
 * checked change turns 1 into 0 and turns 0 or -1 into 1, while setState can set any value,
 * including 2.
 */
package com.ixsanex.foldercleaner.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixsanex.foldercleaner.R;

public class TriStateCheckBox extends CheckBox {
	
	/**
	 * 0 unchecked, 1 checked, -1 unknown, 2 green tick; any other value shows the platform's off
	 * background.
	 */
	private int state;
	
	public TriStateCheckBox(Context context) {
		super(context);
		this.initialize();
	}
	
	public TriStateCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize();
	}
		
	public TriStateCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initialize();
	}
	
	private void initialize() {
		this.state = 0;
		updateDrawable();
		this.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// State 2, or any value without a case, stays as it is and is only redrawn.
				switch (state) {
				case 0:
				case -1:
					state = 1;
					break;
				case 1:
					state = 0;
					break;
				}
				
				updateDrawable();
			}
		});
	}
	
	private void updateDrawable() {
		int drawableId;
		switch(state) {
		case 2:
			drawableId =R.drawable.greentick;
			break;
		case 1:
			drawableId = R.drawable.checkbox_checkedstate;
			break;
		case -1:
		drawableId = R.drawable.checkbox_unknownstate;
		break;
		case 0:
		drawableId=R.drawable.checkbox_uncheckedstate;
		break;
		default:
			drawableId = android.R.drawable.checkbox_off_background;
		}
		
		this.setButtonDrawable(drawableId);
	}
	
	public void setState( int state )
	{
		// Changes only the image and leaves the checked flag alone, so the next toggle starts from
		// this state.
		this.state = state;
		this.updateDrawable();
	}
}
