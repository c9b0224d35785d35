/*
 * Supplies drag data for navigator selections, turning a selected file or dynamic array into an
 * array of FieldDescriptor objects carried by ModelObjectTransfer. dragStart decides from the
 * first selected element whether a drag may begin. setDragData then builds the field list,
 * querying the server through TLUtil for a file and walking the attribute, multi-value and
 * sub-value groups of a dynamic array's descriptor. getMVDataType trims a prefix from descriptor
 * types before they are stored.
 */
package com.soltanor.mv.tool.view;

import com.drabenix.server.dataobjects.mv.MVAttribute;
import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;
import com.drabenix.server.dataobjects.mv.MVMultiValues;
import com.drabenix.server.dataobjects.mv.MVSubValue;
import com.drabenix.server.dataobjects.mv.MVSubValues;
import com.drabenix.server.dataobjects.mv.MVValue;
import com.soltanor.mv.tool.dataobjects.Account;
import com.soltanor.mv.tool.dataobjects.DynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.FieldDescriptor;
import com.soltanor.mv.tool.dataobjects.FileDescriptor;
import com.soltanor.mv.tool.dataobjects.IModelObject;
import com.soltanor.mv.tool.dataobjects.MVADIDefinition;
import com.soltanor.mv.tool.dataobjects.SubroutineDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.bramemex.mvapi.exceptions.MVException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.navigator.CommonDragAdapterAssistant;

