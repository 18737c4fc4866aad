/*
 * Declares a single callback taking two TPS nodes, another visitor, a flag, an integer, a
 * navigation session and a prompt selector.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.tps.TpsNode;

/*
 * Callback for visiting a TPS node.
 */
public interface NodeVisitor {

    public abstract void visitNode(TpsNode node, TpsNode tpsnode, NodeVisitor nodevisitor, boolean flag, int i, NavigationSession navigationsession, VoicePromptSelector promptSelector);
}
