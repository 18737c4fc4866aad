package com.jalnetec.tps;

// An unpacked document: the nodes in document order and one value per template attribute.
// Each node's 2-bit flag tells whether its first child and its next sibling follow.
class TpsDocument {
	static final int HAS_CHILD = 2;
	static final int HAS_NEXT = 1;

	TpsDocumentNode[] nodes;
	byte[][] attrValues;
	private int attrValueCount;

	TpsDocument(int[] retainFlags, DistanceUnit[] templates) throws MalformedDocumentError {
		nodes = new TpsDocumentNode[templates.length];
		for (int i = 0; i < nodes.length; i++) {
			TpsDocumentNode node = new TpsDocumentNode(this, templates[i], i);
			node.nextIndex = -1;
			node.parentIndex = -1;
			node.attrStart = attrValueCount;
			attrValueCount += templates[i].attrNames.size();
			if (i > 0) {
				int prev = i - 1;
				if ((retainFlags[prev] & HAS_CHILD) != 0) {
					node.parentIndex = prev;
				} else {
					// the nearest open node (prev or an ancestor) that awaits a next sibling
					while (prev != -1 && (retainFlags[prev] & HAS_NEXT) == 0)
						prev = nodes[prev].parentIndex;
					if (prev == -1)
						throw new MalformedDocumentError();
					nodes[prev].nextIndex = i;
					node.parentIndex = nodes[prev].parentIndex;
				}
			}
			nodes[i] = node;
		}
	}

	int getAttrValueCount() {
		return attrValueCount;
	}

	void setAttrValues(byte[][] values) {
		attrValues = values;
	}

	TpsNode getRootNode() {
		return nodes[0];
	}
}
