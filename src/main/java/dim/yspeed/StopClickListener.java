package dim.yspeed;

import android.content.DialogInterface;

class StopClickListener implements DialogInterface.OnClickListener {
  final YspeedView owner;

  StopClickListener(YspeedView yspeedView) {
    this.owner = yspeedView;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Stops the owning view's controller when this dialog button is chosen.
    owner.controller.stop();
  }
}
