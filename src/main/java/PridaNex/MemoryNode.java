package PridaNex;

/**
 * Wraps an address in a memory block so that it behaves like a node in a
 * linked list. The value is stored at offset 0 and the address of the next
 * node at offset 4.
 */

class MemoryNode
{
	MemoryBlock memory;

	/**
	 * When memory is set, address is the node's offset in the block, and address 0 means "no
	 * node".
	 */
	int address;

	// If memory was null, then the following variables are used instead.
	// This is so that an unattached MemoryNode is able to for example set its
	// size
	private long localValue;
	private MemoryNode localNext;

	public MemoryNode()
	{
		this.memory = null;
	}

	/**
	 * Created prefilled with the following data.
	 * <p>
	 *
	 * @param memory MemoryBlock
	 * @param address int
	 */
	public MemoryNode (MemoryBlock memory, int address)
	{
		this.memory = memory;
		this.address = address;
	}

	//------------------------------------------------------

	public long getValue()
	{
		// If memory was null and it hasn't been attached to a list,
		//  the following will be used instead
		if(memory == null)
		{
			return localValue;
		}

		return memory.readLong(0 + address);
	}

	public void setValue(long value)
	{
		// If memory was null, the following will be used instead.
		if(memory == null)
		{
			localValue = value;
		}
		else
		{
			memory.writeLong(0 + address, value);
		}
	}

	/**
	 * Returns the node after this one.
	 *
	 * @return the next memory node, or null if there is none
	 */
	public MemoryNode getNext()
	{
		// If memory was null, the following will be used instead.
		if(memory == null)
		{
			return localNext;
		}

		//--- Read the address of the next node
		int nextAddress = (int) memory.readLong(4 + address);

		//--- There is no next node if the next node address is zero.
		if(nextAddress == 0)
			return null;

		return new MemoryNode(memory, nextAddress);
	}

	/**
	 * Sets the node after this one; null stores a zero address.
	 *
	 * @param node MemoryNode
	 */
	public void setNext(MemoryNode node)
	{
		if(node != null && node.address == 20952968) {
		}

		// If memory was null, the following will be used instead.
		if(memory == null)
		{
			localNext = node;
		}
		else
		{
			memory.writeLong(4 + address,
				node == null ? 0 : node.address);
		}
	}

	/**
	 * Whether there is another node after this one.
	 *
	 * @return true, if successful
	 */	
	public boolean hasNext()
	{
		return getNext() != null;
	}

	//------------------------------------------------------

	/**
	 * Inserts the given node directly after this one.
	 *
	 * @param node MemoryNode
	 */
	public void linkNext(MemoryNode node)
	{
		// Relink the nodes
		node.setNext(getNext());
		setNext(node);
	}

	/**
	 * Unlinks the node after this one.
	 */
	public void removeHead()
	{
		// Requires a following node, otherwise getNext() returns null and this throws. pop checks
		// for that first.
		this.setNext((this.getNext().getNext()));
	}

	//------------------------------------------------------
	// Removes the next node and returns a pointer to it
	public MemoryPointer pop()
	{
		MemoryNode node = getNext();
		if (node == null)
			return null;
		// Also unlink the node in this list
		removeHead();

		// The value of the node popped from serves as the list's node count.
		setValue(getValue() - 1L);
		return MemoryNode.toPointer(node);
	}

	/**
	 * Creates a pointer to the given node.
	 *
	 * @param node
	 *            MemoryNode
	 */
	public static MemoryPointer toPointer(MemoryNode node)
	{
		return new MemoryPointer(node.memory, node.address);
	}

	/**
	 * Links the node at the given pointer after this one and counts it.
	 */
	public void push(MemoryPointer pointer, int index)
	{
		LinkedNode memnode = MemoryPointer.toNode(pointer);
		// Link the new node in before setting its data
		linkNext(memnode);
 
		// The new node's value is set to 0xFFFFFFFF and it gets the given index, while this node's
		// count goes up by one.
		memnode.setValue(0xFFFFffffL);
		memnode.setIndex(index);

		setValue(getValue() + 1L);
	}
}