public class ServerDragAdapter 
	extends CommonDragAdapterAssistant 
{

	@Override
	public Transfer[] getSupportedTransferTypes() 
	{
		// setDragData fills event.data only when the event's data type is one that
		// ModelObjectTransfer supports.
		return new Transfer[] { ModelObjectTransfer.getInstance() };
	}
	
	@Override
	public boolean setDragData(DragSourceEvent event,
			IStructuredSelection selection) 
	{
		// Only the first selected element is turned into drag data.
		IModelObject selectedObject = (IModelObject) selection.getFirstElement();
		
		if (selectedObject instanceof FileDescriptor
				&& ModelObjectTransfer.getInstance().isSupportedType(event.dataType)) {
			FileDescriptor fileDescriptor = (FileDescriptor)selectedObject;
			Account account = fileDescriptor.getParent().getAccount();
			List<FieldDescriptor> fields = new ArrayList<FieldDescriptor>();
			
			// Starts empty; a failed listMVADI call returns false so no drag data is
			// reported.
			List<MVADIDefinition> results = new ArrayList<MVADIDefinition>();
			
			try {
				// The stored server password is decrypted before the listing call. Each returned
				// definition supplies a name, an attribute number and a data type.
				results = TLUtil.getInstance().listMVADI(account.getServer(), account.getAccountName(), TLUtil.decrypt(account.getServer().getPassword()), fileDescriptor.getName());
			}
			catch (MVException ex) {
				ex.printStackTrace();
				return false;
			}
			
			for (MVADIDefinition result : results){
				
				//Do not map attribute 0 (description)
				if (result.getAttribute() > 0 && result.getAttribute() < 9998) {
					FieldDescriptor field = new FieldDescriptor();
					
					field.setName(result.getName());
					field.setAttributeNumber(result.getAttribute());
					field.setType(FieldDescriptor.TYPES[0]);//field
					
					field.setDataType(result.getDataType());
					
					field.setAssociation("");
					field.setSubAssociation("");
					fields.add(field);
				}
			}
			
			// The array may be empty, yet returning true still reports that data was supplied.
			event.data = fields.toArray(new FieldDescriptor[fields.size()]);
			return true;
		}
		else if (selectedObject instanceof DynamicArrayDescriptor
				&& ModelObjectTransfer.getInstance().isSupportedType(event.dataType)) {
			List<FieldDescriptor> fields = new ArrayList<FieldDescriptor>();
			DynamicArrayDescriptor dad = (DynamicArrayDescriptor)selectedObject;
			
			MVDynamicArrayDescriptor descriptor = dad.getDynamicArrayDescriptor();

			// Plain attributes become TYPES[0] fields with no association.
			for (int index = 0; index < descriptor.getAttributeCount(); index++) {
				FieldDescriptor field = new FieldDescriptor();
				MVAttribute attribute = descriptor.getAttribute(index);
				field.setName(attribute.getName());
				field.setAttributeNumber(attribute.getAttributeNumber());
				field.setType(FieldDescriptor.TYPES[0]);
				field.setDataType(getMVDataType(attribute.getType()));
				field.setAssociation("");
				field.setSubAssociation("");
				fields.add(field);
			}
			
			// Each multi-value group adds its values as TYPES[1] fields tagged with the group
			// name, then its sub-value groups as TYPES[2] fields tagged with both names. For
			// example, group ADDR holding value CITY and sub-value group LINES holding LINE yields
			// CITY (ADDR) and LINE (ADDR, LINES).
			for (int index = 0; index < descriptor.getMultiValueCount(); index++) {
				MVMultiValues multiValue = descriptor.getMultiValue(index);
				String mvName = multiValue.getName();
				
				for (int index2 = 0; index2 < multiValue.getValueCount(); index2++) {
					MVValue value = multiValue.getValue(index2);
					FieldDescriptor field = new FieldDescriptor();
					field.setName(value.getName());
					field.setAttributeNumber(value.getAttributeNumber());
					field.setType(FieldDescriptor.TYPES[1]);
					field.setDataType(getMVDataType(value.getType()));
					field.setAssociation(mvName);
					field.setSubAssociation("");
					fields.add(field);
				}
				
				for (int index3 = 0; index3 < multiValue.getMultiSubValueCount(); index3++) {
					MVSubValues subValues = multiValue.getMultiSubValue(index3);
					String svName = subValues.getName();
					
					for (int index4 = 0; index4 < subValues.getSubValueCount(); index4++) {
						MVSubValue subValue = subValues.getSubValue(index4);
						FieldDescriptor field = new FieldDescriptor();
						field.setName(subValue.getName());
						field.setAttributeNumber(subValue.getAttributeNumber());
						field.setType(FieldDescriptor.TYPES[2]);
						field.setDataType(getMVDataType(subValue.getType()));
						field.setAssociation(mvName);
						field.setSubAssociation(svName);
						fields.add(field);
					}
				}
			}
			
			event.data = fields.toArray(new FieldDescriptor[fields.size()]);
			return true;
		}
		else if (selectedObject instanceof WebServiceDescriptor && ModelObjectTransfer.getInstance().isSupportedType(event.dataType)) {
			event.data = selectedObject;
		}
		else if (selectedObject instanceof WebServiceOperationDescriptor && ModelObjectTransfer.getInstance().isSupportedType(event.dataType)) {
			event.data = selectedObject;
		}
		
		return false;
	}

	/**
	 * Allows a drag only when the first selected element is one of these six types. Any other
	 * element, or an empty selection whose first element is null, sets doit to false.
	 */
	public void dragStart(DragSourceEvent anEvent, IStructuredSelection aSelection) 
	{
		Object element = aSelection.getFirstElement();

		if (element instanceof FileDescriptor
				|| element instanceof SubroutineDescriptor
				|| element instanceof DynamicArrayDescriptor
				|| element instanceof WebServiceDescriptor
				|| element instanceof WebServiceOperationDescriptor
				|| element instanceof MVDynamicArrayDescriptor) {
			anEvent.doit = true;
		}
		else {
			anEvent.doit = false;
		}
	}
	
	/**
	 * Returns the type unchanged unless it starts with the editor's xs message text, in which case
	 * that prefix is cut off.
	 */
	private String getMVDataType(String type)
	{
		String result = type;
		int xsLength = com.soltanor.mv.tool.editor.Messages.DynamicArrayEditorPart_xs.length();
		
		if (result.startsWith(com.soltanor.mv.tool.editor.Messages.DynamicArrayEditorPart_xs)) {
			result = result.substring(xsLength);
		}
		
		return result;
	}
}
