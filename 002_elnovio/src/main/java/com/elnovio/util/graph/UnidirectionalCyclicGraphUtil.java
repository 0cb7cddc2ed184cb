/*
 * Extracts node values in the collection's iteration order; buildModuleList relies on this to keep
 * its ordering.
 */
package com.elnovio.util.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UnidirectionalCyclicGraphUtil
{
  public static<T> List<T> getNodeValues( Collection<UnidirectionalCyclicGraph.Node<T>> nodes )
  {
    List<T> list = new ArrayList<T>();
    for( UnidirectionalCyclicGraph.Node<T> node: nodes )
    {
      list.add( node.getValue() );
    }
    return list;
  }
}
