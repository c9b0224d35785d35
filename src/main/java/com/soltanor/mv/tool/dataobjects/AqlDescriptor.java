package com.soltanor.mv.tool.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The AQL query of an operation: the file, its output columns, the selection criteria (joined by
 * their logical operators) and the sort criteria, in order. Stored inside the operation through
 * AqlDescriptorDescriptor; the selections and sorts keep their own descriptors.
 */
public class AqlDescriptor implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _fileName;

	private List<OutputDescriptor> _outputList = new ArrayList<OutputDescriptor>();

	private List<SelectionDescriptor> _selectionList = new ArrayList<SelectionDescriptor>();

	private List<SortDescriptor> _sortList = new ArrayList<SortDescriptor>();

	public AqlDescriptor()
	{
		super();
	}

	/**
	 * Deep copy (outputs, selections and sorts included).
	 */
	public Object clone()
	{
		return NodeClassDescriptor.copy(this);
	}

	public String getFileName()
	{
		return _fileName;
	}

	public void setFileName(String fileName)
	{
		_fileName = fileName;
	}

	public void addOutput(OutputDescriptor output)
	{
		_outputList.add(output);
	}

	public void clearOutput()
	{
		_outputList.clear();
	}

	public OutputDescriptor getOutput(int index) throws IndexOutOfBoundsException
	{
		return _outputList.get(index);
	}

	/**
	 * Returns a new array; the descriptors in it are shared.
	 */
	public OutputDescriptor[] getOutput()
	{
		return _outputList.toArray(new OutputDescriptor[_outputList.size()]);
	}

	public int getOutputCount()
	{
		return _outputList.size();
	}

	public void addSelection(SelectionDescriptor selection)
	{
		_selectionList.add(selection);
	}

	public void clearSelection()
	{
		_selectionList.clear();
	}

	public SelectionDescriptor getSelection(int index) throws IndexOutOfBoundsException
	{
		return _selectionList.get(index);
	}

	public SelectionDescriptor[] getSelection()
	{
		return _selectionList.toArray(new SelectionDescriptor[_selectionList.size()]);
	}

	public int getSelectionCount()
	{
		return _selectionList.size();
	}

	public void addSort(SortDescriptor sort)
	{
		_sortList.add(sort);
	}

	public void clearSort()
	{
		_sortList.clear();
	}

	public SortDescriptor getSort(int index) throws IndexOutOfBoundsException
	{
		return _sortList.get(index);
	}

	public SortDescriptor[] getSort()
	{
		return _sortList.toArray(new SortDescriptor[_sortList.size()]);
	}

	public int getSortCount()
	{
		return _sortList.size();
	}
}
