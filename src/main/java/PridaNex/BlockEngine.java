package PridaNex;

/** Base type of the block cipher engines (the primitive that turns one block with a key). */
public abstract class BlockEngine {
}
