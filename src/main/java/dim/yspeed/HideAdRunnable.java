/*
 * Runnable that disables the given ad view and sets it GONE, so it is hidden and takes no layout
 * space.
 */
package dim.yspeed;

import android.view.View;

import com.google.android.gms.ads.AdView;

class HideAdRunnable implements Runnable {
  private final AdView adView;
  final Yspeed owner;
  
  HideAdRunnable(Yspeed owner, AdView adView) {
    this.owner = owner;
    this.adView = adView;
  }

  @Override
  public void run() {
    adView.setEnabled(false);
    adView.setVisibility(View.GONE);
  }
}
