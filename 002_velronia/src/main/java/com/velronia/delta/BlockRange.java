/*
 * Holds a block index and an offset in package-private fields, with no accessors.
 */
package com.velronia.delta;

public class BlockRange
{
   int blockIndex;
   long offset;
}
