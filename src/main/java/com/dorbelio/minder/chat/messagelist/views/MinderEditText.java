/*
 * EditText whose requestLayout also posts a pass that re-measures the view at its current width
 * and height as exact specs and re-lays it out at its current bounds.
 */
package com.dorbelio.minder.chat.messagelist.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class MinderEditText extends EditText {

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

    public MinderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // The posted pass keeps the view's own size unchanged and only lays out its content again
        // on a later message-loop turn.
        post(measureAndLayout);
    }

}
