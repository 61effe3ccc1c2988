/*
 * Dialog click listener that, on any button, passes a cancellation message to the parent's b
 * method.
 */
package com.google.android.gms.internal;

import android.content.DialogInterface;

class ll
  implements DialogInterface.OnClickListener
{
  final lj a;
  
  ll(lj parent)
  {
    this.a = parent;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    this.a.b("User canceled the download.");
  }
}
