/*
 * Shows a static location map in a zoomable image view, passing the screen's pixel width and
 * height to the decoder as the target size for the drawable.
 */
package org.velnetro.event.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;

import edu.milavia.image.ImageDecoder;
import edu.milavia.widget.TouchImageView;

import org.velnetro.elfa2016.R;
import org.velnetro.event.core.BaseActivity;

public class LocationMapActivity extends BaseActivity {

  private TouchImageView ivMap;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_location_map);
    setContentLayout(R.id.location_map_contentLayout, false);

    ivMap = (TouchImageView) findViewById(R.id.location_map_iv);
    Display display = getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    // size.x is the display width and size.y its height, both in pixels.
    ivMap.setImageBitmap(ImageDecoder.decodeBitmapFromResource(getResources(), R.drawable.location_map, size.x, size.y));
  }

  @Override
  public void onResume() {
    super.onResume();
    checkLoginSession();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

}
