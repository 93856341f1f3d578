package com.felipecsl.asymmetricgridview;

// Pool interface that returns new instance of objects when the pool is being fulfilled
public interface PoolObjectFactory<T> {
  /**
   * Each call should hand back a fresh instance for the pool.
   */
  T createObject();
}
