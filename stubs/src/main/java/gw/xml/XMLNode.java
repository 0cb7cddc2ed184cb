// Stand-in for outside code (the platform's XML model), written from its callers in 001_elnovio.
package gw.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * An element: its attributes, its trimmed text and its child elements in document order.
 * Subclasses name the element they stand for through getDefaultQName.
 */
public class XMLNode {
  private QName _qname;
  private final Map<String, String> _attributes = new LinkedHashMap<String, String>();
  private final List<XMLNode> _children = new ArrayList<XMLNode>();
  private String _text = "";

  public QName getDefaultQName() {
    return _qname;
  }

  void setQName(QName qname) {
    _qname = qname;
  }

  void setText(String text) {
    _text = text.trim();
  }

  public String getAttributeValue(String name) {
    return _attributes.get(name);
  }

  public void setAttributeValue(String name, String value) {
    _attributes.put(name, value);
  }

  public String getText() {
    return _text;
  }

  public <T> List<T> getChildList(Class<T> type) {
    List<T> list = new ArrayList<T>();
    for (XMLNode child : _children) {
      if (type.isInstance(child)) {
        list.add(type.cast(child));
      }
    }
    return list;
  }

  public XMLNode getChildElement(QName qname) {
    for (XMLNode child : _children) {
      if (qname.equals(child.getDefaultQName())) {
        return child;
      }
    }
    return null;
  }

  public void addChild(XMLNode child) {
    _children.add(child);
  }

  public void removeChildElement(XMLNode child) {
    _children.remove(child);
  }
}
