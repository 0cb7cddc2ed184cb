// Stand-in for outside code (the platform's cache), written from its callers in 001_elnovio.
package gw.api.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds at most maxSize entries, dropping the least recently used one past that.
 */
public class LRUCache<K, V> {
  private final Map<K, V> _map;

  public LRUCache(final int maxSize) {
    _map = new LinkedHashMap<K, V>(16, 0.75f, true) {
      protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
      }
    };
  }

  public synchronized V get(K key) {
    return _map.get(key);
  }

  public synchronized void put(K key, V value) {
    _map.put(key, value);
  }
}
