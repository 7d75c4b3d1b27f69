/*
 * An entry that holds a timestamp, an index and a byte payload, ordered by timestamp.
 */
package com.alvobex;

import android.annotation.SuppressLint;

import java.util.LinkedList;

@SuppressLint("UseValueOf") 
class FrameEntry implements Comparable
{
  public long timestamp = 0L;
  public int index = 0;
  public byte[] data;
  LinkedList<CounterHolder> children;
  
  @SuppressLint("UseValueOf") 
  public int compareTo(Object other) 
  {
	  FrameEntry compareMessage = (FrameEntry)other;
	  // Both timestamps are cast to int first, so only their low 32 bits are compared.
	  int ret = new Integer((int) this.timestamp).compareTo(new Integer((int) compareMessage.timestamp));
	  // Ties return 1, never 0, so sorted sets keep entries that share a timestamp.
	  return ret == 0 ? 1: ret;
  }
  
  FrameEntry(FlashData flashData)
  {
  }
  
}
