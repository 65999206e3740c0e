package com.braratec.local.client;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the nodes of the network tree: each node shows the name and
 * the icon of its OzoneSensor (connected, not connected or group).
 */
public class IconCellRenderer extends DefaultTreeCellRenderer {

	/**
	 * Returns the label for the given tree node.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		Object obj = ((DefaultMutableTreeNode) value).getUserObject();
		if (obj instanceof OzoneSensor) {
			setIcon(((OzoneSensor) obj).getIcon());
		}
		return this;
	}
}
