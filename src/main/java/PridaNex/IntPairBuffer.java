/*
 * Two public parallel int arrays, each created with 16 slots.
 */
package PridaNex;

class IntPairBuffer
{
  public int[] values = new int[16];
  public int[] indices = new int[16];
}
