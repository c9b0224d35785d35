/*
 * Pretty-prints an XML string by running it through one shared SAX parser whose XMLHandler
 * rebuilds the text with indentation. format reinitialises the handler before each parse and
 * returns either the handler's output or an error string, without throwing for parse or I/O
 * failures. main reads a fixed file and prints its formatted form.
 */
package com.soltanor.mv.tool.utilities;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLFormatter {

	
	private static final SAXParserFactory m_factory = SAXParserFactory.newInstance();
	private static final XMLHandler m_handler = new XMLHandler();
	private static SAXParser m_parser = null;
	
	static {		
		try {
			// do not resolve external entities in the formatted data
			m_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			m_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// If the parser cannot be built it stays null, and format then returns an error text
			// followed by the unformatted input.
			m_parser =  m_factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			m_parser =  null;
		} catch (SAXException e) {
			m_parser =  null;
		}
	}
	
	public static String format(String xml, boolean headerInfo){
		
		String errMsg = "";
		String ret = null;		

		try {
			if( null != m_parser ) {
				// A true headerInfo leaves out the XML declaration; init must follow this call
				// because it reads the flag and clears output left from the previous call.
				m_handler.setOmitXMLDeclaration(headerInfo);
				m_handler.init();			
				m_parser.parse(new InputSource(new StringReader(xml)), m_handler);				
				ret = m_handler.getResult();
			}
			else {
				errMsg = new StringBuilder("ERROR: xml parser not initialized; Unable to format the data\n\n ").append(xml).toString();
				ret =  errMsg;
			}
		} catch (SAXException e) {
			e.printStackTrace();
			errMsg = new StringBuilder("Error: ").append(e.getMessage()).toString();
			ret = errMsg;
		} catch (IOException e) {
			e.printStackTrace();
			errMsg = new StringBuilder("Error: ").append(e.getMessage()).toString();
			ret = errMsg;
		}
		
		return ret;
	}
	
    public static void main( String[] argvs ){
        
        String srcFile = "";
        char[] buf = new char[1024];        
        int len = 0;
        String xml = "";
        StringBuilder b = new StringBuilder();
        FileReader fr = null;
        
        try {
        	
        	// If this file is missing or unreadable, xml stays empty and format reports the
        	// resulting parse failure as text.
        	srcFile = "c://temp/test.xml";
			   fr = new FileReader(srcFile);
			   
			   // read returns -1 at end of input, ending the loop; each chunk appends only the len
			   // characters actually read.
			   while(( len = fr.read(buf, 0, 1024)) > 0){
				   b.append(buf, 0, len);
			   }
			   
			   xml = b.toString();
			   
			   
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        
        String newXml = XMLFormatter.format(xml, false);
       System.out.println(newXml);
        
    }
}
