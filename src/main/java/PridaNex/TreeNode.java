package PridaNex;

/** A node of a message schema tree that a SegmentTree can be rooted at; no member of it is called. */
interface TreeNode {
}
