/*
 * Title-less dialog offering eight preset speed-limit buttons in a 2x4 table, with values picked
 * by the unit given at construction. onCreate builds the buttons at runtime, sizing them from the
 * display height. onClick records the pressed button's number and then dismisses on every click,
 * Cancel included. Callers read the result through getSpeedKph, which converts MPH picks to KPH
 * and yields 0 when nothing was picked.
 */
package dim.yspeed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import dim.util.Converter;

/**
 * TODO: This is a BAD part of code (hardcoding both for MPH and KPH...  
 *  
 *
 */
public class SpeedAlertDialog extends Dialog implements View.OnClickListener {

  /**
   * Number shown on the last pressed speed button, in the dialog's unit; stays 0 if no speed
   * button was pressed.
   */
  private int selectedSpeed = 0;

  private Converter.SPEED_UNIT unit;

  public SpeedAlertDialog(Context context, Converter.SPEED_UNIT unit) {
    super(context);
    this.unit = unit;
  }

  public Converter.SPEED_UNIT getUnit() {
  	return unit;
  }

  /**
   *  Converts DP to PX units TODO: move to utilities 
   */
  public int dpToPx(int dp) {
    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
    // Scales by screen density and truncates: 2 dp at density 1.5 gives 3 px.
    int px = (int) (dp * displayMetrics.density);
    return px;
  }

  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    // Must come before setContentView, because Android rejects window features requested after the
    // content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.speed_alert_layout);

    // TODO:Replace to XML
    int[] arrSpeedKph = { 50, 60, 70, 80, 90, 100, 110, 120 };
    int[] arrSpeedMph = { 30, 40, 50, 60, 70, 80, 90, 100 };

    // MPH values are the default, and only KPH switches to the metric list.
    int[] arrSpeed = arrSpeedMph;
    if (getUnit() == Converter.SPEED_UNIT.KPH)
    	arrSpeed = arrSpeedKph;
    
    // TODO: Bad design...
    
		WindowManager w = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
		Display d = w.getDefaultDisplay();

		// Slight hint
		TextView text = (TextView) findViewById(R.id.txt_about);
		if (unit == Converter.SPEED_UNIT.KPH)
			text.setText(R.string.speed_alert_dialog_kph_hint);
		else
			text.setText(R.string.speed_alert_dialog_mph_hint);

		// The hint text height is a twentieth of the display height in pixels, e.g. 24 px on a 480
		// px display.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, d.getHeight() / 20);

		// Speed buttons
    int c = 0;
    // Two rows of four buttons use all eight entries of arrSpeed through the running index c.
    for (int row = 0; row < 2; row++) {
      TableLayout table = (TableLayout) findViewById(R.id.speed_alert_layout);
          
      TableRow tableRow = new TableRow(getContext());
      tableRow.setGravity(Gravity.CENTER);
      table.addView(tableRow);

      for (int col = 0; col < 4; col++) {
      	Button button = new Button (getContext()); 
      
      	button.setText(Integer.toString(arrSpeed[c++]));
	      button.setBackgroundDrawable(ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.SIGN_RED));
	      TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
	      int margin = dpToPx(2);
	      params.setMargins(margin,margin,margin,margin);
	      button.setLayoutParams(params);
	      button.setTag("speed");
	      
	      button.setTextSize(TypedValue.COMPLEX_UNIT_PX, d.getHeight()/15);
	      
	    	// Buttons are square, with each side a quarter of the display height.
	    	int dimXY = d.getHeight()/4;
	    	button.setWidth(dimXY);
	    	button.setHeight(dimXY);
	    	
	    	button.setOnClickListener(this);
	      // Ids run from 1 to 8 (col + row * 4 + 1), and onClick uses them to find the pressed
	      // button inside the table.
	      button.setId(col+row*(arrSpeed.length/2)+1);
	      button.setTextColor(Color.BLACK);
	      button.invalidate();
	      button.setTypeface(null,Typeface.BOLD);
	      tableRow.addView(button);
        tableRow.invalidate();
        
      }
      table.invalidate();
    }

    
    // Cancel shares this listener, so onClick handles it too and always dismisses.
    Button btn = (Button) findViewById(R.id.CancelButton);
    
    btn.setOnClickListener(this);
		
  }

  /**
   * Handles button clicks.
   */
  @Override
  public void onClick(View v) {
    TableLayout table = (TableLayout) findViewById(R.id.speed_alert_layout);
    Button btn = null;
    // Looks for the clicked id in each table row, and the first row holding a view with that id
    // wins.
    for (int row = 0; row < table.getChildCount(); row++) {
      TableRow tableRow = (TableRow) table.getChildAt(row);
      btn = (Button) tableRow.findViewById(v.getId());

      if (btn != null)
        break;
    }
    
    // Only buttons tagged "speed" set the value, which is parsed from their label text.
    if (btn != null) 
      if (btn.getTag().toString().equals("speed"))
        selectedSpeed = Integer.parseInt((String) btn.getText());

    dismiss();
  }

	/**
	 * Converts speed if needed
	 * @return Speed in KPH (used in app!)
	 */
	public float getSpeedKph() {
		// MPH picks are multiplied by 1.609344, so 60 becomes about 96.56.
		if (getUnit() == Converter.SPEED_UNIT.KPH)
			return selectedSpeed;
		else
			return 1.609344f *selectedSpeed;
	}

}
