/*
 * Holds a key, title and linked flag for one display entry. An unlinked item starts with its key
 * as detail, but getDisplayTitle adds the detail only for linked items with a non-empty detail.
 * For example, a linked item titled A with detail x shows "A: x", while an unlinked item shows
 * just "A".
 */
package zenralio.shared.persistent;

import strings.StringUtils;

public abstract class DisplayItem {
	public String key;
	public String title;
	public boolean linked;
	public String detail;

	public DisplayItem(String key, String title, boolean linked) {
		this.key=key;
		this.title=title;
		this.linked=linked;
		if(!linked) {
			detail = key;
		}
	}

	public String getKey() {
		return key;
	}

	public boolean isLinked() {
		return linked;
	}

	public String getDisplayTitle() {
		if(linked && StringUtils.isNotEmpty(detail)) {
			return title + ": "+ detail;
		} else {
			return title;
		}
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
