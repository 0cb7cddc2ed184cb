package com.elnovio.util.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Nodes registered by name, each linking to other nodes by name. Links are looked up when a path
 * is built, so they may name nodes registered later; resolveLinks checks them all at once.
 */
public class UnidirectionalCyclicGraph<T>
{
  public static class Node<T>
  {
    Node( String name, T value )
    {
      _name = name;
      _value = value;
    }

    public T getValue()
    {
      return _value;
    }

    public void addLink( String name )
    {
      _linkNames.add( name );
    }

    @Override
    public String toString()
    {
      return _name;
    }

    private final String       _name;
    private final T            _value;
    private final List<String> _linkNames = new ArrayList<String>();
  }

  public interface NodeLinkPredicate<T>
  {
    boolean acceptLink( Node<T> node, Node<T> linkNode );
  }

  /**
   * Registering a name again replaces the earlier node.
   */
  public Node<T> registerNode( String name, T value )
  {
    Node<T> node = new Node<T>( name, value );
    _nodesByName.put( name, node );
    return node;
  }

  /**
   * Returns null for an unknown name.
   */
  public T get( String name )
  {
    Node<T> node = _nodesByName.get( name );
    return node == null ? null : node.getValue();
  }

  /**
   * Throws if any link names a node that was never registered.
   */
  public void resolveLinks()
  {
    for( Node<T> node: _nodesByName.values() )
    {
      for( String linkName: node._linkNames )
      {
        getLinkNode( node, linkName );
      }
    }
  }

  public List<Node<T>> buildGraphPath( String name )
  {
    return buildGraphPath( name, null );
  }

  /**
   * The named node and every node reachable from it through links the predicate accepts (all
   * links for a null predicate), each once. Each node comes after the nodes it links to, unless a
   * cycle leads back to a node still being walked.
   */
  public List<Node<T>> buildGraphPath( String name, NodeLinkPredicate<T> predicate )
  {
    Node<T> node = _nodesByName.get( name );
    if( node == null )
    {
      throw new IllegalArgumentException( "No node named " + name );
    }
    List<Node<T>> path = new ArrayList<Node<T>>();
    addToPath( node, predicate, new HashSet<Node<T>>(), path );
    return path;
  }

  private void addToPath( Node<T> node, NodeLinkPredicate<T> predicate, Set<Node<T>> visited, List<Node<T>> path )
  {
    if( visited.add( node ) )
    {
      for( String linkName: node._linkNames )
      {
        Node<T> linkNode = getLinkNode( node, linkName );
        if( predicate == null || predicate.acceptLink( node, linkNode ) )
        {
          addToPath( linkNode, predicate, visited, path );
        }
      }
      path.add( node );
    }
  }

  private Node<T> getLinkNode( Node<T> node, String linkName )
  {
    Node<T> linkNode = _nodesByName.get( linkName );
    if( linkNode == null )
    {
      throw new IllegalStateException( "Node " + node + " links to unknown node " + linkName );
    }
    return linkNode;
  }

  private final Map<String, Node<T>> _nodesByName = new HashMap<String, Node<T>>();
}
