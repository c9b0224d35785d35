/*
 * One grid row holding an MVCell for each column, with room for 300 columns. setCell creates
 * cells. getCell and isEmpty tolerate missing cells, while setData and the other getters assume
 * the cell already exists.
 */
package com.soltanor.mv.tool.ui;

import com.bramemex.mvapi.MVConstants;

public class DynamicArrayRow {
	private final MVCell[] columns = new MVCell[MAX_COLUMNS];
	private final int rowNumber;
	private static final int MAX_COLUMNS = 300;
	
	public DynamicArrayRow(int rowNumber) {
		this.rowNumber = rowNumber;
	}
	
	/**
	 * The cell must already exist via setCell.
	 */
	public void setData(int column, String data) {
		columns[column].setData(data);
	}
	
	public int getRowNumber() {
		return rowNumber;
	}
	
	public void setCell(int column, int amc, int vmc, int smvc, String data) {
		// Replaces any cell already in this column.
		columns[column] = new MVCell(amc, vmc, smvc, data);
	}
	
	public MVCell getCell(int column) {
		MVCell cell = null;
		if(columns != null) {
			if(column < columns.length) {
				if(columns[column] != null) {
					cell = columns[column];
				}
			}
		}
		return cell;
	}
	
	public boolean isEmpty(int column) {
		MVCell cell = getCell(column);
		// Absent cells count as empty, as do cells holding the empty marker.
		if(cell == null || cell.getData() == MVConstants.SB) {
			return true;
		}
		return false;
	}

	/**
	 * No bounds or null check here, unlike getCell.
	 */
	public String getData(int column) {
		return columns[column].getData();
	}

	public int getAMC(int column) {
		return columns[column].getAMC();
	}

	public int getVMC(int column) {
		return columns[column].getVMC();
	}

	public int getSVMC(int column) {
		return columns[column].getSVMC();
	}
}
