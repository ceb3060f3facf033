package com.fr.cache;

/**
 * Which element a full memory cache drops first: least recently used, least frequently used, or
 * first in.
 */
public enum MemoryStoreEvictionPolicy {
    LRU, LFU, FIFO
}
