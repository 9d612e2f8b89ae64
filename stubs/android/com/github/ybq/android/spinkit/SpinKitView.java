// Stand-in for the SpinKitView loading indicator of the com.github.ybq:Android-SpinKit library,
// which no registry here serves: a plain View the layouts show and hide.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SpinKitView extends View {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
