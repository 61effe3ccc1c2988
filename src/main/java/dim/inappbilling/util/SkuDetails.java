/*
 * Parses one product-details JSON string into fields and keeps the raw text for toString. Missing
 * keys become empty strings through optString, and malformed JSON throws from the constructor.
 */
package dim.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	/**
	 * Category passed in by the caller, kept apart from type, which is read from the JSON.
	 */
	String itemType;
	String sku;
	String type;
	String price;
	String title;
	String description;
	String json;

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
	  this.itemType = itemType;
	  json = jsonSkuDetails;
	  JSONObject o = new JSONObject(json);
	  sku = o.optString("productId");
	  type = o.optString("type");
	  price = o.optString("price");
	  title = o.optString("title");
	  description = o.optString("description");
	}

	public String getProductId()
	{
		return sku;
	}

	public String toString() {
	  return "SkuDetails:" + json;
	}
}
