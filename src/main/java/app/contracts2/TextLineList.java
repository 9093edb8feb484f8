package app.contracts2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.brarovia.FieldTags;
import messages.ApiError;

public class TextLineList {
	public final List lines;
	
	public TextLineList(List lines) {
		this.lines = lines;
	}

	/**
	 * Creates list of text lines from Api Error message
	 * @param m ApiError message which contains field with JSON array
	 * @return TextLineList list
	 * @throws JSONException
	 */
	public static TextLineList fromMessage(ApiError m) throws JSONException {
		String text = FieldTags.DATA.get(m.getFields());
		JSONArray jsonData = new JSONObject(text).getJSONArray("data");
		List lines = new ArrayList(jsonData.length());
		for (int i=0; i<jsonData.length(); i++) {
			lines.add(new TextLine(jsonData.getJSONObject(i)));
		}
		return new TextLineList(lines);
	}

	/**
	 * Gets list of text lines
	 * @return List of TextLine objects
	 */
	public List getLines() {
		return lines;
	}

	/**
	 *	Holder of properties of text line
	 */
	public static class TextLine {
		public final String name;
		public final String value;
		public final String style;
		
		public TextLine(JSONObject jsonObject) throws JSONException {
			// "N" is required and throws if absent; "V" and "S" are optional and become null.
			name = jsonObject.getString("N");
			value = jsonObject.has("V") ? jsonObject.getString("V") : null;
			style = jsonObject.has("S") ? jsonObject.getString("S") : null;
		}
		
		/**
		 * Style checks are exact and case-sensitive. An unrecognised style makes all four checks
		 * false.
		 */
		public boolean isPlain() {
			return style == null;
		}
		public boolean isBold() {
			return "bold".equals(style);
		}
		
		public boolean isList() {
			return "list".equals(style);
		}
		
		public boolean isWarn() {
			return "warn".equals(style);
		}

		public String getName() {
			return name;
		}


		public String getValue() {
			return value;
		}
	}
}
