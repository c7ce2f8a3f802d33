package a.a;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The JSON array, over org.json's.
 */
public class a {

	private final JSONArray array;

	a(JSONArray array) {
		this.array = array;
	}

	/** The object at index. */
	public c b(int index) throws b {
		try {
			return new c(array.getJSONObject(index));
		} catch (JSONException e) {
			throw new b(e);
		}
	}
}
