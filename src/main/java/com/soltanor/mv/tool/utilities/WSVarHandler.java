/*
 * Downloads a WSDL document from a URL, parses it into a DOM, and records every element child of
 * each node under wsdl:types as a WSDLVar tagged with that node's targetNamespace, with nested
 * xs:element entries attached as its children. The constructor does all loading, so getVariables
 * only searches the finished list. Loading errors are printed and swallowed, leaving whatever was
 * added before the failure.
 */
package com.soltanor.mv.tool.utilities;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WSVarHandler  {
	
	private static final String TARGET_NAME_SPACE = "targetNamespace";
	private static final String NODE_NAME = "name";
	private static final String NODE_TYPE = "type";
	private static final String WSDL_DEFS = "wsdl:definitions";
	private static final String WSDL_TYPES = "wsdl:types";
	private static final String WSDL_ELEMENT = "xs:element";

	private final String m_WSDLUri;
	private final List<WSDLVar> m_variables;

	public WSVarHandler(String wsdlUri) {
		super();
		// The list must exist before loadVariables runs, since loading appends to it.
		m_variables = new ArrayList<WSDLVar>();
		m_WSDLUri = wsdlUri;
		loadVariables();
	}

	/**
	 * Returns the first variable whose namespace and name equal the QName's namespace URI and
	 * local part, or null when none match; a QName built from a local part alone has an empty
	 * namespace URI, which matches schemas loaded without a targetNamespace attribute.
	 */
	public WSDLVar getVariables(QName qname) {
		WSDLVar ret = null;

		Iterator<WSDLVar> iter = m_variables.iterator();
		final String targetNamespace = qname.getNamespaceURI();
		final String targetName = qname.getLocalPart();

		while (iter.hasNext()) {
			WSDLVar wsdlVar = iter.next();
			if (wsdlVar.getTargetNamespace().equals(targetNamespace)
					&& wsdlVar.getName().equals(targetName)) {
				ret = wsdlVar;
				break;
			}
		}

		return ret;
	}

	private void loadVariables()  {
		
		try {
		      DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
		      // do not resolve external entities from the remote document
		      fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
		      fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		      fact.setExpandEntityReferences(false);
	      	  URL wsdloc = new URL(m_WSDLUri);
		      InputStream in = wsdloc.openStream();
		      Document document;
		      try {
		    	  InputSource d = new InputSource(in);
		      
		    	  DocumentBuilder loader = fact.newDocumentBuilder();
		    	  document = loader.parse(d);
		      } finally {
		    	  // Closing in finally releases the stream even when parsing throws.
		    	  in.close();
		      }
				
		      // Without a wsdl:types child nothing is loaded and the list stays empty.
		      Node wsdlTypes = getWSDLTypes(document);
		      
		      if (wsdlTypes != null)
		      {
		    	  NodeList wsdlTypeChildren = wsdlTypes.getChildNodes();
		    	  
		    	  // Each child's targetNamespace, or an empty string when absent, is stamped on
		    	  // every variable built beneath it.
		    	  for (int i = 0; i < wsdlTypeChildren.getLength(); i++) {

					Node node = wsdlTypeChildren.item(i);
					NamedNodeMap attrs = node.getAttributes();
					// text and comment nodes carry no attributes
					if (attrs == null) {
						continue;
					}
					Node tns = attrs.getNamedItem(TARGET_NAME_SPACE);
					String targetNamespace = "";

					if (tns != null) {
						targetNamespace = tns.getNodeValue();
					}
					NodeList child = node.getChildNodes();
					for (int j = 0; j < child.getLength(); j++) {
						Node n = child.item(j);
						NamedNodeMap ats = n.getAttributes();
						if (ats == null) {
							continue;
						}
						Node na = ats.getNamedItem(NODE_NAME);
						String name = "";

						if (na != null) {
							name = na.getNodeValue();
						}
						// Top-level entries get a null type; only entries built by buildVar carry
						// a type attribute value.
						WSDLVar wsdlVar = new WSDLVar(name, targetNamespace,
								null);
						m_variables.add(wsdlVar);
						buildVar(n, wsdlVar);
					}
				}
		      }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Tag names are matched as written, prefix included, and the last wsdl:types child wins; with
	 * no wsdl:definitions element, item(0) is null and the call throws, which loadVariables
	 * catches.
	 */
	private static Node getWSDLTypes(Document document)
	{
		Node ret = null;
		NodeList list = document.getElementsByTagName(WSDL_DEFS);
		list = list.item(0).getChildNodes();
		
		for (int i = 0; i < list.getLength(); i++)
		{
			Node node = list.item(i);
			if (node.getNodeName().equals(WSDL_TYPES))
			{
				ret = node;
			}
		}
		
		return ret;
	}

	/**
	 * Walks the whole subtree depth first, adding every xs:element found at any depth directly to
	 * wsdlVar with its name and type (empty when missing), so deeper nesting is flattened into one
	 * child list.
	 */
	private static void buildVar(Node node, WSDLVar wsdlVar) {
		NodeList child = node.getChildNodes();
		for (int i = 0; i < child.getLength(); i++) {
			Node n = child.item(i);
			if (n.getNodeName().equals(WSDL_ELEMENT)) {
				String name = "";
				String type = "";
				NamedNodeMap attrs = n.getAttributes();
				Node method = attrs.getNamedItem(NODE_NAME);
				if (method != null) {
					name = method.getNodeValue();
				}
				Node typeNode = attrs.getNamedItem(NODE_TYPE);

				if (typeNode != null) {
					type = typeNode.getNodeValue();
				}

				wsdlVar.addChild(new WSDLVar(name, wsdlVar.getTargetNamespace(),
						type));
			}
			buildVar(child.item(i), wsdlVar);
		}
	}
}
