/*
 * Walks a DOM document parsed from a string as a DataReader. current is the element being read,
 * nextNode is the cursor over its children, and stack holds the parents entered so far. enterChild
 * moves the cursor to current's next element child, pushes current and descends. exitChild pops
 * back and leaves the cursor on the child just left, so the next enterChild reaches that child's
 * next sibling. Names passed to enterChild and exitChild are ignored, and reads of a missing
 * attribute return -1, -1L, false or "" instead of failing.
 */
package com.evtelin.serial;

import com.evtelin.tools.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlReader extends DataReader
{
    /**
     * Null when the string failed to parse.
     */
    private Document document;
    /**
     * Null before the first enterChild and after entering past the last element child.
     */
    private Node current;
    /**
     * Last child visited under current; null means the next scan starts from current's first
     * child.
     */
    private Node nextNode;
    /**
     * Parents of current, innermost on top; the first enterChild pushes null.
     */
    private Stack stack;

    public XmlReader(String xmlString)
    {
        document = null;
        current = null;
        nextNode = null;
        stack = new Stack();

        document = parseDocument(xmlString);
    }


    public boolean hasAttribute(String name)
    {
        boolean hasAttr;

        // Before the first enterChild, or after running out of children, there is no element to
        // ask.
        if(current == null)
            return false;

        if(current.hasAttributes())
        {
            NamedNodeMap nnm = current.getAttributes();
            Node attr = nnm.getNamedItem(name);
            hasAttr = (attr != null);
        }
        else
        {
            hasAttr = false;
        }

        return hasAttr;
    }


    public boolean isChildNamed(String name)
    {
        // Scans a copy of the cursor, so checking does not move enterChild's position.
        Node peekNode = nextNode;

        if(current != null)
        {
            do
            {
                if(peekNode == null)
                    peekNode = current.getFirstChild();
                else
                    peekNode = peekNode.getNextSibling();

                if(peekNode == null)
                    break;
            }
            while(peekNode.getNodeType() != Node.ELEMENT_NODE);
        }
        else
        {
            // At the top the candidate is the document's first node, the same node enterChild
            // would enter.
            peekNode = document.getFirstChild();
        }


        return ((peekNode != null) && name.equals(peekNode.getNodeName()));
    }


    public String getCurrentName()
    {
        // Requires current to be non-null, that is, a successful enterChild beforehand.
        return current.getNodeName();
    }


    public void enterChild(String name)
    {
        if(current != null)
        {
            // Skips text, comment and other non-element nodes, and stops with null when no element
            // child remains.
            do
            {
                if(nextNode == null)
                    nextNode = current.getFirstChild();
                else
                    nextNode = nextNode.getNextSibling();

                if(nextNode == null)
                    break;
            }
            while(nextNode.getNodeType() != Node.ELEMENT_NODE);
        }
        else
        {
            // set first call to 'current'
            nextNode = document.getFirstChild();
        }

        // The previous current is pushed even when it is null, so exitChild can restore it.
        stack.push(current);

        current = nextNode;
        nextNode = null;
    }

    public void exitChild(String name)
    {
        // Leaving the cursor on the exited child lets the parent's next enterChild continue with
        // its sibling.
        nextNode = current;
        current = (Node)stack.pop();
    }


    private String getAttributeValue(String attributeName)
    {
        if(!hasAttribute(attributeName))
            return "";

        if(!current.hasAttributes())
            return "";

        return current.getAttributes().getNamedItem(attributeName).getNodeValue();
    }


    public int readInt(String name)
    {
        // A missing attribute gives -1; text that is present but not numeric throws
        // NumberFormatException.
        if(!hasAttribute(name))
            return -1;

        return Integer.parseInt(getAttributeValue(name));
    }


    public long readLong(String name)
    {
        if(!hasAttribute(name))
            return -1L;

        return Long.parseLong(getAttributeValue(name));
    }


    public boolean readBoolean(String name)
    {
        if(!hasAttribute(name))
            return false;

        // Boolean.valueOf yields true only for "true" in any letter case; any other text gives
        // false.
        return Boolean.valueOf(getAttributeValue(name));
    }

    public String readString(String name)
    {
        if(!hasAttribute(name))
            return "";

        return getAttributeValue(name);
    }


    /**
     * Joins only direct text and CDATA children, so <a>x<b>y</b>z</a> gives "xz".
     */
    public static String getTextContent(Node n)
    {
        String s = "";

        NodeList nl = n.getChildNodes();

        if(nl != null)
        {
            int len = nl.getLength();

            for(int i = 0; i < len; i++)
            {
                Node child = nl.item(i);
                if (child.getNodeType() == Node.TEXT_NODE)
                    s += child.getNodeValue();
                else if(child.getNodeType() == Node.CDATA_SECTION_NODE)
                    s += child.getNodeValue();
            }

            return s;
        }
        else
        {
            return null;
        }
    }

    public static Node getChildNode(Node parent, String name)
    {
        NodeList nl = parent.getChildNodes();

        for(int n = 0; n < nl.getLength(); n++)
        {
            // Returns the first child of any node type whose name matches ignoring case, so "ZONE"
            // finds a "zone" element.
            if(nl.item(n).getNodeName().compareToIgnoreCase(name) == 0)
                return nl.item(n);
        }

        return null;
    }


    /**
     * Synchronized across all callers; on a configuration, parse or read failure it prints the
     * trace and returns null.
     */
    public static synchronized Document parseDocument(String xmlString)
    {
       Document xmlDoc = null;

       try
       {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            builderFactory.setValidating(false);

            // do not resolve external entities or external DTDs
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            DocumentBuilder builder = builderFactory.newDocumentBuilder();

            //Prepares the data in the XML String to parse
            StringReader readMe = new StringReader(xmlString);
            InputSource source = new InputSource(readMe);

            // parse document
            xmlDoc = builder.parse(source);
        }
        catch(ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        catch(SAXException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        return xmlDoc;
    }

    /**
     * Each line is followed by a line feed. Returns null on a read or encoding error.
     */
    public static String readAll(InputStream is)
    {
        String str = "";
        try
        {
        	// Decodes the stream as UTF-8 whatever encoding the document declares.
        	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        	StringWriter writer = new StringWriter();

        	String line = null;
	        // readLine strips "\n", "\r\n" or "\r", so afterwards every line ends in a single
	        // "\n", the last one included.
	        while ((line = reader.readLine()) != null)
	        {
	            writer.write(line + "\n");
	        }

	        reader.close();	str = writer.toString();
	    }
        catch(UnsupportedEncodingException e) {Log.error(e); return null;}
        catch(IOException e)				  {Log.error(e); return null;}

		return str;
    }

}
