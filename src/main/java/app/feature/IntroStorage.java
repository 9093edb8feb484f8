/*
 * Keeps intro descriptor state as JSON records keyed by each record's "ID" string, and stores them
 * as one text of the form {"RECORDS":[...]}. collectRecords or addItems take records from
 * descriptors, serialize writes them out, deserialize reads them back, and applyRecords loads them
 * into descriptors by ID. Bulk changes and serialization lock the map, while lookups in
 * applyRecords rely on the ConcurrentHashMap alone.
 */
package app.feature;

import zenralio.shared.intro.IntroDescriptor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.PrefixedLogger;

import strings.StringUtils;

public class IntroStorage implements codec.Decodable, codec.Encodable {
	public static final PrefixedLogger LOG = new PrefixedLogger("IntroStorage");
	public final Map records = new ConcurrentHashMap();

	@Override
	public String serialize() {
		// parseRecords(null) supplies a fresh object with an empty RECORDS array; records are
		// appended in map iteration order, which ConcurrentHashMap does not tie to insertion
		// order.
		final JSONObject parsed = parseRecords(null);
		final Map map = this.records;
		synchronized (map) {
			final JSONArray optJSONArray = parsed.optJSONArray("RECORDS");
			final Iterator iterator = this.records.values().iterator();
			while (iterator.hasNext())
				optJSONArray.put(iterator.next());
		}
		return parsed.toString();
	}

	/**
	 * Never returns null. Empty input quietly gives an empty object, and bad JSON is logged and
	 * replaced by an empty object. A missing or non-array RECORDS is logged, unless the input was
	 * empty, and then set to an empty array.
	 */
	public final JSONObject parseRecords(final String s) {
		final boolean empty = StringUtils.isEmpty(s);
		JSONObject json;
		try {
			if (empty)
				json = new JSONObject();
			else
				json = new JSONObject(s);
		} catch (JSONException ex) {
			if (!empty)
				IntroStorage.LOG.err("Failed to parse JSON!", ex);
			json = new JSONObject();
		}
		try {
			json.getJSONArray("RECORDS");
		} catch (JSONException ex2) {
			if (!empty)
				IntroStorage.LOG.err("Failed to parse JSON RECORDS!", ex2);
			try {
				json.put("RECORDS", (Object) new JSONArray());
			} catch (JSONException ex3) {
			}
		}
		return json;
	}

	@Override
	public void deserialize(final String s) {
		final Map records = this.records;
		synchronized (records) {
			// Clears first, so empty input leaves no records; elements that are not objects or
			// lack an ID are logged and skipped, and a repeated ID keeps the last one.
			this.records.clear();
			if (!StringUtils.isEmpty(s)) {
				final JSONArray optJSONArray = this.parseRecords(s).optJSONArray("RECORDS");
				for (int i = 0; i < optJSONArray.length(); ++i) {
					try {
						final JSONObject object = optJSONArray.getJSONObject(i);
						this.records.put(object.getString("ID"), object);
					} catch (JSONException ex) {
						IntroStorage.LOG.err("Record decode failed!", ex);
					}
				}
			}
		}
	}

	public void applyRecords(final List list) {
		final Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			final IntroDescriptor introDescriptor = (IntroDescriptor) iterator.next();
			// Descriptors without a stored record keep their current state; a record that fails to
			// load is logged and the rest still load.
			final JSONObject jsonObject = (JSONObject) this.records.get((Object) introDescriptor.getId());
			if (jsonObject != null)
				try {
					introDescriptor.loadJson(jsonObject);
				} catch (JSONException ex) {
					IntroStorage.LOG.err("Failed to load descriptor JSON!", ex);
				}
		}
	}

	public void collectRecords(final List list) {
		final Map records = this.records;
		synchronized (records) {
			// Replaces rather than merges: records of descriptors not in the list are dropped, and
			// a descriptor whose toJson returns null leaves no record.
			this.records.clear();
			for (final IntroDescriptor introDescriptor : (List<IntroDescriptor>) list) {
				try {
					final JSONObject json = introDescriptor.toJson();
					if (json != null)
						this.records.put(json.getString("ID"), json);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/** The records as the text kept in storage. */
	public String toStorageString() {
		return serialize();
	}

	/** Replaces the records with those of the stored text. */
	public void loadFromString(final String s) {
		deserialize(s);
	}

	/**
	 * Same as loadFromString: replaces all records with those in the text.
	 */
	public void parse(final String s) {
		deserialize(s);
	}

	/** Replaces the records with the given descriptors' records. */
	public void setItems(final List list) {
		collectRecords(list);
	}

	/** Adds or replaces the given descriptors' records; the other records stay. */
	public void addItems(final List list) {
		final Map records = this.records;
		synchronized (records) {
			for (final IntroDescriptor introDescriptor : (List<IntroDescriptor>) list) {
				try {
					final JSONObject json = introDescriptor.toJson();
					if (json != null)
						this.records.put(json.getString("ID"), json);
				} catch (JSONException ex) {
					IntroStorage.LOG.err("Record encode failed!", ex);
				}
			}
		}
	}
}
