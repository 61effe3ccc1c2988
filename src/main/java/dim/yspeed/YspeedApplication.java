/*
 * Starts ACRA crash reporting when the application process creates its Application object.
 */
package dim.yspeed;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class YspeedApplication extends Application
{
  @Override
  public void onCreate()
  {
    super.onCreate();
    ACRA.init(this);
  }
}
