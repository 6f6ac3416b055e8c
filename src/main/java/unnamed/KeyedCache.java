/*
 * Generic interface for storing, reading and removing values of type T under keys of type K.
 */
package unnamed;

public interface KeyedCache<K, T> {
  T get(K key);
  void put(K key, T object);
  void insert(K key, T object);
  void clear();
  void evictAll();
  T take(K key);
  void remove(K key);
  void trimToSize(int maxSize);
}
