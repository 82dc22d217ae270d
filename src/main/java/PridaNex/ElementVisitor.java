/*
 * Visits element steps of an expression: finish records expectations and, while registering, the
 * element name, createNode reuses or builds a node for a result index, and initNode names it from
 * the expression context.
 */
package PridaNex;

/**
 * Visitor for element nodes
 */
public class ElementVisitor extends AbstractVisitor  {

	// whether new nodes are created as ExtendedNode
	private boolean extended;

	public ElementVisitor(Context ctx, ExecutionScope selections , ExpressionNode ast,
			boolean extended) {
		super(ctx, selections , ast);
		this.extended = extended;
	}

	@Override
	public void finish(String nodeName, Token predToken, Token axisToken, Token testToken, boolean multiple) throws Exception {
		if (testToken == null) {
			expectElement(nodeName);
		}

		if (multiple) {
			expectMultiple(nodeName);
		}
		
		if (getContext().isRegistering()) {
			registerElement(nodeName);	
		}
	}
	
	@Override
	protected Node createNode(NodeList nodeList, int numResult, boolean multiple) {
		Node node;
		// Reuses the node at position numResult when the list already holds one; otherwise creates
		// an ExtendedNode or SimpleNode according to the constructor flag.
		if (nodeList.size() > numResult) {
			node = (Node)nodeList.get(numResult);
		} else {
			node = extended ? new ExtendedNode() : new SimpleNode();
		}
		return node;
	}

	@Override
	protected Value initNode(Node node, Value pred) throws Exception {
		ExpressionContext ectx = (ExpressionContext)getContext();
		((SimpleNode)node).setName(ectx.getPrefix(), ectx.getLocalName(), getSelections());
		return node;
	}

	@Override
	public int getPriority() {
		return -5;
	}
}
