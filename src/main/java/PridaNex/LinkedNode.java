package PridaNex;

/** A list node in a memory block that also keeps an index, in the slot at offset 8. */
class LinkedNode extends MemoryNode {
  LinkedNode(MemoryBlock memory, int address) {
    super(memory, address);
  }

  void setIndex(int index) {
    memory.writeLong(8 + address, index);
  }
}
