// Stand-in for the Mapbar map SDK, which can't be had here: the base of the screens that show a MapView.
package com.mapbar.android.maps;

import android.app.Activity;

public class MapActivity extends Activity {
}
