// Stand-in for the MaterialColorPicker library (not served by any registry here).
package com.turkialkhateeb.materialcolorpicker;

import android.view.View;

public interface ColorListener {
    void OnColorClick(View v, int color);
}
