/*
 * RelativeLayout whose requestLayout also posts a pass that measures it at its current width and
 * height as exact specs and lays it out at its current bounds.
 */
package com.dorbelio.minder.chat.messagelist.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MinderRelativeLayout extends RelativeLayout {

    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY)
            );
            layout(
                    getLeft(),
                    getTop(),
                    getRight(),
                    getBottom()
            );
        }
    };

    public MinderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // The pass runs on a later message-loop turn, so layout requests made during updates are
        // carried out at the view's existing size.
        post(measureAndLayout);
    }

}
