package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MemoryNodeTest {
  @Test
  void keepsALinkedListInAMemoryBlock() {
    MemoryBlock block = new MemoryBlock(64);
    MemoryNode head = new MemoryNode(block, 0);
    head.push(new MemoryPointer(block, 12), 7);
    head.push(new MemoryPointer(block, 24), 9);
    assertEquals(2, head.getValue());
    assertEquals(24, head.getNext().address);
    assertEquals(12, head.getNext().getNext().address);
    assertFalse(head.getNext().getNext().hasNext());
    assertEquals(0xFFFFFFFFL, head.getNext().getValue());
    assertEquals(9, block.readLong(24 + 8));
    MemoryPointer popped = head.pop();
    assertEquals(24, popped.address);
    assertEquals(1, head.getValue());
    assertEquals(12, head.getNext().address);
    head.pop();
    assertFalse(head.hasNext());
    assertEquals(0, head.getValue());
  }
}
