// Stand-in for the AFreeChart chart library, which no registry serves: only the members this app calls.
package org.afree.data.category;

/**
 * A table of values: one row a series, one column a category.
 */
public interface CategoryDataset {
	int getRowCount();

	int getColumnCount();

	// The value at the row and column, or null where none was added.
	Number getValue(int row, int column);
}
