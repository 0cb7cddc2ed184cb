// Stand-in for outside code (the platform's XML parser), written from its callers in 001_elnovio.
package gw.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses XML with the JDK's parser into a tree of XMLNodes. Each element becomes an instance of
 * the listed class whose default QName is the element's name, any other element a plain XMLNode.
 */
public class XMLParser {
  public static XMLNode parseFile(File file, List<Class<? extends XMLNode>> nodeClasses) {
    try {
      InputStream in = new FileInputStream(file);
      try {
        return parseInputStream(in, file.getPath(), nodeClasses);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new RuntimeException("Could not read " + file, e);
    }
  }

  public static XMLNode parseInputStream(InputStream in, String sourceName, List<Class<? extends XMLNode>> nodeClasses) {
    Element root;
    try {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in, sourceName).getDocumentElement();
    } catch (Exception e) {
      throw new RuntimeException("Could not parse " + sourceName + ": " + e.getMessage(), e);
    }
    Map<QName, Class<? extends XMLNode>> classesByName = new HashMap<QName, Class<? extends XMLNode>>();
    for (Class<? extends XMLNode> nodeClass : nodeClasses) {
      classesByName.put(newNode(nodeClass).getDefaultQName(), nodeClass);
    }
    return toNode(root, classesByName);
  }

  private static XMLNode toNode(Element element, Map<QName, Class<? extends XMLNode>> classesByName) {
    QName qname = new QName(element.getTagName());
    Class<? extends XMLNode> nodeClass = classesByName.get(qname);
    XMLNode node = nodeClass != null ? newNode(nodeClass) : new XMLNode();
    node.setQName(qname);
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      node.setAttributeValue(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
    }
    StringBuilder text = new StringBuilder();
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child instanceof Element) {
        node.addChild(toNode((Element) child, classesByName));
      } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
        text.append(child.getNodeValue());
      }
    }
    node.setText(text.toString());
    return node;
  }

  private static XMLNode newNode(Class<? extends XMLNode> nodeClass) {
    try {
      return nodeClass.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      throw new RuntimeException("Cannot create " + nodeClass.getName(), e);
    }
  }
}
