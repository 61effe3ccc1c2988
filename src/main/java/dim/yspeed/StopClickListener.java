package dim.yspeed;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

class StopClickListener implements DialogInterface.OnClickListener {
  final YspeedView owner;

  StopClickListener(YspeedView yspeedView) {
    this.owner = yspeedView;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Ends the trip and starts a new one on the owning view's location data.
    owner.thread.getLocationData().reset(PreferenceManager.getDefaultSharedPreferences(owner.getContext()));
  }
}
