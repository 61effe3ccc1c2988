/*
 * Base activity that hooks a BillingHelper into the lifecycle: onStart initialises it and
 * registers this activity as its listener, onActivityResult lets it handle purchase results first,
 * and onDestroy disposes it. The ad-free menu item and isAdFree both read the helper's purchase
 * state. purchaseChecked turns true once the helper reports back through onPurchaseChecked.
 */
package dim.inappbilling.util;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import dim.yspeed.R;

public class BillingActivity extends Activity implements BillingListener {
	protected BillingHelper billingHelper=new BillingHelper();
	private boolean purchaseChecked=false;
	
	@Override
	protected void onStart() {
		super.onStart();
		// If init throws, setListener is skipped, so onPurchaseChecked never arrives and
		// purchaseChecked stays false.
		try {
			billingHelper.init(this);
			billingHelper.setListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item=menu.findItem(R.id.adfree);
		if (item!=null)
			item.setVisible(!billingHelper.isPurchased());
		return true;
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
	      super.onActivityResult(requestCode, resultCode, data);
	    }
	  }
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		billingHelper.dispose();
	}
	
	public boolean isAdFree()
	{
		return billingHelper.isPurchased();
	}
	public boolean getPurchaseChecked()
	{
		return purchaseChecked;
	}
	@Override
	public void onPurchaseChecked(boolean adFree) {
		purchaseChecked=true;		
	}
}
