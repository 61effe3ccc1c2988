/*
 * Dialog click listener that cancels whichever dialog invoked it, regardless of which button was
 * pressed.
 */
package dim.yspeed;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener{
  final YspeedView owner;

  CancelClickListener(YspeedView yspeedView) {
    this.owner = yspeedView;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
