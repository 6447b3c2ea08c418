package cc.mibevan.lizmarket.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView<br/>
 * Measures to the full height of all its rows, so it can sit inside a ScrollView or a list row
 * and shows every item without scrolling itself.
 */
public class LMListView extends ListView {

    public LMListView(Context context) {
        super(context);
    }

    public LMListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LMListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a MeasureSpec can carry, as AT_MOST, lets ListView add up all rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
