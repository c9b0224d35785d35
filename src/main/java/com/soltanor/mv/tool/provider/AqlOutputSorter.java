/*
 * Orders AQL output rows by one column, chosen by header text, either ascending or, when the
 * direction is SWT.DOWN, descending. Text columns compare case-insensitively, and attribute and
 * length compare numerically. The column name must equal an entry of AQL_OUTPUT_COLUMN_NAMES
 * exactly, or the rows fall back to id order.
 */
package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.MVADIDefinition;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;

public class AqlOutputSorter extends ViewerSorter {
	/**
	 * Header text of the sort column, matched to AQL_OUTPUT_COLUMN_NAMES with equals, not by
	 * index.
	 */
	private String column;
	/**
	 * Any value other than SWT.DOWN, such as SWT.UP or SWT.NONE, sorts ascending.
	 */
	private int direction;

	public AqlOutputSorter(String column, int sortDirection) {
		this.column = column;
		this.direction = sortDirection;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		MVADIDefinition definition1 = (MVADIDefinition) e1;
		MVADIDefinition definition2 = (MVADIDefinition) e2;
		// For descending order each branch swaps the operands instead of negating the result. For
		// ids "a" and "B", ascending compares "a" with "B" and gets a negative value, so "a" comes
		// first. Descending compares "B" with "a" and gets a positive value, so "B" comes first.
		if (column.equals(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[0])) {
			if (direction == SWT.DOWN) {
				return definition2.getId().compareToIgnoreCase(definition1.getId());
			} else {
				return definition1.getId().compareToIgnoreCase(definition2.getId());
			}
		} else if (column.equals(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[1])) {
			if (direction == SWT.DOWN) {
				return definition2.getDisplayName().compareToIgnoreCase(definition1.getDisplayName());
			} else {
				return definition1.getDisplayName().compareToIgnoreCase(definition2.getDisplayName());
			}
		} else if (column.equals(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[2])) {
			if (direction == SWT.DOWN) {
				return definition2.getType().compareToIgnoreCase(definition1.getType());
			} else {
				return definition1.getType().compareToIgnoreCase(definition2.getType());
			}
		} else if (column.equals(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[3])) {
			if (direction == SWT.DOWN) {
				// Descending difference of attributes: for 2 and 5 it returns 5 - 2 = 3, which
				// places 5 before 2.
				return definition2.getAttribute() - definition1.getAttribute();
			} else {
				return definition1.getAttribute() - definition2.getAttribute();
			}
		} else if (column.equals(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[4])) {
			if (direction == SWT.DOWN) {
				return definition2.getName().compareToIgnoreCase(definition1.getName());
			} else {
				return definition1.getName().compareToIgnoreCase(definition2.getName());
			}
		} else if (column.equals(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[5])) {
			if (direction == SWT.DOWN) {
				return definition2.getConv().compareToIgnoreCase(definition1.getConv());
			} else {
				return definition1.getConv().compareToIgnoreCase(definition2.getConv());
			}
		} else if (column.equals(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[6])) {
			if (direction == SWT.DOWN) {
				return definition2.getCorr().compareToIgnoreCase(definition1.getCorr());
			} else {
				return definition1.getCorr().compareToIgnoreCase(definition2.getCorr());
			}
		} else if (column.equals(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[7])) {
			if (direction == SWT.DOWN) {
				return definition2.getJust().compareToIgnoreCase(definition1.getJust());
			} else {
				return definition1.getJust().compareToIgnoreCase(definition2.getJust());
			}
		} else if (column.equals(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[8])) {
			if (direction == SWT.DOWN) {
				// Length uses the same numeric difference as attribute; lengths 10 and 4
				// descending give 4 - 10 = -6, which puts 10 first.
				return definition2.getLen() - definition1.getLen();
			} else {
				return definition1.getLen() - definition2.getLen();
			}
		} else {
			// An unrecognised column name falls back to ascending id order and ignores the
			// direction.
			return definition1.getId().compareToIgnoreCase(definition2.getId());
		}
	}

}
