package PridaNex;

/** The address of a node in a memory block. */
class MemoryPointer {
  final MemoryBlock memory;
  final int address;

  MemoryPointer(MemoryBlock memory, int address) {
    this.memory = memory;
    this.address = address;
  }

  static LinkedNode toNode(MemoryPointer pointer) {
    return new LinkedNode(pointer.memory, pointer.address);
  }
}
