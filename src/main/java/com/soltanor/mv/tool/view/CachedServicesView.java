/*
 * Shows, as a tree, the web services cached on a connected provider selected anywhere in the
 * workbench page. createPartControl builds the tree and registers the view as a post-selection
 * listener. Each selectionChanged call clears the tree, fetches the cache listing through TLUtil,
 * parses it into the shared services list through parseDocument and getWebServiceDescriptor, and
 * hands that list to the viewer. dispose removes the listener added in createPartControl.
 */
package com.soltanor.mv.tool.view;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.provider.CachedServicesContentProvider;
import com.soltanor.mv.tool.provider.CachedServicesLabelProvider;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CachedServicesView
extends ViewPart
implements ISelectionListener
{
	/**
	 * Reused across selections: cleared at the start of selectionChanged, refilled by
	 * parseDocument, then set as the viewer's input.
	 */
	private List<WebServiceDescriptor> services = new ArrayList<WebServiceDescriptor>();
	private Document document;
	private TreeViewer treeViewer;
	
	public CachedServicesView()
	{
		super();
	}

	public void createPartControl(final Composite parent)
	{
		treeViewer = new TreeViewer(parent, SWT.NONE);
		treeViewer.setContentProvider(new CachedServicesContentProvider());
		treeViewer.setLabelProvider(new CachedServicesLabelProvider());
		treeViewer.getTree().setLinesVisible(true);
		
		getSite().getPage().addPostSelectionListener(this);
	}
	
	public void setFocus() {}

	public void selectionChanged(IWorkbenchPart part, ISelection selection)
	{
		// Clearing first means every early return below leaves the view empty instead of showing
		// the previous provider's services.
		services.clear();
		treeViewer.getTree().removeAll();
		
		if (selection instanceof TextSelection) {
			return;
		}
		else if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) selection;
			
			if (sel.isEmpty()) {
				return;
			}
			
			Object obj = sel.getFirstElement();
			
			if (! (obj instanceof WebServiceProviderDescriptor)) {
				return;
			}
			
			WebServiceProviderDescriptor provider = (WebServiceProviderDescriptor) obj;
			
			if (! (provider.isConnected())) {
				return;
			}			
			
			// If the listing call fails, this empty value stays, the wrapped document is just an
			// empty services element, and the tree ends up empty.
			String cache = "";
			
			try {
				cache = TLUtil.getInstance().listWebServiceCache(provider);
			}
			catch (Exception ex) {
				LoggingUtil.logError("com.soltanor.mv.tool", "error", ex);
			}
			
			// The listing is wrapped in one root element so several service fragments parse as a
			// single well-formed document.
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><services>" + cache + "</services>";
			
			try {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
				parseDocument();
			}
			catch (Exception ex) {
				LoggingUtil.logError("com.soltanor.mv.tool", "error", ex);
			}
			
			// Runs even when parsing fails, so the viewer then shows an empty or partly filled
			// list.
			treeViewer.setInput(services);
		}
	}

	private void parseDocument()
	{
		Element root = document.getDocumentElement();
		
		NodeList list = root.getElementsByTagName("service");
		
		if (list == null || list.getLength() <= 0) {
		}
		else {
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				WebServiceDescriptor service = getWebServiceDescriptor(e);
				services.add(service);
			}
		}
	}
	
	private WebServiceDescriptor getWebServiceDescriptor(Element node)
	{
		String name = node.getAttribute("name");
		
		WebServiceDescriptor wsd = new WebServiceDescriptor();
		wsd.setName(name);
		
		// Only the first operations element is read, and its name attribute holds all operation
		// names separated by spaces; for example, name="getA getB" yields operations getA and
		// getB.
		NodeList list = node.getElementsByTagName("operations");
				
		if (list == null || list.getLength() <= 0) {
		}
		else {
			String nodeValue = getOperations((Element) list.item(0));
			
			// An absent name attribute reads as an empty string, so no operations are added.
			if (nodeValue.length() > 0) {
				String[] tokens = nodeValue.split(" ");
				
				for (String operation : tokens) {
					WebServiceOperationDescriptor wod = new WebServiceOperationDescriptor();
					wod.setName(operation);
					wsd.addWebServiceOperation(wod);
				}
			}
		}
		
		return wsd;
	}
	
	private String getOperations(Element node)
	{
		return node.getAttribute("name");
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		getSite().getPage().removePostSelectionListener(this);
	}
}
