/*
 * Keeps integer ranges (from, to) in a doubly linked list and places each new range beside one it
 * shares an endpoint with. Ranges are never merged or removed, and duplicates are kept. contains
 * and toString walk the list from head, and elements hands out the live nodes.
 */
package evridor.sdk;

import java.util.Enumeration;

public class RangeList {

    /**
     * Null while the list is empty.
     */
    RangeNode head;

    static class RangeNode {
        int from, to;
        RangeNode prev, next;
    }

    private RangeNode createNode(int from, int to) {
        RangeNode node = new RangeNode();
        node.from = from;
        node.to = to;
        node.prev = null;
        node.next = null;
        return node;
    }

    public void add(int from, int to) {
        RangeNode newNode = createNode(from, to);

        // traverse to the node with matching range if exists
        RangeNode current = head;
        // Per node, the from-matches-to test runs before the to-matches-from test, and the first
        // node that passes either test decides the position. For example, on (5,10), add(10,15)
        // goes before it and becomes head, giving (10,15) (5,10). add(0,5) instead goes after it,
        // giving (5,10) (0,5).
        if (current != null) {
            while (current != null) {
                if (from == current.to) {
                    RangeNode prev = current.prev;
                    current.prev = newNode;

                    newNode.next = current;
                    newNode.prev = prev;
                    if (prev != null)
                        prev.next = newNode;

                    if (current == head)
                        head = newNode;
                    break;
                }
                if (to == current.from) {
                    RangeNode next = current.next;
                    current.next = newNode;

                    newNode.prev = current;
                    newNode.next = next;
                    if (next != null)
                        next.prev = newNode;
                    break;
                }
                current = current.next;
            }

            // existing not matching, suppose add to the head
            if (current == null) {
                newNode.next = head;
                head.prev = newNode;
            }
            else
                return;
        }

        // first element, add to the head
        head = newNode;
    }

    private static class NodeEnumerator implements Enumeration {

        RangeNode current;

        public NodeEnumerator(RangeNode head) {
            current = head;
        }

        /**
         * Once the list is exhausted, current is null and this throws NullPointerException.
         * Callers must check hasMoreElements first.
         */
        public RangeNode nextNode() {
            RangeNode node = current;
            current = current.next;
            return node;
        }

        @Override
        public boolean hasMoreElements() {
            return (current != null);
        }

        @Override
        public Object nextElement() {
            return nextNode();
        }
    }

    public Enumeration<RangeNode> elements() {
        return new NodeEnumerator(head);
    }

    public boolean contains(int from, int to) {
        // traverse to the node with matching range if exists
        RangeNode current = head;
        // The two endpoints may match different nodes, and each flag stays true once set. On (1,3)
        // (7,9), contains(3,7) is true. contains(1,3) is false because no node ends at 1. An empty
        // list always gives false.
        boolean fromFound = false;
        boolean toFound = false;
        while (current != null) {
            if (fromFound || from == current.to)
                fromFound = true;
            if (toFound || to == current.from)
                toFound = true;
            current = current.next;
        }

        return fromFound && toFound;
    }

    @Override
    public String toString() {
        // Writes "(from, to) " for each node in list order with a trailing space. An empty list
        // gives "".
        StringBuffer buffer = new StringBuffer();
        Enumeration<RangeNode> e = elements();
        while (e.hasMoreElements()) {
            RangeNode node = e.nextElement();
            buffer.append("(");
            buffer.append(node.from);
            buffer.append(", ");
            buffer.append(node.to);
            buffer.append(") ");
        }

        return buffer.toString();
    }
}
