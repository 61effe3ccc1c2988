/*
 * Handler that applies a message to the owning view's status text: the bundle's "viz" int sets
 * visibility and "text" sets the string.
 */
package dim.yspeed;

import android.os.Handler;
import android.os.Message;

class TextStatusHandler extends Handler {
  final YspeedView view;

  TextStatusHandler(YspeedView yspeedView) {
    this.view = yspeedView;
  }

  @Override
  public void handleMessage(Message msg) {
    view.statusView.setVisibility(msg.getData().getInt("viz"));
    view.statusView.setText(msg.getData().getString("text"));
  }

}
