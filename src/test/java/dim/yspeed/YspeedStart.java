/*
 * Replays recorded GPS fixes into a launched activity and saves the frame drawn after the last
 * one. The GPS provider is enabled and the surface created before the first-fix status event and
 * the fixes, and the frame is taken only after every line is read.
 */
package dim.yspeed;

import android.graphics.Bitmap;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.OutputStream;

/**
 * The app's start under Robolectric: mvn test -Dtest=YspeedStart -Dfixes=FILE. It launches the
 * app, gives it a surface and the GPS fixes of FILE (latitude,longitude,speed m/s,accuracy m per
 * line), one a second, then writes the last frame drawn to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YspeedStart {

	@Test
	public void start() throws Exception {
		String fixes = System.getProperty("fixes", "");
		// An empty property selects the fixes.csv resource on the test classpath.
		InputStream in = fixes.isEmpty() ? getClass().getResourceAsStream("/fixes.csv") : new FileInputStream(fixes);
		Yspeed activity = Host.launch().get();
		Host.Surface surface = Host.surface(activity);
		Host.Gps gps = Host.gps();
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		surface.create();
		gps.status(GpsStatus.GPS_EVENT_FIRST_FIX);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		for (String line; (line = reader.readLine()) != null;) {
			String[] field = line.split(",");
			// Lines with fewer than four comma-separated fields, such as blank ones, are skipped;
			// a field that is not a number throws and fails the test.
			if (field.length < 4)
				continue;
			gps.fix(Double.parseDouble(field[0].trim()), Double.parseDouble(field[1].trim()),
					Float.parseFloat(field[2].trim()), Float.parseFloat(field[3].trim()));
			Thread.sleep(1000);
		}
		reader.close();
		Bitmap frame = surface.nextFrame();
		File screen = new File("target/screen.png").getAbsoluteFile();
		OutputStream out = new FileOutputStream(screen);
		// Quality 100 is ignored for the lossless PNG format.
		frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		surface.destroy();
		System.out.println(screen);
	}
}
