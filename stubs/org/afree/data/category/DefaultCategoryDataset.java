// Stand-in for the AFreeChart chart library, which no registry serves: only the members this app calls.
package org.afree.data.category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each value by its row and column key, in the order the keys were first added; adding a
 * value again under the same keys replaces it.
 */
public class DefaultCategoryDataset implements CategoryDataset {
	private final List<Comparable> rowKeys = new ArrayList<Comparable>();
	private final List<Comparable> columnKeys = new ArrayList<Comparable>();
	private final Map<Comparable, Map<Comparable, Number>> values = new HashMap<Comparable, Map<Comparable, Number>>();

	/**
	 * Fires no dataset change event, unlike the library, and accepts null keys where the library
	 * throws.
	 */
	public void addValue(double value, Comparable rowKey, Comparable columnKey) {
		if (!rowKeys.contains(rowKey)) {
			rowKeys.add(rowKey);
			values.put(rowKey, new HashMap<Comparable, Number>());
		}
		if (!columnKeys.contains(columnKey))
			columnKeys.add(columnKey);
		values.get(rowKey).put(columnKey, value);
	}

	public int getRowCount() {
		return rowKeys.size();
	}

	public int getColumnCount() {
		return columnKeys.size();
	}

	public Number getValue(int row, int column) {
		return values.get(rowKeys.get(row)).get(columnKeys.get(column));
	}
}
