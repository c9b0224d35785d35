/*
 * Lets the workbench adapt model objects to IPropertySource. Each request for that type on an
 * IModelObject gets a new ModelObjectPropertySource, and any other request gets null, which means
 * no adapter.
 */
package com.soltanor.mv.tool.adapter;

import com.soltanor.mv.tool.dataobjects.IModelObject;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.properties.IPropertySource;

public class ModelObjectAdapterFactory implements IAdapterFactory
{

	/**
	 * Default constructor
	 */
	public ModelObjectAdapterFactory()
	{
	}

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Object adaptableObject, Class adapterType)
	{
		if (adapterType == IPropertySource.class && adaptableObject instanceof IModelObject)
		{
			return new ModelObjectPropertySource((IModelObject) adaptableObject);
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	public Class[] getAdapterList()
	{
		// Advertises the single adapter type that getAdapter can return.
		return new Class[] { IPropertySource.class };
	}
}
