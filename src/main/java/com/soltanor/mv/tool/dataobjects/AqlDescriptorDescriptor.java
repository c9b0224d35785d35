package com.soltanor.mv.tool.dataobjects;

/**
 * Castor finds this class by the data class name plus Descriptor. Maps AqlDescriptor to an
 * aql-descriptor element: the file name, then the repeated output, selection and sort elements
 * (the counts are not written).
 */
public class AqlDescriptorDescriptor extends NodeClassDescriptor
{
	public AqlDescriptorDescriptor()
	{
		super(AqlDescriptor.class, "aql-descriptor");
		addElement("FileName", "file-name", String.class, false);
		addElement("Output", "output", OutputDescriptor.class, true);
		// Selections and sorts are written in the namespace of their own descriptors, so they must
		// be read in it too.
		addElement("Selection", "selection", SelectionDescriptor.class, true).setNameSpaceURI("http://www.bramemex.com/namespaces/ws");
		addElement("Sort", "sort", SortDescriptor.class, true).setNameSpaceURI("http://www.bramemex.com/namespaces/ws");
	}
}
