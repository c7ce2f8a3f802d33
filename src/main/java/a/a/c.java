package a.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON object, over org.json's.
 */
public class c {

	private final JSONObject object;

	public c(String json) throws b {
		try {
			object = new JSONObject(json);
		} catch (JSONException e) {
			throw new b(e);
		}
	}

	c(JSONObject object) {
		this.object = object;
	}

	/** The array under name. */
	public a b(String name) throws b {
		try {
			return new a(object.getJSONArray(name));
		} catch (JSONException e) {
			throw new b(e);
		}
	}

	/** The string under name. */
	public String c(String name) throws b {
		try {
			return object.getString(name);
		} catch (JSONException e) {
			throw new b(e);
		}
	}
}
