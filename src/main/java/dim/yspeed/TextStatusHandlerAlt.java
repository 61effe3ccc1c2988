/*
 * Handler that copies the message bundle's "viz" visibility code and then its "text" string onto
 * the owning view's status view.
 */
package dim.yspeed;

import android.os.Handler;
import android.os.Message;

class TextStatusHandlerAlt extends Handler {
  final YspeedView view;

  TextStatusHandlerAlt(YspeedView yspeedView) {
    this.view = yspeedView;
  }

  @Override
  public void handleMessage(Message msg) {
    view.statusView.setVisibility(msg.getData().getInt("viz"));
    view.statusView.setText(msg.getData().getString("text"));
  }

}
