/*
 * Converts between a multivalue dynamic array string and a grid of rows and columns laid out by a
 * descriptor, and back again. init counts attributes, values and subvalues into dataMap. load then
 * fixes the column order (plain attributes, then each multivalue group's values, then its subvalue
 * groups) and fills rows one value/subvalue position at a time. save walks the same column order
 * to rebuild the string. refresh re-runs init on the current data, so setData followed by refresh
 * reparses new text.
 */
package com.soltanor.mv.tool.ui;

import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;
import com.drabenix.server.dataobjects.mv.MVMultiValues;
import com.drabenix.server.dataobjects.mv.MVSubValues;
import com.bramemex.mvapi.MVConstants;
import com.bramemex.mvapi.utility.MVDynArray;
import com.bramemex.mvapi.utility.MVString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicArrayParser {
	/**
	 * Filled by init and read by load. A missing attribute key means that attribute number lies
	 * beyond the data.
	 */
	private Map<String, Integer> dataMap = new HashMap<String, Integer>(); 
	/**
	 * Column order of the grid; save must walk cells in exactly this order.
	 */
	private final List<String> amcList = new ArrayList<String>();
	private final MVDynamicArrayDescriptor mvDynamicArrayDescriptor;
	private String data;
	private static final int MAX_ROWS = 300;
	
	/**
	 * Initial capacity only; setCell enlarges the array as needed.
	 */
	private DynamicArrayRow[] rows = new DynamicArrayRow[MAX_ROWS];
	private int rowCount;
	
	public DynamicArrayParser(MVDynamicArrayDescriptor mvDynamicArrayDescriptor, String data) {
		this.mvDynamicArrayDescriptor = mvDynamicArrayDescriptor;
		this.data = data;
		this.rowCount = 0;
		init();
	}
	
	public MVDynamicArrayDescriptor getDescriptor() {
		return mvDynamicArrayDescriptor;
	}
	
	private void init() {
		dataMap.clear();
		// "amcs" -> attribute count, "<amc>" -> value count, "<amc>*<vmc>" -> subvalue count
		int maxAMC = MVString.dcount(data, MVConstants.AM);
		dataMap.put("amcs", maxAMC); //$NON-NLS-1$
		for(int i = 1; i <= maxAMC; i++) {
			String amc = MVString.extract(data, i);
			int vmc = MVString.dcount(amc, MVConstants.VM);
			// A zero value count is stored as 1, so an empty attribute still offers one value
			// position.
			dataMap.put(String.valueOf(i), vmc != 0 ? vmc : 1);
			// Default for the first value, so the key exists even when vmc is 0; the inner loop
			// overwrites it whenever vmc is at least 1.
			dataMap.put(i + "*" + 1, 1); //$NON-NLS-1$
			for(int j = 1; j <= vmc; j++) {
				String vm = MVString.extract(amc, 1, j);
				int smvc = MVString.dcount(vm, MVConstants.SVM);
				dataMap.put(i + "*" + j, smvc != 0 ? smvc : 1); //$NON-NLS-1$
			}
		}
		load();
	}
	
	private void load() {
		amcList.clear();
		for(int i = 0; i < mvDynamicArrayDescriptor.getAttributeCount(); i++) {
			int amc = mvDynamicArrayDescriptor.getAttribute(i).getAttributeNumber();
			amcList.add(String.valueOf(amc));
		}
		for(int i = 0; i < mvDynamicArrayDescriptor.getMultiValueCount(); i++) {
			MVMultiValues multiValue = mvDynamicArrayDescriptor.getMultiValue(i);
			setMultiValues(multiValue, amcList);
		}
		// vmc and smvc are the value/subvalue position being laid out, and row is the index the
		// next kept row is written to.
		int amc = 0;
		int vmc = 1;
		int smvc = 1;
		int totalRows = 0;
		int row = 0;
		boolean isDone = false;
		while(!isDone) {
			boolean isInvalidRowAllowed = true;
			for(int i = 0; i < amcList.size(); i++) {
				String key = amcList.get(i);
				amc = Integer.valueOf(key);
				// An attribute absent from the data gets an empty cell.
				if(dataMap.get(key) == null) {
					setCell(row, i, amc, -1, -1, MVConstants.SB);
					continue;
				} else if (vmc > dataMap.get(key)) {
					setCell(row, i, amc, -1, -1, MVConstants.SB);
					continue;
				}
				Integer smvcs;
				smvcs = dataMap.get(amc + "*" + vmc); //$NON-NLS-1$
				// A real subvalue exists here, so this pass yields a row worth keeping.
				if(smvcs != null && smvc <= smvcs) {
					String cellData = MVString.extract(data, amc, vmc, smvc);
					setCell(row, i, amc, vmc, smvc, cellData);
					isInvalidRowAllowed = false;
					continue;
				}
				// The value exists, but smvc is past its subvalue count.
				setCell(row, i, amc, vmc, -1, MVConstants.SB);
			}
			
			// A pass with no data means subvalues at vmc are exhausted. It moves to the next value
			// (smvc resets to 0, then becomes 1 below) and stops once no attribute has vmc values.
			// The empty row is not kept, and the next pass overwrites that index. Example: one
			// attribute with two values of one subvalue each gives passes (1,1) kept, (1,2) empty,
			// (2,1) kept, (2,2) empty, then done with rowCount 3.
			if(isInvalidRowAllowed) {
				vmc++;
				smvc = 0;
				isDone = true;
				for(int i = 0; i < amcList.size(); i++) {
					if(dataMap.get(amcList.get(i)) != null) {
						if(vmc <= dataMap.get(amcList.get(i))) {
							isDone = false;
							break;
						} 
					}
				}
			} else {
				row++;
			}
			smvc++;
		}
		// This count includes the final all-empty pass at index row, so empty data still yields
		// one row. setCell grows the array when a row index passes its end.
		rowCount = row + 1;
	}

	/**
	 * Rebuilds data from the grid, starting from an empty string. Only row 0 supplies plain
	 * attributes; later rows skip those columns.
	 */
	public String save() {
		MVDynArray mvDynArray = new MVDynArray();
		Map<String, Integer> vmcData = new HashMap<String, Integer>();
		data = ""; //$NON-NLS-1$
		int cell = 0;
		for(int r = 0; r < rowCount; r++) {
			cell = 0;
			if(r == 0) {
				for(int i = 0; i < mvDynamicArrayDescriptor.getAttributeCount(); i++) {
					int amc = mvDynamicArrayDescriptor.getAttribute(i).getAttributeNumber();
					// The helper is reloaded before each edit so it works on the latest text.
					mvDynArray.setArray(data);
					String result = rows[0].getData(cell);
					// Empty cells are skipped, leaving that attribute unset.
					if(result != MVConstants.SB) {
						data = mvDynArray.replace(amc, result);
					}
					cell++;
				}
			} else {
				cell = mvDynamicArrayDescriptor.getAttributeCount();
			}

			MVMultiValues multiValue;
			MVSubValues subValue;
			Integer vmc = 1;

			for(int i = 0; i < mvDynamicArrayDescriptor.getMultiValueCount(); i++) {
				multiValue = mvDynamicArrayDescriptor.getMultiValue(i);
				boolean isNewMultiValue = true;
				for(int j = 0; j < multiValue.getValueCount(); j++) {
					int value_amc = multiValue.getValue(j).getAttributeNumber();
					String result = rows[r].getData(cell);
					if(result != MVConstants.SB) {
						Integer vm = vmcData.get(multiValue.getName());
						// A group's counter grows once per row in which it has any value. A group
						// with data in rows 0 and 2 therefore lands at value positions 1 and 2.
						if(isNewMultiValue) {
							if(vm == null)
								vm = 0;
							vm++;
							vmcData.put(multiValue.getName(), vm);
							isNewMultiValue = false;
						}
						mvDynArray.setArray(data);
						data = mvDynArray.insert(value_amc, vm, result);
					}
					cell++;
				}
				for(int j = 0; j < multiValue.getMultiSubValueCount(); j++) {
					subValue = multiValue.getMultiSubValue(j);
					vmc = vmcData.get(multiValue.getName());
					// Subvalues use the group's latest value position, or 1 if no value has been
					// written for it yet.
					if(vmc == null) {
						vmc = 1;
					}
					for(int k = 0; k < subValue.getSubValueCount(); k++) {
						String result = rows[r].getData(cell);
						if(result != MVConstants.SB) {
							int smvc_amc = subValue.getSubValue(k).getAttributeNumber();
							mvDynArray.setArray(data);
							data = mvDynArray.insert(smvc_amc, vmc, -1, result);
						}
						cell++;
					}
				}
			}
		}
		return data;
	}
	
	/**
	 * Appends value columns before subvalue columns; save relies on this order.
	 */
	private void setMultiValues(MVMultiValues multiValue, List<String> list) {
		for(int i = 0; i < multiValue.getValueCount(); i++) {
			int amc = multiValue.getValue(i).getAttributeNumber();
			list.add(String.valueOf(amc));
		}
		for(int i = 0; i < multiValue.getMultiSubValueCount(); i++) {
			MVSubValues subValues = multiValue.getMultiSubValue(i);
			setSubValues(subValues, list);
		}
	}

	private void setSubValues(MVSubValues subValues, List<String> list) {
		for(int i = 0; i < subValues.getSubValueCount(); i++) {
			int amc = subValues.getSubValue(i).getAttributeNumber();
			list.add(String.valueOf(amc));
		}
	}
	
	private void setCell(int row, int column, int amc, int vmc, int smvc, String data) {
		if(row >= rows.length) {
			// Grows to at least row + 1, doubling when that is larger, and creates each row
			// lazily.
			rows = Arrays.copyOf(rows, Math.max(row + 1, rows.length * 2));
		}
		if(rows[row] == null) {
			rows[row] = new DynamicArrayRow(row);
		}
		rows[row].setCell(column, amc, vmc, smvc, data);
	}
	
	public DynamicArrayRow[] getRows() {
		return rows;
	}
	
	public int getRowCount() {
		return rowCount;
	}
	
	public boolean isEmpty(int row, int column) {
		if(exists(row, column)) {
			return false;
		}
		return true;
	}
	
	/**
	 * True only when the row exists and the cell is present and not the empty marker.
	 */
	public boolean exists(int row, int column) {
		if(row < rows.length) {
			if(rows[row] != null) {
				if(!rows[row].isEmpty(column)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public void refresh() {
		init();
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
