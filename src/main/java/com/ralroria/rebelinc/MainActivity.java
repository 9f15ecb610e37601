package com.ralroria.rebelinc;

import android.app.Activity;
import android.os.Bundle;

import com.ralroria.agecompliance.AgeCompliance;
import com.selnedor.NoticeUtils;

/**
 * Launch activity: shows the notice and starts the age check. The game engine that the full
 * app runs here is not part of this project.
 */
public class MainActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    NoticeUtils.showNoticeOnce(this);
    // The app has no analytics SDK; the API takes null for both the sink and the callback.
    AgeCompliance.start(this, getString(R.string.app_name), null, null);
  }
}
