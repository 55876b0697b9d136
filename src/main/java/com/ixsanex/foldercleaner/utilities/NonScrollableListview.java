package com.ixsanex.foldercleaner.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

//This class extends the ListView and measures it to the full height of its items so it can sit inside a scrolling parent
public class NonScrollableListview extends ListView {

    public NonScrollableListview(Context context) {
        super(context);
    }

    public NonScrollableListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollableListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec,
                          final int heightMeasureSpec) {

        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because the top two
        // bits store the mode. AT_MOST lets every row be measured.
        int heightSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, heightSpec);
        // Fixes the layout height to the full content height, so the outer parent does the
        // scrolling.
        getLayoutParams().height = getMeasuredHeight();
    }
}
